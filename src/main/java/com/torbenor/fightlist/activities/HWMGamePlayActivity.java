/*
 * Runs one timed round in which the player types answers to a set's question while a countdown
 * drives a progress bar. onCreate reads the match from the local cache and the set by index from
 * the intent, normalises the question's answers into three joker pools by point value, and builds
 * the views; it then either starts play or waits for window focus to run a first-time tutorial.
 * Each submission is matched, scored and shown, and paid or video-rewarded bonuses add time or
 * reveal a random unfound answer. timeLeft and startPlayingDate are shared by the timer thread,
 * the UI callbacks and onResume. The round ends by time-out, by emptying every pool or by the
 * speed-up button, and saveAnswers stores the answers once and finishes with a result code.
 */
package com.torbenor.fightlist.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMExtraJokerPopUpViewType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.greendao.Match;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIFakeAds;
import com.torbenor.fightlist.interfaces.HWMIMatchSaver;
import com.torbenor.fightlist.interfaces.HWMIPlaySet;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMGreenDaoManager;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMMatchManager;
import com.torbenor.fightlist.managers.HWMRewardedVideoManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMDatas;
import com.torbenor.fightlist.models.HWMFilter;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMQuestion;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMEditText;
import com.torbenor.fightlist.views.common.HWMFakeVideo;
import com.torbenor.fightlist.views.common.HWMReliefAnswersView;
import com.torbenor.fightlist.views.common.HWMReliefButton;
import com.torbenor.fightlist.views.gameOverview.HWMExtraTimePopUpView;
import com.torbenor.fightlist.views.playSet.HWMGamePlaySetProgressBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all state of one round; its public methods are the callbacks of the two interfaces and of
 * the views built here, which receive this activity as listener.
 */
public class HWMGamePlayActivity extends HWMBaseActivity implements HWMIPlaySet, HWMIFakeAds {

    private HWMMatch match;
    private HWMSet set;
    /**
     * Answer objects of the question, after any filter. initAnswers rewrites each in place: "V"
     * becomes the lowercase cleaned form used for matching, "DV" keeps the trimmed display text,
     * and "OV" holds cleaned alternative spellings.
     */
    private JSONArray allAnswers;
    /**
     * Density factor that turns the dp sizes used below into pixels, e.g. 55 dp at a factor of 2
     * gives a 110 px progress bar.
     */
    private float dp;
    private LinearLayout mainLayout;
    private RelativeLayout mainRelativeLayout;
    private LinearLayout answerLayout;
    private HWMGamePlaySetProgressBarView progressBar;
    private HWMReliefAnswersView reliefAnswersView;
    private HWMEditText editText;

    private HWMAutoResizeTextView bubbleTextView;
    private RelativeLayout blackBackgroundLayout;
    private RelativeLayout.LayoutParams bubbleParams;

    /**
     * Parallel lists filled together by moveViewToFront and read back by index in
     * putBackUsedObjects; they record what each view lifted above the tutorial overlay needs to
     * return to its place.
     */
    private ArrayList<LinearLayout.LayoutParams>tutoViewOriginalParam = new ArrayList<>();
    private ArrayList<Integer> tutoViewOriginalFrameX = new ArrayList<>();
    private ArrayList<Integer> tutoViewOriginalFrameY = new ArrayList<>();
    private ArrayList<View> tutoViewUsedObjects = new ArrayList<>();
    private ArrayList<Object> tutoViewOriginalObjectsParents = new ArrayList<>();
    private ArrayList<Object> tutoViewPlaceholderObjects = new ArrayList<>();

    /**
     * Tutorial step flags. Each step sets the flag of the next one, and the overlay touch handler
     * and the two bonus handlers check these flags to move the tutorial on.
     */
    private Boolean tutorialIsActive = false;
    private Boolean shouldShowBubble2 = false;
    private Boolean shouldShowBubble3 = false;
    private Boolean shouldShowBubble4 = false;

    /**
     * Countdown state. startPlayingDate is a System.nanoTime baseline that onResume uses to
     * recompute the time left, startTime is the full round length in seconds, and timeLeft falls
     * by 0.01 on each 10 ms timer tick.
     */
    private Timer timer;
    private TimerTask timerTask;
    private long startPlayingDate;
    private int startTime;
    private double timeLeft;
    private Timer metronomeTimer;
    /**
     * Set in onPause so that onResume restarts the metronome only if it was ticking before the
     * pause.
     */
    private boolean metronomeWasRunning;
    /**
     * One-shot guard: startPlay sets it and the first saveAnswers call clears it, so the several
     * paths that end a round save only once.
     */
    private boolean canSaveAnswers;
    private HWMReliefButton timeBonusButton;
    private HWMReliefButton answerBonusButton;
    private HWMReliefButton fightCoinsButton;

    /**
     * Popup and rewarded-video state. extraJokerPopUpViewType records whether the current offer is
     * extra time or a bonus answer, and every reward or close handler branches on it.
     */
    private boolean extraJokerPopupIsShown = false;
    private boolean isWatchingRewardedVideo;
    /**
     * Set when the time-out popup is first shown, so a second time-out saves directly instead of
     * offering extra time again.
     */
    private boolean hasSeenExtraJokerPopUpTime;
    private boolean hasSeenTimeBonusRewardedVideo;
    private boolean hasSeenAnswerBonusRewardedVideo;
    private HWMExtraTimePopUpView extraJokerPopUpView;
    private HWMExtraJokerPopUpViewType extraJokerPopUpViewType;
    private HWMFakeVideo fakeVideo;

    /**
     * Answers given this round, in the order they were added to reliefAnswersView; an answer's
     * index here is passed to scrollToAnswer as its position.
     */
    private ArrayList<Map<String, Object>> currentAnswers;
    /**
     * Every proposition already recorded, right or wrong, keyed by its lowercase text. A repeat
     * submission then only scrolls to the earlier entry.
     */
    private HashMap<String, Map<String, Object>>answersAlreadyChecked;
    /**
     * Answers not yet found, split by point value. Jokers draw only from the rare and regular
     * pools, but all three count towards the early end in checkIfAllAnswersHaveBeenValidated.
     */
    private JSONArray remainingRareAnswersForJoker;
    private JSONArray remainingRegularAnswersForJoker;
    private JSONArray remainingSuperRareAnswersForJoker;

    /**
     * Sets up the round. Without a matchId or a valid setIndex, or when the cache holds no match,
     * the activity finishes at once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hwmgameplay);

        dp = HWMConstants.getDp(this);

        // Manage keyboard popup
        final View rootView = findViewById(android.R.id.content);
        // Captured once so each inset dispatch sets the padding to base plus keyboard height,
        // rather than adding to padding that an earlier dispatch already raised.
        final int initialPadding = rootView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            // Raises the bottom padding by the keyboard height, so the answer field and bonus
            // buttons stay above the soft keyboard.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), initialPadding + imeInsets.bottom);
            return insets;
        });

        // Get the match and the set to play from the intent
        Intent intent = getIntent();
        String matchId = intent.getStringExtra("matchId");
        // -1 marks a missing set index and is rejected below.
        int setIndex = intent.getIntExtra("setIndex", -1);
        if (matchId != null) {
            // matchId is only tested for presence; the match itself comes from the local cache
            // without that id.
            HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
            if (match != null && setIndex != -1) {
                this.match = match;
                this.set = match.getSet(setIndex);
                // initAnswers must run before initActivity, because initAnswerView ends with
                // updateBonusButtonStatus, which reads the joker pools.
                this.initAnswers();
                this.initActivity();
                // For a new user who has not seen the tutorial, the timer is not started here. The
                // tutorial opens from onWindowFocusChanged, once the views are laid out and their
                // on-screen positions can be read, and its last button calls startPlay.
                if (HWMUserPreferences.getInstance().getBoolean("isNewUserDeserveTutorial", false) && !HWMUserPreferences.getInstance().getBoolean("hasSeenGameTutorial", false) && !this.tutorialIsActive) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                } else {
                    this.startPlay();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

        // Runs on every path, including the ones that have already called finish.
        this.initRewardedVideoAd();
    }

    //region Helps
    protected void onResume() {
        // While a rewarded video is playing, the countdown has been stopped by showRewardedVideo,
        // so no elapsed time is subtracted; only a fake video is resumed. Otherwise the time left
        // is recomputed from real elapsed time rather than from timer ticks. For example, with a
        // 60 s round and 25 s since startPlayingDate, timeLeft becomes 35; with more than 60 s it
        // becomes 0.
        super.onResume();
        if (this.isWatchingRewardedVideo) {
            //if rewarded video, do the nothing
            if (this.fakeVideo != null) {
                this.fakeVideo.resumeVideo();
            }
        } else {
            //else, if normal app pause, correct time decrement
            double timeSpent = Math.abs(System.nanoTime() - this.startPlayingDate) / Math.pow(10, 9);
            if (timeSpent < 0 || timeSpent > this.startTime) {
                this.timeLeft = 0;
            } else {
                this.timeLeft = this.startTime - timeSpent;
            }
            this.isWatchingRewardedVideo = false;
        }
        // The metronome restarts only when it was running at pause time and the round still has
        // time left.
        if (this.metronomeWasRunning && this.timeLeft > 0) {
            this.startMetronomeSound();
        }
        this.metronomeWasRunning = false;
    }

    protected void onPause() {
        super.onPause();
        // Must be read before stopMetronomeSound, which nulls the field.
        this.metronomeWasRunning = this.metronomeTimer != null;
        this.stopMetronomeSound();
    }

    protected void onDestroy() {
        // Both timers run their own threads, so they are cancelled before the activity goes away.
        this.stopTimer();
        this.stopMetronomeSound();
        super.onDestroy();
    }

    /**
     * Called on every focus change. tutorialIsActive stops the tutorial from starting twice, and
     * the preference flags that would stop it for good are written only by the tutorial's final
     * button.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (HWMUserPreferences.getInstance().getBoolean("isNewUserDeserveTutorial", false) && !HWMUserPreferences.getInstance().getBoolean("hasSeenGameTutorial", false) && !this.tutorialIsActive) {
            this.startTutorial();
        }
    }

    /**
     * Returns false when the question has no data or no answer array. The cleaned values replace
     * the raw ones inside allAnswers itself, so later matching works on normalised text.
     */
    private boolean initAnswers() {
        //Get all question answers
        this.currentAnswers = new ArrayList<>();
        this.answersAlreadyChecked = new HashMap<>();
        HWMQuestion question = this.set.getQuestion();
        if (question != null) {
            HWMDatas datas = question.getDatas();
            if (datas == null) {
                return false;
            }
            this.allAnswers = datas.getAnswers();
            HWMFilter filter = question.getFilter();
            // With a filter, only the answers it keeps take part in matching and in the joker
            // pools.
            if (filter != null) {
                //If there is a filter, only keep the filtered answers
                this.allAnswers = filter.getFilteredAnswers(datas);
            }
        }
        if (this.allAnswers == null) {
            return false;
        }

        //Prepared answers for JOKERS
        this.remainingRareAnswersForJoker = new JSONArray();
        this.remainingRegularAnswersForJoker = new JSONArray();
        this.remainingSuperRareAnswersForJoker = new JSONArray();
        // Each answer is handled inside its own try, so one that throws is logged and skipped
        // while the rest are still sorted.
        for (int i = 0; i < this.allAnswers.length(); i++) {
            try {
                JSONObject answer = this.allAnswers.optJSONObject(i);
                if (answer != null) {
                    // Answers without a "V" value are not normalised and join no pool.
                    String value = answer.optString("V", null);
                    if (value != null) {
                        answer.putOpt("DV", value.trim());
                        answer.putOpt("V", HWMUtility.cleanString(value.toLowerCase()));
                        JSONArray otherValues = answer.optJSONArray("OV");
                        if (otherValues != null) {
                            JSONArray newOtherValues = new JSONArray();
                            for (int j = 0; j < otherValues.length(); j++) {
                                String otherValue = otherValues.optString(j);
                                if (otherValue != null) {
                                    newOtherValues.put(HWMUtility.cleanString(otherValue.toLowerCase()));
                                }
                            }
                            // "OV" is replaced only when at least one alternative survived;
                            // otherwise the original array stays.
                            if (newOtherValues.length() > 0) {
                                answer.putOpt("OV", newOtherValues);
                            }
                        }
                        // Pool choice by "P": 1 or missing (-1) goes to regular, 2 to rare, 3 to
                        // super rare; any other value joins no pool.
                        int point = answer.optInt("P", -1);
                        if (point == 1 || point == -1) {
                            this.remainingRegularAnswersForJoker.put(answer);
                        } else if (point == 2) {
                            this.remainingRareAnswersForJoker.put(answer);
                        } else if (point == 3) {
                            this.remainingSuperRareAnswersForJoker.put(answer);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("FightList", e.toString());
            }
        }
        return true;
    }
    //endregion

    //region Initialisation
    private void initActivity() {
        // The order of the addView calls that follow sets the vertical stack of mainLayout: top
        // inset spacer, progress bar, answer list, input area, bottom inset spacer.
        this.mainRelativeLayout = (RelativeLayout)this.findViewById(R.id.mainGameplayLayout);
        this.mainLayout = (LinearLayout)this.findViewById(R.id.mainPlaySetLayout);

        // Register main layout to handle insets
        HWMWindowInsetsManager.getInstance().install(this.mainLayout);
        
        this.initTopBar();
        this.initAnswersView();
        this.initAnswerView();
        this.addBottomBarCutout();
    }

    /**
     * Adds a full-width spacer with zero height whose height the insets manager adjusts, keeping
     * the content below the status-bar area.
     */
    private void addTopBarCutout() {
        LinearLayout topBarView = new LinearLayout(this);
        topBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        this.mainLayout.addView(topBarView, params);

        // Register the view for dynamic height adjustment
        HWMWindowInsetsManager.getInstance().registerTopView(topBarView);
    }

    /**
     * Same as the top spacer, for the bottom system-bar area.
     */
    private void addBottomBarCutout() {
        LinearLayout bottomBarView = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        this.mainLayout.addView(bottomBarView, params);

        // Register the view for dynamic height adjustment
        HWMWindowInsetsManager.getInstance().registerBottomView(bottomBarView);
    }

    /**
     * The spacer is added first so it sits above the progress bar. The progress bar takes this
     * activity as its listener for onSpeedUpTime.
     */
    private void initTopBar() {
        this.addTopBarCutout();

        //Init top bar
        this.progressBar = new HWMGamePlaySetProgressBarView(this, this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(55 * this.dp));
        this.mainLayout.addView(this.progressBar, params);
    }

    /**
     * Height 0 with weight 1 makes the answer list fill whatever vertical space the fixed-height
     * rows leave.
     */
    private void initAnswersView() {
        this.reliefAnswersView = new HWMReliefAnswersView(this);
        this.reliefAnswersView.setTitle(this.set.getQuestion().getQuestionTitle());
        this.reliefAnswersView.hideTotalBar();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        params.setMargins((int)(10 * this.dp), (int)(8 * this.dp), (int)(10 * this.dp), (int)(5 * this.dp));
        this.mainLayout.addView(this.reliefAnswersView, params);
    }
    
    /**
     * Builds a 100 dp area split into two equal rows by 0.5 weights: the text field, then the
     * bonus buttons at weights 2:2:1 (time, joker, coin balance). The prices "20" and "30" shown
     * on the buttons are literal text and are not read from the constants charged when a button is
     * used.
     */
    private void initAnswerView() {
        this.answerLayout = new LinearLayout(this);
        this.answerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(100 * this.dp));
        this.answerLayout.setLayoutParams(params);
        this.answerLayout.setPadding((int)(10 * this.dp), 0, (int)(10 * this.dp), (int)(5 * this.dp));
        this.mainLayout.addView(this.answerLayout);

        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);
        textLayout.setLayoutParams(editTextParams);
        this.answerLayout.addView(textLayout);
        this.editText = new HWMEditText(this);
        this.editText.setHint(R.string.kAnswerHint);
        // Submitting from the keyboard action goes through addAnswer, which empties the field
        // before checking.
        this.editText.setAction(new HWMIAction() {
            public void onClick() {
                HWMGamePlayActivity.this.addAnswer();
            }
        });
        textLayout.addView(this.editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bonusLayout = new LinearLayout(this);
        bonusLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bonusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);
        bonusLayout.setPadding(0, (int)(6 * this.dp), 0, 0);
        bonusLayout.setLayoutParams(bonusParams);
        this.answerLayout.addView(bonusLayout);

        this.timeBonusButton = new HWMReliefButton(this);
        this.timeBonusButton.setTitle(R.string.kTimeBonusButtonTitle, R.color.white, 15.0f);
        this.timeBonusButton.setImageAndTitleCentered(R.drawable.icbtnchrono, (int)(20 * this.dp), (int)(5 * this.dp), R.drawable.hwmsolocoin, (int)(20 * this.dp), "20");
        this.timeBonusButton.setMainColor(R.color.HWMGamePlayTimeBonusButtonBackgroundColor);
        this.timeBonusButton.setReliefColor(R.color.HWMGamePlayTimeBonusButtonReliefBackgroundColor);
        this.timeBonusButton.setAction(new HWMIAction() {
            public void onClick() {
                HWMGamePlayActivity.this.addBonusTimeIfPossible();
            }
        });
        LinearLayout.LayoutParams timeBonusButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
        timeBonusButtonParams.setMargins(0, 0, (int)(5 * this.dp), 0);
        bonusLayout.addView(this.timeBonusButton, timeBonusButtonParams);
        this.answerBonusButton = new HWMReliefButton(this);
        this.answerBonusButton.setTitle(R.string.kAnswerBonusButtonTitle, R.color.white, 15.0f);
        this.answerBonusButton.setImageAndTitleCentered(R.drawable.icbtnjocker, (int)(25 * this.dp), (int)(5 * this.dp), R.drawable.hwmsolocoin, (int)(20 * this.dp), "30");
        this.answerBonusButton.setMainColor(R.color.HWMGamePlayAnswerBonusButtonBackgroundColor);
        this.answerBonusButton.setReliefColor(R.color.HWMGamePlayAnswerBonusButtonReliefBackgroundColor);
        this.answerBonusButton.setAction(new HWMIAction() {
            public void onClick() {
                HWMGamePlayActivity.this.addJokerAnswerIfPossible();
            }
        });
        LinearLayout.LayoutParams answerBonusButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        answerBonusButtonParams.setMargins((int)(5 * this.dp), 0, (int)(5 * this.dp), 0);
        bonusLayout.addView(this.answerBonusButton, answerBonusButtonParams);
        this.fightCoinsButton = new HWMReliefButton(this);
        // Balance label; the purchase handlers reset it after each charge.
        this.fightCoinsButton.setTitle(HWMUtility.formatPlayerFightCoins(HWMUserManager.getInstance().getCurrentUserFightCoins()), R.color.white);
        this.fightCoinsButton.setImageAndTitleCentered(R.drawable.hwmsolocoin, (int)(25 * this.dp), (int)(5 * this.dp), false);
        LinearLayout.LayoutParams fightCoinsButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        fightCoinsButtonParams.setMargins((int)(5 * this.dp), 0, 0, 0);
        bonusLayout.addView(this.fightCoinsButton, fightCoinsButtonParams);

        this.updateBonusButtonStatus();
    }
    //endregion

    private void startPlay() {
        // Starts the real round: enables saving, sets the time baseline and full duration, and
        // starts the countdown and metronome. It also records the match and set in the local
        // database, storing the returned entity on the set for later sync. Called from onCreate or
        // from the tutorial's last button.
        this.canSaveAnswers = true;
        this.startPlayingDate = System.nanoTime();
        this.startTime = HWMConstants.APPLICATION_ANSWER_TIME;
        this.timeLeft = this.startTime;
        this.progressBar.setStartTime(this.startTime);
        this.initTimer();
        this.startMetronomeSound();

        HWMGreenDaoManager.getInstance().insertOrUpdateMatch(this.match.getMatchObjectId(), this.set.getSetObjectId(), null,
                new HWMGreenDaoManager.HWMICompletion() {
                    public void onSuccess(Match match) {
                        HWMGamePlayActivity.this.set.setMatchToSynchronize(match);
                    }
                });

        this.showKeyBoard();
    }

    /**
     * Posted to the UI thread so callers on any thread can focus the field.
     */
    private void showKeyBoard() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                HWMGamePlayActivity.this.editText.setFocus();
            }
        });
    }

    /**
     * Clears focus and toggles the soft keyboard, which hides it when it is showing.
     */
    private void hideKeyboard() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                HWMGamePlayActivity.this.editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(1, 0);
            }
        });
    }

    //region Joker
    public void showJokerExtraPopUpView() {
        // A new popup is built for each offer from the current extraJokerPopUpViewType; the field
        // keeps only the latest one, which removeExtraJokerPopUpView detaches.
        this.extraJokerPopUpView = new HWMExtraTimePopUpView(this, this, this.extraJokerPopUpViewType);
        this.mainRelativeLayout.addView(this.extraJokerPopUpView);
        this.extraJokerPopUpView.show();
    }
    //endregion

    //region Timer

    private void initTimer() {
        // The task runs on the Timer's own thread every 10 ms and takes 0.01 s off each time, so
        // timeLeft tracks wall time nominally. A new Timer is created on every call, so callers
        // stop the previous one first; otherwise two tasks would both decrement timeLeft.
        this.timerTask = new TimerTask() {
            public void run() {
                HWMGamePlayActivity.this.timeLeft -= 0.01;
                HWMGamePlayActivity.this.progressBar.setTimeLeft(HWMGamePlayActivity.this.timeLeft);
                // The timer null check ignores a tick that arrives after another path (speed-up or
                // bonus time) has already taken the timer down.
                if (HWMGamePlayActivity.this.timeLeft <= 0 && HWMGamePlayActivity.this.timer != null) {
                    HWMGamePlayActivity.this.timer.cancel();
                    HWMGamePlayActivity.this.timer = null;
                    HWMGamePlayActivity.this.stopMetronomeSound();
                    HWMSoundManager.playSound(HWMGamePlayActivity.this, HWMSoundType.kSoundTypeTimerEnd);
                    HWMGamePlayActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Typing is blocked at time-out; addBonusTime re-enables it when extra
                            // time is granted.
                            HWMGamePlayActivity.this.editText.setEditTextEnabled(false);
                        }
                    });

                    // On the first time-out the extra-time popup is shown instead of saving, and
                    // saving then waits for removeExtraJokerPopUpView. On a later time-out the
                    // round is saved from this timer thread.
                    if (HWMGamePlayActivity.this.hasSeenExtraJokerPopUpTime) {
                        HWMGamePlayActivity.this.saveAnswers();
                    } else {
                        HWMGamePlayActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Replaces a bonus-answer popup that may still be open with the
                                // time offer.
                                if (HWMGamePlayActivity.this.extraJokerPopupIsShown) {
                                    HWMGamePlayActivity.this.removeExtraJokerPopUpView();
                                }
                                HWMGamePlayActivity.this.extraJokerPopupIsShown = true;
                                HWMGamePlayActivity.this.hasSeenExtraJokerPopUpTime = true;
                                HWMGamePlayActivity.this.extraJokerPopUpViewType = HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime;
                                HWMGamePlayActivity.this.showJokerExtraPopUpView();
                            }
                        });
                    }
                    // Cancels this task itself, in addition to the Timer cancelled above.
                    this.cancel();
                }
            }
        };
        this.timer = new Timer();
        this.timer.schedule(this.timerTask, 0, 10);
    }
    //endregion

    private void initRewardedVideoAd() {
        // Loads a real rewarded video only when ads are to be shown; otherwise showRewardedVideo
        // uses a fake video. The finish callback below follows the same steps as giveReward and
        // closeFakeAd.
        if (HWMUserManager.getInstance().shouldDisplayAds()) {
            HWMRewardedVideoManager rewardedVideoManager = HWMRewardedVideoManager.getInstance();
            rewardedVideoManager.init(new HWMRewardedVideoManager.HWMIRewardedVideo() {
                public void didSuccessToLoadVideo() {

                }

                public void didFailToLoadVideo() {

                }

                public void didFinishToWatchVideo(boolean success) {
                    System.out.println(">>>>>>>> Did finish to watch video");
                    if (success) {
                        if (HWMGamePlayActivity.this.editText != null) {
                            HWMGamePlayActivity.this.showKeyBoard();
                        }
                        // Bonus-answer reward: the countdown and metronome stopped by
                        // showRewardedVideo restart, then one joker answer is revealed.
                        if (HWMGamePlayActivity.this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer) {
                            HWMGamePlayActivity.this.initTimer();
                            HWMGamePlayActivity.this.startMetronomeSound();
                            HWMGamePlayActivity.this.addJokerAnswer();
                        } else if (HWMGamePlayActivity.this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime) {
                            HWMGamePlayActivity.this.isWatchingRewardedVideo = false;
                            HWMGamePlayActivity.this.addBonusTime(30);
                        }
                    } else {
                        if (HWMGamePlayActivity.this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer) {
                            HWMGamePlayActivity.this.initTimer();
                            HWMGamePlayActivity.this.startMetronomeSound();
                        } else if (HWMGamePlayActivity.this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime) {
                            HWMGamePlayActivity.this.isWatchingRewardedVideo = false;
                        }
                    }
                    HWMGamePlayActivity.this.removeExtraJokerPopUpView();
                }
            });
            rewardedVideoManager.loadVideo();
        }
    }

    /**
     * Unlike the timer task's own stop, this also purges cancelled tasks; it is used before a
     * rewarded video and on destroy.
     */
    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    //region Sounds
    private void startMetronomeSound() {
        // Plays the metronome at once and then every 2 s on a separate Timer. The field is
        // overwritten, so an earlier metronome still running could no longer be stopped; callers
        // stop it before starting a new one.
        TimerTask timerTask = new TimerTask() {
            public void run() {
                HWMSoundManager.playSound(HWMGamePlayActivity.this, HWMSoundType.kSoundTypeTimerMetronome);
            }
        };
        this.metronomeTimer = new Timer();
        this.metronomeTimer.schedule(timerTask, 0, 2000);
    }

    /**
     * Safe to call repeatedly; it returns early when nothing is ticking.
     */
    private void stopMetronomeSound() {
        if (this.metronomeTimer == null) {
            return;
        }
        this.metronomeTimer.cancel();
        this.metronomeTimer = null;
    }
    //endregion

    private void addAnswer() {
        // The field is emptied even when the text is blank; only non-empty text is checked.
        String answer = this.editText.getText();
        this.editText.setText("");
        if (answer != null && !answer.isEmpty()) {
            this.addAnswer(answer);
        }
    }

    //region Joker Answer
    private void addJokerAnswerIfPossible() {
        // During tutorial step 4, pressing the joker button also opens the final tutorial panel.
        if (this.shouldShowBubble4) {
            this.blackBackgroundLayout.removeView(this.bubbleTextView);
            this.showLastTutoView();
        }
        // Outside the tutorial, fewer than 20 coins (a literal here, not the charge constant)
        // opens the bonus-answer video offer, unless a popup is already showing. In the tutorial
        // the coin check is skipped and nothing is charged, yet the revealed answer is real and
        // stays in currentAnswers after play starts.
        if (HWMUserManager.getInstance().getCurrentUserFightCoins() < 20 && !this.tutorialIsActive) {
            if (!this.extraJokerPopupIsShown) {
                this.extraJokerPopupIsShown = true;
                this.extraJokerPopUpViewType = HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer;
                this.showJokerExtraPopUpView();
            }
        } else {
            if (this.tutorialIsActive) {
                this.answerBonusButton.setDisabled(true);
            } else {
                HWMUserManager.getInstance().removeCurrentUserFightCoins(HWMConstants.GAME_BONUS_ANSWER_FIGHT_COINS, false, true);
                this.fightCoinsButton.setTitle(HWMUtility.formatPlayerFightCoins(HWMUserManager.getInstance().getCurrentUserFightCoins()), R.color.white);
                this.updateBonusButtonStatus();
            }
            this.addJokerAnswer();
        }
    }
    
    /**
     * Tutorial step 3 lifts the progress bar above the overlay and points to the joker button.
     * Outside the tutorial, lacking GAME_BONUS_TIME_FIGHT_COINS opens the time video offer;
     * otherwise the coins are charged and 15 s added.
     */
    public void addBonusTimeIfPossible() {
        if (this.shouldShowBubble3) {
            this.moveViewToFront(this.progressBar);
            this.blackBackgroundLayout.removeView(this.bubbleTextView);
            this.showTutoBubble3();
        }
        if (HWMUserManager.getInstance().getCurrentUserFightCoins() < HWMConstants.GAME_BONUS_TIME_FIGHT_COINS && !this.tutorialIsActive) {
            if (!this.extraJokerPopupIsShown) {
                this.extraJokerPopupIsShown = true;
                this.extraJokerPopUpViewType = HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime;
                this.showJokerExtraPopUpView();
            }
        } else {
            // Both time controls stay disabled during the one-second fill animation;
            // addBonusTime's animation end turns them back on.
            this.timeBonusButton.setDisabled(true);
            this.progressBar.disableSpeedUpButton();

            if (!this.tutorialIsActive) {
                HWMUserManager.getInstance().removeCurrentUserFightCoins(HWMConstants.GAME_BONUS_TIME_FIGHT_COINS, false, true);
                this.fightCoinsButton.setTitle(HWMUtility.formatPlayerFightCoins(HWMUserManager.getInstance().getCurrentUserFightCoins()), R.color.white);
            }
            
            this.addBonusTime(15);
        }
    }
    
    /**
     * Adds time, capped at the round length. For example, with startTime 60 and timeLeft 50,
     * adding 15 gives 60, not 65. The countdown stops while the bar animates and restarts at
     * animation end, but only outside the tutorial.
     */
    private void addBonusTime(final int time) {
        final double originalTimeLeft = this.timeLeft;
        final double targetTimeLeft = Math.min(this.startTime, this.timeLeft + time);
        this.timeLeft = targetTimeLeft;
        // Moves the baseline back so onResume's elapsed-time formula yields the new value. With a
        // 60 s round and 40 s now left, the baseline becomes 20 s before now.
        this.startPlayingDate = System.nanoTime() - (long)((this.startTime - targetTimeLeft) * Math.pow(10, 9));
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeJokerTime);
        
        if (!this.tutorialIsActive) {
            this.updateBonusButtonStatus();
        }
        
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The Animation draws nothing itself; its interpolation drives the bar from the
                // old to the new time over 1000 ms.
                HWMGamePlayActivity.this.progressBar.setTimeLeft(originalTimeLeft + interpolatedTime * (targetTimeLeft - originalTimeLeft));
            }
        };
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                if (HWMGamePlayActivity.this.tutorialIsActive) {
                    HWMGamePlayActivity.this.timeBonusButton.setDisabled(true);
                } else {
                    // The time button comes back only if the time video has not been used this
                    // round.
                    if (!HWMGamePlayActivity.this.hasSeenTimeBonusRewardedVideo) {
                        HWMGamePlayActivity.this.timeBonusButton.setEnabled();
                    }
                    HWMGamePlayActivity.this.progressBar.enableSpeedUpButton();
                    HWMGamePlayActivity.this.initTimer();
                }

                HWMGamePlayActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Undoes the input lock applied at time-out.
                        HWMGamePlayActivity.this.editText.setEditTextEnabled(true);
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.progressBar.startAnimation(animation);
    }
    
    private void addJokerAnswer() {
        JSONObject answer = null;
        // A draw below 300 out of the 0–1000 range picks the rare pool when it has answers; an
        // empty regular pool also forces the rare pool. Super-rare answers are never drawn. The
        // picked answer is removed from its pool first, so the end check below counts it as found.
        if ((HWMUtility.randomIntBetween(0, 1000) < 300 && this.remainingRareAnswersForJoker.length() > 0) || this.remainingRegularAnswersForJoker.length() == 0) {
            //Pick a rare answer
            int index = HWMUtility.randomIntBetween(0, this.remainingRareAnswersForJoker.length() - 1);
            answer = this.remainingRareAnswersForJoker.optJSONObject(index);
            this.remainingRareAnswersForJoker.remove(index);
        } else {
            //Pick a normal answer
            if (this.remainingRegularAnswersForJoker.length() > 0) {
                int index = HWMUtility.randomIntBetween(0, this.remainingRegularAnswersForJoker.length() - 1);
                answer = this.remainingRegularAnswersForJoker.optJSONObject(index);
                this.remainingRegularAnswersForJoker.remove(index);
            }
        }
        if (answer != null) {
            String proposition = answer.optString("DV", null);
            if (proposition != null) {
                //Add answer wherever it is
                HashMap<String, Object> finalAnswer = new HashMap<>();
                finalAnswer.put("proposition", proposition);
                finalAnswer.put("correct", true);
                String point = answer.optString("P", null);
                if (point != null) {
                    finalAnswer.put("point", point);
                }
                // Stored under the lowercase display text, so typing the same answer later only
                // scrolls to it.
                this.answersAlreadyChecked.put(proposition.toLowerCase(), finalAnswer);
                // addCurrentAnswer runs before the view gets the map, so the list shows any point
                // or correctness taken from the opponent's matching answer.
                this.addCurrentAnswer(finalAnswer);
                this.reliefAnswersView.addAnswer(finalAnswer);
                HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeJokerAnswer);
                this.checkIfAllAnswersHaveBeenValidated();
            }
        }
    }
    
    /**
     * Removes a matched answer from whichever pool holds it, searching rare, then regular, then
     * super rare by exact, case-sensitive comparison with "DV". Only the first two pools can
     * change the joker button, so only they call updateBonusButtonStatus.
     */
    private void removeAnswerForJoker(String answer) {
        int answerIndex = -1;
        for (int i = 0; i < this.remainingRareAnswersForJoker.length(); i++) {
            JSONObject answerJSON = (JSONObject)this.remainingRareAnswersForJoker.opt(i);
            if (answerJSON != null && answerJSON.optString("DV").equals(answer)) {
                answerIndex = i;
                break;
            }
        }
        if (answerIndex != -1) {
            this.remainingRareAnswersForJoker.remove(answerIndex);
            this.checkIfAllAnswersHaveBeenValidated();
            this.updateBonusButtonStatus();
            return;
        }
        
        for (int i = 0; i < this.remainingRegularAnswersForJoker.length(); i++) {
            JSONObject answerJSON = (JSONObject)this.remainingRegularAnswersForJoker.opt(i);
            if (answerJSON != null && answerJSON.optString("DV").equals(answer)) {
                answerIndex = i;
                break;
            }
        }
        if (answerIndex != -1) {
            this.remainingRegularAnswersForJoker.remove(answerIndex);
            this.checkIfAllAnswersHaveBeenValidated();
            this.updateBonusButtonStatus();
            return;
        }
        
        for (int i = 0; i < this.remainingSuperRareAnswersForJoker.length(); i++) {
            JSONObject answerJSON = (JSONObject)this.remainingSuperRareAnswersForJoker.opt(i);
            if (answerJSON != null && answerJSON.optString("DV").equals(answer)) {
                answerIndex = i;
                break;
            }
        }
        if (answerIndex != -1) {
            this.remainingSuperRareAnswersForJoker.remove(answerIndex);
            this.checkIfAllAnswersHaveBeenValidated();
        }
    }

    //region Chosen Answer
    private void addAnswer(String answer) {
        // Check this answer
        HWMQuestion question = this.set.getQuestion();
        // getClosestPropositionList returns candidate objects carrying "proposition", "correct"
        // and optionally "point". The first candidate not yet recorded is stored, scored and
        // shown, and the loop stops, so each submission adds at most one answer. If every
        // candidate was already recorded, the list scrolls to one of them chosen at random.
        if (question != null) {
            List<JSONObject> existingAnswers = question.getClosestPropositionList(answer, this.allAnswers);
            if (existingAnswers != null) {
                List<Map<String, Object>> alreadyCheckedAnswers = new ArrayList<>();
                for (JSONObject newAnswer : existingAnswers) {
                    if (newAnswer.has("proposition") && newAnswer.has("correct")) {
                        String data = newAnswer.optString("proposition");
                        if (data != null) {
                            Map<String, Object> alreadyCheckedAnswer = this.answersAlreadyChecked.get(data.toLowerCase());
                            if (alreadyCheckedAnswer != null) {
                                alreadyCheckedAnswers.add(alreadyCheckedAnswer);
                            } else {
                                boolean isCorrect = newAnswer.optBoolean("correct");
                                if (isCorrect) {
                                    // Only a correct answer leaves the joker pools; a wrong one is
                                    // still recorded so retyping it scrolls instead of re-scoring.
                                    this.removeAnswerForJoker(data);
                                }

                                HashMap<String, Object> finalAnswer = new HashMap<>();
                                finalAnswer.put("proposition", data);
                                finalAnswer.put("correct", isCorrect);
                                String point = newAnswer.optString("point", null);
                                if (point != null) {
                                    finalAnswer.put("point", point);
                                }
                                this.answersAlreadyChecked.put(data.toLowerCase(), finalAnswer);
                                this.addCurrentAnswer(finalAnswer);
                                this.reliefAnswersView.addAnswer(finalAnswer);
                                // The sound uses the candidate's own point and correctness, read
                                // before addCurrentAnswer may replace them with the opponent's
                                // values. Points 1, 2 and 3 have their own sounds; with no point,
                                // correct plays the 1-point sound and wrong plays the wrong-answer
                                // sound.
                                int point_weight;
                                if (point != null) {
                                    point_weight = Integer.valueOf(point);
                                } else {
                                    point_weight = -1;
                                }
                                if (point_weight == 1) {
                                    HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeResult1Point);
                                } else if (point_weight == 2) {
                                    HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeResult2Points);
                                } else if (point_weight == 3) {
                                    HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeResult3Points);
                                } else {
                                    if (isCorrect) {
                                        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeResult1Point);
                                    } else {
                                        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeAnswerWrong);
                                    }
                                }
                                // Clearing the list skips the scroll below, since the new answer
                                // has just been added.
                                alreadyCheckedAnswers.clear();
                                break;
                            }
                        }
                    }
                }
                int answerCount = alreadyCheckedAnswers.size();
                if (answerCount > 0) {
                    this.reliefAnswersView.scrollToAnswer(this.currentAnswers.indexOf(alreadyCheckedAnswers.get(HWMUtility.randomIntBetween(0, answerCount - 1))));
                }
            }
        }
    }

    /**
     * Before appending, aligns the answer with the opponent's entry for the same proposition,
     * compared trimmed and lowercased. The opponent's point is copied, or removed when it is
     * missing, blank, "null" or "undefined", and the opponent's correctness is copied too. The map
     * is changed in place, so the same object in answersAlreadyChecked and in the view sees the
     * change.
     */
    private void addCurrentAnswer(HashMap<String, Object> answer) {
        HWMUser otherUser = this.match.getOpponentUser();

        String data = answer.get("proposition").toString().trim().toLowerCase();
        HashMap<String, ArrayList<Map<String, Object>>> answers = this.set.getSetAnswers();
        if (answers != null) {
            if (otherUser != null) {
                ArrayList<Map<String, Object>> answerArray = answers.get(otherUser.getUserObjectId());
                if (answerArray != null) {
                    //Modify point if the answer is also available for the other user, but with a different point
                    for (int i = 0; i < answerArray.size(); i++) {
                        Map<String, Object> opponentAnswer = answerArray.get(i);
                        Object opponentProposition = opponentAnswer.get("proposition");
                        if (opponentProposition != null) {
                            String opponentPropositionText = opponentProposition.toString().trim().toLowerCase();
                            if (opponentPropositionText.equals(data)) {
                                if (opponentAnswer.get("point") != null) {
                                    String otherPoint = opponentAnswer.get("point").toString();
                                    if (otherPoint != null) {
                                        otherPoint = otherPoint.trim();
                                        if (otherPoint.isEmpty() || otherPoint.equals("null") || otherPoint.equals("undefined")) {
                                            answer.remove("point");
                                        } else {
                                            answer.put("point", otherPoint);
                                        }
                                    } else {
                                        continue;
                                    }
                                } else {
                                    answer.remove("point");
                                }
                                // The opponent's value is parsed from its string form, so only a
                                // value whose text is "true" (ignoring case) counts as correct.
                                answer.put("correct", Boolean.valueOf(opponentAnswer.get("correct").toString()));
                                break;
                            }
                        }
                    }
                }
            }
        }

        this.currentAnswers.add(answer);
    }

    private void checkIfAllAnswersHaveBeenValidated() {
        // Includes super-rare answers, so the round ends early only once every pooled answer has
        // been found.
        int remainingAnswers = this.remainingRareAnswersForJoker.length() + this.remainingRegularAnswersForJoker.length() + this.remainingSuperRareAnswersForJoker.length();
        if (remainingAnswers == 0) {
            this.speedUpTime();
        }
    }
    //endregion

    //region Progress action
    public void onSpeedUpTime() {
        // Public entry to the same early-end path used when all answers are found.
        this.speedUpTime();
    }
    
    /**
     * Acts only while the countdown timer exists. During a bonus animation, a rewarded video, the
     * tutorial or after time-out it does nothing, which also keeps it from saving twice. Otherwise
     * it locks input, sets timeLeft to 0, runs the bar down to zero over one second, and saves at
     * the end.
     */
    private void speedUpTime() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;

            this.answerLayout.setAlpha(0.3f);
            this.editText.setEditTextEnabled(false);
            this.timeBonusButton.setDisabled(true);
            this.answerBonusButton.setDisabled(true);

            final double originalTimeLeft = this.timeLeft;
            this.timeLeft = 0;

            this.stopMetronomeSound();

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    progressBar.setTimeLeft(originalTimeLeft + interpolatedTime * (0 - originalTimeLeft));
                }
            };
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    HWMGamePlayActivity.this.saveAnswers();
                }

                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.progressBar.startAnimation(animation);
        }
    }
    
    /**
     * Only ever disables the joker button: with at least 20 coins (a literal) and no rare or
     * regular answers left there is nothing to draw. Re-enabling is done elsewhere.
     */
    private void updateBonusButtonStatus() {
        if (HWMUserManager.getInstance().getCurrentUserFightCoins() >= 20) {
            int remainingAnswers = this.remainingRareAnswersForJoker.length() + this.remainingRegularAnswersForJoker.length();
            if (remainingAnswers == 0) {
                this.answerBonusButton.setDisabled(true);
            }
        }
    }
    //endregion
    
    private void saveAnswers() {
        // Reached from the timer thread, animation ends and popup removal; the flag makes the
        // first call the only one that saves.
        if (this.canSaveAnswers) {
            this.canSaveAnswers = false;
            HWMUserManager.getInstance().updateSetDoneLastDate();
            HWMMatchManager.save(this.match, this.set, this.currentAnswers,
                new HWMIMatchSaver() {
                    public void onImmediateCompletion() {
                        Intent intent = new Intent();
                        intent.putExtra("setIndex", HWMGamePlayActivity.this.set.getOrder());
                        // PLAY_SET_RESULT_SET_MATCH_DONE is returned only when the opponent has
                        // already answered this set and its order is 4; every other case returns
                        // PLAY_SET_RESULT_REFRESH. Both carry the set order as "setIndex".
                        if (HWMGamePlayActivity.this.set.hasBeenAnsweredBy(HWMGamePlayActivity.this.match.getOpponentUser()) && HWMGamePlayActivity.this.set.getOrder() == 4) {
                            HWMGamePlayActivity.this.setResult(HWMConstants.PLAY_SET_RESULT_SET_MATCH_DONE, intent);
                        } else {
                            HWMGamePlayActivity.this.setResult(HWMConstants.PLAY_SET_RESULT_REFRESH, intent);
                        }

                        HWMGamePlayActivity.this.hideKeyboard();
                        HWMGamePlayActivity.this.finish();
                    }

                    public void onAfterSaveCompletion(boolean didSynchronisedMatch) {
                        // Broadcasts go through the application context, so they do not depend on
                        // this activity, which onImmediateCompletion finishes.
                        Context context = HWMGamePlayActivity.this.getApplicationContext();
                        
                        //Update game overview view
                        if (!didSynchronisedMatch) {
                            HWMUtility.notifyUserForSynchronization(HWMGamePlayActivity.this, HWMGamePlayActivity.this.match);
                            
                            Intent intent = new Intent();
                            intent.setAction("MATCH_SAVE_GAME_OVERVIEW_REFRESH_BRODCAST");
                            intent.putExtra("setIndex", HWMGamePlayActivity.this.set.getOrder());
                            context.sendBroadcast(intent);
                        }

                        //Update home view
                        Intent intent = new Intent();
                        intent.setAction("MATCH_SAVE_HOME_REFRESH_BRODCAST");
                        intent.putExtra("matchId", HWMGamePlayActivity.this.match.getMatchObjectId());
                        context.sendBroadcast(intent);
                    }
                },
                this);
        }
    }

    /**
     * Besides detaching the popup, this is where a timed-out round is saved: the timer task
     * skipped saving when it showed the time popup. The field is not nulled, so later calls also
     * reach the save check, and canSaveAnswers turns them into no-ops.
     */
    public void removeExtraJokerPopUpView() {
        if (this.extraJokerPopUpView != null) {
            this.extraJokerPopupIsShown = false;
            this.mainRelativeLayout.removeView(this.extraJokerPopUpView);
            if (this.timeLeft <= 0 && this.hasSeenExtraJokerPopUpTime) {
                this.saveAnswers();
            }
        }
    }
    //endregion

    public void showRewardedVideo() {
        // Continues when ads are off (a fake video is shown) or a real video is loaded; otherwise
        // only a toast appears. The countdown and metronome stop, and the offered bonus's button
        // is disabled for the rest of the round. isWatchingRewardedVideo then stops onResume from
        // counting the viewing time.
        System.out.println(">>>>>>>> Show rewarded video ad");
        boolean shouldDisplayAds = HWMUserManager.getInstance().shouldDisplayAds();
        if (!shouldDisplayAds || HWMRewardedVideoManager.getInstance().hasVideo()) {
            this.stopTimer();
            this.stopMetronomeSound();
            if (this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer) {
                //If rewarded with only one time the answer, close the keyboard
                HWMGamePlayActivity.this.hideKeyboard();
                
                // Nothing in this class reads this flag; the button stays off because
                // updateBonusButtonStatus never enables it.
                this.hasSeenAnswerBonusRewardedVideo = true;
                this.answerBonusButton.setDisabled(true);
            } else if (this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime) {
                // Read at the end of addBonusTime's animation to keep the time button disabled.
                this.hasSeenTimeBonusRewardedVideo = true;
                this.timeBonusButton.setDisabled(true);
            }

            this.isWatchingRewardedVideo = true;
            if (shouldDisplayAds) {
                HWMRewardedVideoManager.getInstance().showVideo(this);
            } else {
                this.fakeVideo = new HWMFakeVideo(this, this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                this.mainRelativeLayout.addView(this.fakeVideo, layoutParams);
            }
        } else {
            Toast.makeText(this, this.getString(R.string.kVideoNotReadyYet), Toast.LENGTH_LONG).show();
        }
    }

    //region Tutorial
    /*******************************************************************************************/
    /******************************************* Tuto ******************************************/
    /*******************************************************************************************/
    private void startTutorial() {
        // Covers the screen with a black overlay at alpha 200 of 255. Its touch listener always
        // returns true, so only views moved onto it can be used. A tap (ACTION_UP) on the overlay
        // moves from bubble 1 to bubble 2. The bar shows a 30 s preview with no timer running, and
        // both bonus buttons are enabled for the demo while speed-up is disabled.
        this.tutorialIsActive = true;
        this.blackBackgroundLayout = new RelativeLayout(this);
        this.blackBackgroundLayout.setBackgroundColor(Color.BLACK);
        this.blackBackgroundLayout.getBackground().setAlpha(200);
        this.mainRelativeLayout.addView(this.blackBackgroundLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.blackBackgroundLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && shouldShowBubble2) {
                    HWMGamePlayActivity.this.blackBackgroundLayout.removeView(bubbleTextView);
                    HWMGamePlayActivity.this.showTutoBubble2();
                }
                return true;
            }
        });
        
        this.startTime = HWMConstants.APPLICATION_ANSWER_TIME;
        this.timeLeft = 30;
        this.progressBar.setStartTime(this.startTime);
        this.progressBar.setTimeLeft(this.timeLeft);

        this.timeBonusButton.setEnabled();
        this.answerBonusButton.setEnabled();
                
        this.progressBar.disableSpeedUpButton();
        this.showTutoBubble1();
    }
    
    private void showTutoBubble1() {
        // White text stands out on the dark overlay. Tag 1 marks this view for putBackUsedObjects'
        // color reset.
        this.reliefAnswersView.titleTextView.setTextColor(Color.WHITE);
        this.reliefAnswersView.titleTextView.setTag(1);
        
        this.showBubble(R.string.kTutorialPlayBubble1);
        int[] location = new int[2];
        this.reliefAnswersView.titleTextView.getLocationOnScreen(location);
        System.out.println("=========== Top space : " + location[1]);
        // bubbleParams is the object the bubble was just added with, so these margins apply at the
        // next layout: 50 dp below the title's screen position.
        this.bubbleParams.setMargins((int)(0 * this.dp), (int)(location[1] + 50 * this.dp), (int)(0 * this.dp), (int)(0 * this.dp));
        this.bubbleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.moveViewToFront(this.reliefAnswersView.titleTextView);
        this.shouldShowBubble2 = true;
    }
            
    private void showTutoBubble2() {
        this.shouldShowBubble2 = false;
        int[] location = new int[2];
        this.timeBonusButton.getLocationOnScreen(location);
        this.moveViewToFront(this.timeBonusButton);
        this.showBubble(R.string.kTutorialPlayBubble2);
        // Puts the bubble's top edge above the time button: button y minus the 120 dp bubble
        // height minus a 20 dp gap. With dp 2 and y 1500 px, that is 1500 − 240 − 40 = 1220 px.
        this.bubbleParams.setMargins((int)(0 * this.dp), (int)(location[1] - 120 * this.dp - 20 * this.dp), (int)(0 * this.dp), (int)(0 * this.dp));
        this.shouldShowBubble3 = true;
    }

    private void showTutoBubble3() {
        this.shouldShowBubble3 = false;
        int[] location = new int[2];
        this.answerBonusButton.getLocationOnScreen(location);
        System.out.println("=========== Top space : " + location[1]);
        this.moveViewToFront(this.answerBonusButton);
        this.showBubble(R.string.kTutorialPlayBubble3);
        // The left margin of three quarters of the time button's width shifts the bubble over the
        // joker button beside it.
        this.bubbleParams.setMargins((int)(0.75 * this.timeBonusButton.getWidth()), (int)(location[1] - 120 * this.dp - 20 * this.dp), (int)(0 * this.dp), (int)(0 * this.dp));
        this.shouldShowBubble4 = true;
    }

    /**
     * Builds the centred final panel, 70% of the screen width and 200 dp tall, split 0.6 text, 0.1
     * gap and 0.3 button. Its button ends the tutorial and starts the real round.
     */
    private void showLastTutoView() {
        this.shouldShowBubble4 = false;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(this.mainRelativeLayout.getWidth() * 0.7), (int)(200 * this.dp));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        HWMAutoResizeTextView sentance = new HWMAutoResizeTextView(this);
        sentance.setMaxLines(4);
        sentance.setTextSize(18.0f);
        sentance.setMinTextSize(10.0f);
        sentance.setTextColor(ContextCompat.getColor(this, R.color.gray));
        sentance.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));
        sentance.setGravity(Gravity.CENTER);
        sentance.setText(R.string.kTutorialPlayBubble4);
        sentance.setPadding((int)(20 * this.dp), (int)(5 * this.dp), (int)(20 * this.dp), (int)(5 * this.dp));
        HWMUtility.setRoundedBackground(this, sentance, R.color.white, 20);
        sentance.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
        linearLayout.addView(sentance);

        LinearLayout marginLayout = new LinearLayout(this);
        marginLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.1f));
        linearLayout.addView(marginLayout);

        HWMReliefButton nextButton = new HWMReliefButton(this);
        nextButton.setTitle(R.string.kPlayButtonTitle, R.color.white);
        nextButton.setMainColor(R.color.HWMSendButtonColor);
        nextButton.setReliefColor(R.color.HWMSendButtonReliefColor);
        nextButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
        nextButton.setAction(new HWMIAction() {
            public void onClick() {
                tutorialIsActive = false;
                progressBar.enableSpeedUpButton();
                // Views are returned to their layouts before the overlay is removed; otherwise
                // they would leave with it.
                putBackUsedObjects();

                timeBonusButton.setEnabled();
                answerBonusButton.setEnabled();
                // Runs after both buttons are enabled, so it can switch the joker off again when
                // its pools are empty.
                updateBonusButtonStatus();

                mainRelativeLayout.removeView(blackBackgroundLayout);

                startPlay();

                // Stored only here, so a tutorial left unfinished starts again the next time the
                // round opens.
                HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", false);
                HWMUserPreferences.getInstance().saveBoolean("hasSeenGameTutorial", true);
            }
        });
        linearLayout.addView(nextButton);
        this.blackBackgroundLayout.addView(linearLayout, layoutParams);
    }
    
    /**
     * Creates a new bubble on each call and replaces the field; callers remove the previous
     * bubble. The fixed 120 dp height is assumed by the offsets in bubbles 2 and 3.
     */
    private void showBubble(int labelKey) {
        this.bubbleTextView = new HWMAutoResizeTextView(this);
        this.bubbleTextView.setSingleLine(false);
        this.bubbleTextView.setMaxLines(4);
        this.bubbleTextView.setTextSize(18.0f);
        this.bubbleTextView.setMinTextSize(10.0f);
        this.bubbleTextView.setTextColor(ContextCompat.getColor(this, R.color.gray));
        this.bubbleTextView.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));
        this.bubbleTextView.setGravity(Gravity.CENTER);
        this.bubbleTextView.setText(labelKey);
        this.bubbleTextView.setPadding((int)(10 * this.dp), (int)(5 * this.dp), (int)(10 * this.dp), (int)(5 * this.dp));
        HWMUtility.setRoundedBackground(this, this.bubbleTextView, R.color.white, 20);


        System.out.println("============ Blackbackground width : " + this.mainRelativeLayout.getWidth());
        this.bubbleParams = new RelativeLayout.LayoutParams((int)(220 * this.dp), (int)(120 * this.dp));
        
        this.blackBackgroundLayout.addView(this.bubbleTextView, this.bubbleParams);
    }
    
    /**
     * Lifts a view onto the overlay at the same screen position and size. An empty placeholder
     * with the same params takes its index so the siblings do not move. The cast requires the view
     * to sit in a LinearLayout; any other parent would throw here.
     */
    private void moveViewToFront(View view) {
        this.tutoViewUsedObjects.add(view);
        
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        this.tutoViewOriginalParam.add(layoutParams);
        this.tutoViewOriginalFrameX.add(location[0]);
        this.tutoViewOriginalFrameY.add(location[1]);
        ViewGroup currentParent = (ViewGroup)view.getParent();
        if (currentParent != null) {
            this.tutoViewOriginalObjectsParents.add(currentParent);
            int indexOfChild = currentParent.indexOfChild(view);
            currentParent.removeView(view);
            LinearLayout placeholderView = new LinearLayout(this);
            this.tutoViewPlaceholderObjects.add(placeholderView);
            // Placeholder and view share one params object, which putBackUsedObjects gives back to
            // the view.
            currentParent.addView(placeholderView, indexOfChild, layoutParams);
        }

        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
        overlayParams.setMargins(location[0], location[1], 0, 0);
        this.blackBackgroundLayout.addView(view, overlayParams);
    }


    /**
     * Returns each lifted view in recording order to the place its placeholder now holds, using
     * the original params. For a view whose class is exactly HWMAutoResizeTextView, the text color
     * is reset: the answers-title color when the tag is 1, black otherwise.
     */
    private void putBackUsedObjects() {
        for (int i = 0; i < this.tutoViewUsedObjects.size(); i++) {
            View upFrontObject = this.tutoViewUsedObjects.get(i);
            LinearLayout.LayoutParams originalLayoutParams = this.tutoViewOriginalParam.get(i);
            View placeholderObject = (View) this.tutoViewPlaceholderObjects.get(i);
            ViewGroup placeholderParentView = (ViewGroup)placeholderObject.getParent();
            int placeholderIndex = 0;
            if (placeholderParentView != null) {
                placeholderIndex = placeholderParentView.indexOfChild(placeholderObject);
                placeholderParentView.removeView(placeholderObject);
            }

            ViewGroup upViewParentView = (ViewGroup)upFrontObject.getParent();
            if (upViewParentView != null) {
                upViewParentView.removeView(upFrontObject);
            }
            
            ViewGroup originalParentView = (ViewGroup) this.tutoViewOriginalObjectsParents.get(i);
            // indexOfChild gives -1 for a missing placeholder, so the view is put back first in
            // its parent.
            if (placeholderIndex <= 0) {
                placeholderIndex = 0;
            }
            originalParentView.addView(upFrontObject, placeholderIndex, originalLayoutParams);
            
            if (upFrontObject.getClass().isInstance(TextView.class) || upFrontObject.getClass().equals(HWMAutoResizeTextView.class)) {
                if (((int)upFrontObject.getTag()) == 1) {
                    ((TextView)upFrontObject).setTextColor(ContextCompat.getColor(this, R.color.HWMGameAnswersTitleColor));
                } else {
                    ((TextView)upFrontObject).setTextColor(Color.BLACK);
                }
            } else if (upFrontObject.getClass().isInstance(HWMReliefButton.class)) {
                upFrontObject.setEnabled(true);
            }
        }
    }
    //endregion

    public void closeFakeAd(View fakeAdView) {
        // Fake ad closed without reward, the same as a failed real video: the countdown resumes
        // for the bonus-answer case. In the time case, removeExtraJokerPopUpView saves if time is
        // already up.
        this.mainRelativeLayout.removeView(fakeAdView);
        if (this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer) {
            this.initTimer();
            this.startMetronomeSound();
        } else if (this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime) {
            this.isWatchingRewardedVideo = false;
        }
        this.removeExtraJokerPopUpView();
    }

    /**
     * Opens the given URL with an ACTION_VIEW intent in whatever app handles it.
     */
    public void openLinkInBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.startActivity(browserIntent);
    }

    /**
     * Fake-ad counterpart of a successful rewarded video: it grants the answer or 30 s the same
     * way the real video's callback does.
     */
    public void giveReward(View fakeAdView) {
        this.mainRelativeLayout.removeView(fakeAdView);

        if (this.editText != null) {
            this.showKeyBoard();
        }
        if (this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer) {
            this.initTimer();
            this.startMetronomeSound();

            this.addJokerAnswer();
        } else if (this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime) {
            this.isWatchingRewardedVideo = false;
            this.addBonusTime(30);
        }

        this.removeExtraJokerPopUpView();
    }

    /**
     * Left empty without calling super, so the back button cannot leave a round in progress.
     */
    public void onBackPressed() {
        
    }
}
