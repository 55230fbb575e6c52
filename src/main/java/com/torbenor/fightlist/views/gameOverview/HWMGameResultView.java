/*
 * Builds a full-screen end-of-match overlay with three parts: a win, loss, draw or game-over
 * title, a round-by-round score comparison between the current user and the opponent, and buttons
 * to collect a coin reward or play again. The constructor assembles everything into a vertical
 * stack inside a relative container and works out the reward while it builds the score rows. It
 * then collapses the container to zero scale, so nothing shows until show() fades the view in and
 * scales the content back up. Collecting the reward slides a profile bar down from above the top
 * edge and flies up to 40 coin images from the pressed button to that bar, crediting coins through
 * the user manager; the last coin swaps the collect buttons for the play-again button. Closing,
 * round details, replay and rewarded videos are handed to the HWMIGameOverview callback, which may
 * be null.
 */
package com.torbenor.fightlist.views.gameOverview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.enums.HWMProfileViewType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIAnimationCompletion;
import com.torbenor.fightlist.interfaces.HWMIGameOverview;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMRewardedVideoManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMReliefAnswersView;
import com.torbenor.fightlist.views.common.HWMReliefButton;
import com.torbenor.fightlist.views.home.home.HWMUserProfileView;

import java.util.Date;
import java.util.HashMap;

/**
 * Overlay view whose reward state (coinsCollected, ratioCollect) is shared between construction,
 * the button handlers and the coin animation chain.
 */
public class HWMGameResultView extends LinearLayout {
    private Context context;
    private HWMMatch match;

    /**
     * Root of the animated content: the entrance and exit scale animations, the victory artwork,
     * the top bar and the flying coins all live in this container.
     */
    private RelativeLayout relativeContainerLayout;
    /**
     * Vertical stack inside the relative container, filled in this order: inset spacer, title row,
     * player header, score panel, button row, bottom spacer.
     */
    private LinearLayout linearContainerLayout;

    private HWMUserProfileView userProfileView;

    private HWMAutoResizeTextView titleTextView;
    private HWMAutoResizeTextView titleBorderTextView;

    private HWMIGameOverview iGameOverview;

    /**
     * Pixels per density-independent unit, read once; each size below is a dp count multiplied by
     * it, for example 50 * dp for the title row height.
     */
    private float dp;

    /**
     * Base reward, set only by initScoreSummaryView: 30 for a win, 10 for a defeat, 20 for a draw.
     * It stays 0 for a give-up or when there is no current user, and 0 hides the collect buttons.
     */
    private int coinsCollected;
    /**
     * Multiplier chosen by the pressed collect button, 1 for the plain button and 3 for the bonus
     * one; collectReward multiplies it with coinsCollected, so it has to be set before that call.
     */
    private int ratioCollect;

    private HWMReliefButton collectButton, tripleCollectButton;
    private HWMReliefButton playAgainButton;
    /**
     * Bar holding the profile view and its coin count, parked above the top edge until a reward is
     * collected.
     */
    private LinearLayout topBarLayout;
    /**
     * Time the coin sound last played, null until the first coin lands; it throttles the sound
     * when many coins arrive close together.
     */
    private Date lastSoundDate;

    public HWMGameResultView(Context context, HWMMatch match, HWMIGameOverview iGameOverview) {
        super(context);
        this.context = context;
        // Starts fully transparent; show() fades it to 1.
        this.setAlpha(0);
        this.match = match;
        this.iGameOverview = iGameOverview;

        dp = HWMConstants.getDp(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        this.setLayoutParams(params);
        // Returning true consumes every touch that reaches the overlay itself, so views behind it
        // receive no taps, while children with their own click listeners still handle their
        // touches first.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        this.initBackground();

        relativeContainerLayout = new RelativeLayout(context);
        // The same match-parent, centered params object is reused for the relative container and
        // then for the linear container.
        this.addView(relativeContainerLayout, params);

        linearContainerLayout = new LinearLayout(context);
        linearContainerLayout.setOrientation(LinearLayout.VERTICAL);

        relativeContainerLayout.addView(linearContainerLayout, params);

        // Order matters here. initScoreSummaryView sets the title text and coinsCollected, so it
        // must run after initTitle creates the title labels and before initBottomActionButtons
        // chooses buttons from coinsCollected.
        this.initTitle();

        this.initPlayerScoreView();
        this.initScoreSummaryView();
        this.initBottomActionButtons();

        // Added after the content, so the top bar is drawn above it inside the relative container.
        this.initFakeTopBar();

        // Collapses the content immediately so the entrance starts from zero scale.
        this.hideElements();
    }

    private void initBackground() {
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMGameOveviewResultGameBackgroundColor));
    }

    /**
     * Puts a zero-height placeholder at the top of the vertical stack and registers it with the
     * window insets manager as the top view. It takes no space unless its height is changed from
     * outside this class.
     */
    private void addTopBarCutout() {
        LinearLayout topCutoutView = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

        linearContainerLayout.addView(topCutoutView, params);

        HWMWindowInsetsManager.getInstance().registerTopView(topCutoutView);
    }

    /**
     * Builds the 50dp title row. The relief label is added first, shifted 4dp down and given a
     * darker color; the white label sits on top with the same size and margins, so the pair reads
     * as embossed text. Both get the same string at the end of initScoreSummaryView. A close
     * button is pinned to the right.
     */
    private void initTitle() {
        this.addTopBarCutout();

        RelativeLayout titleContainerLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(50 * dp));
        linearContainerLayout.addView(titleContainerLayout, titleContainerParams);

        HWMAutoResizeTextView titleDarkerTextView = new HWMAutoResizeTextView(getContext());
        titleBorderTextView = titleDarkerTextView;
        titleBorderTextView.setTextSize(35);
        titleBorderTextView.setSingleLine();
        titleBorderTextView.setMaxLines(1);
        titleBorderTextView.setMinTextSize(20);
        titleBorderTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleBorderTextView.setGravity(Gravity.CENTER);
        titleBorderTextView.setY((int)(4 * dp));
        titleBorderTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGameOveviewResultGameTitleReliefColor));
        titleBorderTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Black.otf"));

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutParams.setMargins(
                (int)(10 * dp),
                (int)(10 * dp),
                (int)(10 * dp),
                (int)(0 * dp));
        titleContainerLayout.addView(titleDarkerTextView, relativeLayoutParams);

        titleTextView = new HWMAutoResizeTextView(getContext());
        titleTextView.setTextSize(35);
        titleTextView.setSingleLine();
        titleTextView.setMaxLines(1);
        titleTextView.setMinTextSize(20);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Black.otf"));

        RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutParams2.setMargins(
                (int)(10 * dp),
                (int)(10 * dp),
                (int)(10 * dp),
                (int)(0 * dp));
        titleContainerLayout.addView(titleTextView, relativeLayoutParams2);

        final TextView closeButton = new TextView(getContext());
        closeButton.setSoundEffectsEnabled(false);
        // The text is an icon-font glyph, so it only renders with the icon typeface set a few
        // lines below.
        closeButton.setText(R.string.fa_times);
        closeButton.setTextSize(30);
        closeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        closeButton.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
        closeButton.setGravity(Gravity.CENTER);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; without one, the close button does nothing.
                if (iGameOverview != null)
                    iGameOverview.closeGameResult();
            }
        });

        RelativeLayout.LayoutParams relativeLayoutParams3 = new RelativeLayout.LayoutParams(
                (int)(40 * dp),
                (int)(40 * dp));
        // A 40dp square aligned to the right edge, overlapping the right end of the title labels.
        relativeLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        relativeLayoutParams3.topMargin = (int)(10 * dp);
        relativeLayoutParams3.rightMargin = (int)(0 * dp);
        titleContainerLayout.addView(closeButton, relativeLayoutParams3);
    }

    /**
     * Adds a fixed 120dp header built from the same match and callback.
     */
    private void initPlayerScoreView() {
        final HWMGameOverviewPlayerScoreView playerScoreView = new HWMGameOverviewPlayerScoreView(
                getContext(),
                match,
                iGameOverview);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(120 * dp));
        playerScoreView.setLayoutParams(params);
        linearContainerLayout.addView(playerScoreView);
    }

    /**
     * Builds the score panel with one tappable row per round. As a side effect it sets
     * coinsCollected, the text of both title labels and, on a win, the victory background.
     */
    private void initScoreSummaryView() {
        final HWMReliefAnswersView reliefView = new HWMReliefAnswersView(getContext());
        reliefView.setTitle(getContext().getString(R.string.kResultsScore));
        reliefView.hideTotalBar();

        // Height 0 with weight 1 lets the panel take all the vertical space left over by the
        // fixed-height rows above and below it.
        LinearLayout.LayoutParams reliefContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f);
        reliefContainerParams.setMargins(
                (int)(20 * dp),
                0,
                (int)(20 * dp),
                (int)(5 * dp));
        linearContainerLayout.addView(reliefView, reliefContainerParams);

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        // With no current user, no rows are built and the method returns before coinsCollected and
        // the title are set. The title stays empty, and only a visible play-again button appears.
        if (currentUser == null) return;
        HWMUser otherUser = match.getOpponentUser();

        LinearLayout answersLayout = new LinearLayout(getContext());

        answersLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams answersLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        answersLayout.setLayoutParams(answersLayoutParams);

        reliefView.addCustomView(answersLayout);

        // Each round row has weight 1, so all rows share the panel height equally whatever the
        // round count.
        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {
            HWMSet set = match.getSet(i);
            HashMap<String, Integer> setScores = set.getSetScores();

            int ourScore = 0;
            int hisScore = 0;

            // Scores are looked up by user object id. A user with no entry for the round, or a
            // missing opponent, shows 0.
            if (setScores.containsKey(currentUser.getUserObjectId())) {
                ourScore = setScores.get(currentUser.getUserObjectId());
            }

            if (otherUser != null) {
                if (setScores.containsKey(otherUser.getUserObjectId())) {
                    hisScore = setScores.get(otherUser.getUserObjectId());
                }
            }

            LinearLayout questionComparisionLayout = new LinearLayout(getContext());

            questionComparisionLayout.setOrientation(LinearLayout.VERTICAL);

            final LinearLayout.LayoutParams questionComparisionParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1);
            questionComparisionLayout.setLayoutParams(questionComparisionParams);
            questionComparisionLayout.setSoundEffectsEnabled(false);
            // Captures the loop index in a final local so the click listener reports the row's own
            // round.
            final int roundIndex = i;
            questionComparisionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show round info when click on the row
                    if (iGameOverview != null)
                        iGameOverview.showRound(roundIndex, true);
                }
            });
            answersLayout.addView(questionComparisionLayout);

            LinearLayout questionComparisionLineLayout = new LinearLayout(getContext());

            questionComparisionLineLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams questionComparisionLineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1);
            questionComparisionLineLayout.setLayoutParams(questionComparisionLineParams);
            questionComparisionLayout.addView(questionComparisionLineLayout);

            TextView ourScoreTextView = new TextView(getContext());

            ourScoreTextView.setText(String.valueOf(ourScore));
            ourScoreTextView.setTextSize(28);
            ourScoreTextView.setPadding(
                    (int)(8 * dp),
                    0,
                    (int)(0 * dp),
                    0);
            ourScoreTextView.setGravity(Gravity.CENTER);
            ourScoreTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGameOveviewResultGameScoreColor));

            // The higher score is highlighted, and a tie is highlighted on both sides only when it
            // is above zero. For example, 5 vs 2 highlights only our score, 3 vs 3 highlights
            // both, and 0 vs 0 leaves both in the plain score color.
            if (ourScore > hisScore || (ourScore == hisScore && ourScore > 0)) {
                ourScoreTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGameRegularAnswerColor));
            }

            ourScoreTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Medium.otf"));

            LinearLayout.LayoutParams ourScoreTextViewParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f);
            questionComparisionLineLayout.addView(ourScoreTextView, ourScoreTextViewParams);

            LinearLayout questionComparisionLineCenterLayout = new LinearLayout(getContext());

            questionComparisionLineCenterLayout.setOrientation(LinearLayout.VERTICAL);

            // Fixed 150dp center column; the two score columns have weight 1 each and split the
            // remaining width equally.
            LinearLayout.LayoutParams questionComparisionLineCenterParams = new LinearLayout.LayoutParams(
                    (int)(150 * dp),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            questionComparisionLineLayout.addView(questionComparisionLineCenterLayout, questionComparisionLineCenterParams);

            TextView roundTextView = new TextView(getContext());

            // Rounds are shown one-based: index 0 displays the round label followed by " 1".
            String roundTitle = getContext().getString(R.string.kRoundNumber) + " " + String.valueOf(i+1);
            roundTextView.setText(roundTitle);
            roundTextView.setTextSize(15);
            roundTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            roundTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGameOveviewResultGameRoundTitleColor));

            Typeface typeFaceMedium = HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Medium.otf");
            roundTextView.setTypeface(typeFaceMedium);

            LinearLayout.LayoutParams roundTextViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f);
            questionComparisionLineCenterLayout.addView(roundTextView, roundTextViewParams);

            HWMAutoResizeTextView questionTextView = new HWMAutoResizeTextView(getContext());

            questionTextView.setText(set.getQuestion().getQuestionTitle());
            questionTextView.setSingleLine(false);
            questionTextView.setMaxLines(2);
            questionTextView.setTextSize(12);
            questionTextView.setMinTextSize(8);
            questionTextView.setEllipsize(TextUtils.TruncateAt.END);
            // Negative extra spacing pulls the two allowed lines of the question title closer
            // together.
            questionTextView.setLineSpacing(-5 * dp, 1);
            questionTextView.setGravity(Gravity.TOP | Gravity.CENTER);
            questionTextView.setTypeface(typeFaceMedium);
            questionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMHomeGamesCellTextGrayColor));

            LinearLayout.LayoutParams setTextViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f);
            questionComparisionLineCenterLayout.addView(questionTextView, setTextViewParams);

            TextView hisScoreTextView = new TextView(getContext());
            hisScoreTextView.setText(String.valueOf(hisScore));
            hisScoreTextView.setTextSize(28);
            hisScoreTextView.setPadding(
                    0,
                    0,
                    (int)(8 * dp),
                    0);
            hisScoreTextView.setGravity(Gravity.CENTER);
            hisScoreTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGameOveviewResultGameScoreColor));
            // Mirror of the highlight rule for the opponent's score, so a positive tie lights both
            // sides.
            if (hisScore > ourScore || (ourScore == hisScore && ourScore > 0)) {
                hisScoreTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGameRegularAnswerColor));
            }
            hisScoreTextView.setTypeface(typeFaceMedium);

            LinearLayout.LayoutParams hisScoreTextViewParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f);

            questionComparisionLineLayout.addView(hisScoreTextView, hisScoreTextViewParams);

            // add underline

            if (i < 4) {
                LinearLayout lineLayout = new LinearLayout(getContext());

                lineLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMGameAnswersBackgroundBorderColor));

                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)(1 * dp));
                lineLayoutParams.leftMargin = (int)(17 * dp);
                lineLayoutParams.rightMargin = (int)(17 * dp);

                questionComparisionLayout.addView(lineLayout, lineLayoutParams);
            }
        }

        HWMUser winner = match.getWinner();

        int titleId = 0;
        // A give-up by either player overrides any winner: the title becomes game over and
        // coinsCollected stays 0, so no collect buttons are offered.
        if (match.getCurrentUserState() == HWMMatchState.HWMMatchDoneGiveUp ||
                match.getOpponentUserState() == HWMMatchState.HWMMatchDoneGiveUp) {
            titleId = R.string.kGameOver;

        } else if (winner == currentUser) {
            // A victory awards 30 coins and inserts the victory artwork at index 0 of the relative
            // container, so it is drawn behind the score content and the top bar.
            coinsCollected = 30;
            final ImageView bgView = new ImageView(getContext());
            bgView.setAdjustViewBounds(true);
            bgView.setScaleType(ImageView.ScaleType.FIT_START);

            bgView.setImageResource(R.drawable.bgvictory);

            RelativeLayout.LayoutParams vertParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            vertParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            bgView.setLayoutParams(vertParams);
            relativeContainerLayout.addView(bgView, 0);

            titleId = R.string.kVictory;
        } else if (winner == otherUser) {
            // When the opponent is the winner, the result is a defeat worth 10 coins.
            coinsCollected = 10;
            titleId = R.string.kDefeat;
        } else {
            // Any remaining case, with a winner equal to neither user, counts as a draw worth 20
            // coins.
            coinsCollected = 20;
            titleId = R.string.kDraw;
        }

        // Both stacked labels receive the same upper-cased string so the relief stays aligned
        // under the white text.
        titleTextView.setText(getContext().getString(titleId).toUpperCase());
        titleBorderTextView.setText(getContext().getString(titleId).toUpperCase());
    }

    private void initBottomActionButtons() {
        LinearLayout bottomButtonsLayout = new LinearLayout(getContext());

        bottomButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams bottomButtonsParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int)(55 * dp));
        bottomButtonsParams.setMargins(
                (int)(20 * dp),
                (int)(5 * dp),
                (int)(20 * dp),
                (int)(10 * dp));
        linearContainerLayout.addView(bottomButtonsLayout, bottomButtonsParams);

        // If the current user already collected this match's reward, or coinsCollected is 0, only
        // a visible play-again button is added. Otherwise the two collect buttons are added and
        // play-again starts hidden, to be revealed by the last coin animation.
        if (match.hasCollectedReward(HWMUser.getParseCurrentUser()) || coinsCollected == 0) {
            this.initPlayAgainButton(bottomButtonsLayout, false);

        }  else {
            this.initCollectButtons(bottomButtonsLayout);
            this.initPlayAgainButton(bottomButtonsLayout, true);
        }
        this.addBottomSpace();
    }

    /**
     * Adds a 20dp empty spacer at the bottom of the stack.
     */
    private void addBottomSpace() {
        LinearLayout bottomSpaceView = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(20 * dp));

        linearContainerLayout.addView(bottomSpaceView, params);
    }

    private void initPlayAgainButton(LinearLayout buttonsLayout, boolean hidden) {
        playAgainButton = new HWMReliefButton(getContext());
        playAgainButton.setTitle(getContext().getString(R.string.kPlayAgainButtonTitle).toUpperCase(), R.color.white);
        playAgainButton.setMainColor(R.color.HWMGameOveviewPlayAgainButtonBackgroundColor);
        playAgainButton.setReliefColor(R.color.HWMGameOveviewPlayAgainButtonReliefBackgroundColor);

        playAgainButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Disabled on the first tap so repeated taps cannot request several new games.
                playAgainButton.setDisabled(true);
                if (iGameOverview != null) iGameOverview.playAgain(true);
            }
        });

        if (hidden) {
            // GONE gives the collect buttons the whole row width. The zero scale lets the later
            // reveal grow the button from nothing rather than popping in at full size.
            playAgainButton.setScaleX(0);
            playAgainButton.setScaleY(0);
            playAgainButton.setVisibility(View.GONE);
        }

        buttonsLayout.addView(playAgainButton, new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f));
    }

    /**
     * Adds the plain collect button (weight 0.65) and the bonus button (weight 0.35), with 5dp
     * margins on the sides that face each other. Their labels show coinsCollected and three times
     * it, for example 30 and 90 after a win.
     */
    private void initCollectButtons(LinearLayout buttonsLayout) {
        collectButton = new HWMReliefButton(getContext());
        collectButton.setTitle(getResources().getString(R.string.kCollect).toUpperCase(), R.color.white);
        collectButton.setMainColor(R.color.HWMRandomColor);
        collectButton.setReliefColor(R.color.HWMRandomReliefColor);
        collectButton.setTitleAtTop(20);

        collectButton.addAdditionalImageAndTextAtBottom(R.drawable.hwmsolocoin, 50, String.valueOf(coinsCollected), 20, false);

        collectButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                ratioCollect = 1;
                // Both buttons are disabled together so only one collect choice can be made on
                // this screen.
                collectButton.setDisabled(true);
                tripleCollectButton.setDisabled(true);
                collectReward();
            }
        });
        buttonsLayout.addView(collectButton, HWMUtility.getLinearLayoutParamsWithMargins(
                context,
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.65f,
                0,
                0,
                5,
                0));

        tripleCollectButton = new HWMReliefButton(getContext());
        tripleCollectButton.setTitle(R.string.kBonusX3, R.color.white);
        tripleCollectButton.setMainColor(R.color.HWMYellowColor);
        tripleCollectButton.setReliefColor(R.color.HWMYellowReliefColor);
        tripleCollectButton.setTitleAtTop(20);
        tripleCollectButton.addAdditionalImageAndTextAtBottom(R.drawable.hwmsolocoin, 50, String.valueOf(coinsCollected * 3), 20, true);
        tripleCollectButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // The bonus path only sets the multiplier and asks the callback to show a rewarded
                // video. collectReward is public and is not called here, so crediting waits for
                // some other caller to invoke it while ratioCollect is still 3.
                ratioCollect = 3;
                collectButton.setDisabled(true);
                tripleCollectButton.setDisabled(true);
                if (iGameOverview != null) iGameOverview.showRewardedVideoAd(null);
            }
        });
        buttonsLayout.addView(tripleCollectButton, HWMUtility.getLinearLayoutParamsWithMargins(
                context,
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.35f,
                5,
                0,
                0,
                0));

        // Sets the bonus button's initial state from current video availability.
        this.refreshTripleButton();
    }

    /**
     * Creates a 90dp bar (60dp + 30dp) whose top margin is minus that height, so it sits entirely
     * above the container's top edge. collectReward slides it down by its height, and the last
     * coin slides it back up.
     */
    private void initFakeTopBar() {
        this.topBarLayout = new LinearLayout(getContext());

        this.topBarLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int)(60 * dp + (30 * dp)));
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        topParams.setMargins(0, (int)(-60 * dp - (30 * dp)), 0, 0);
        relativeContainerLayout.addView(this.topBarLayout, topParams);

        // Profile view whose coin counter is the coins' flight target and is refreshed as each
        // coin lands.
        userProfileView = new HWMUserProfileView(context, HWMProfileViewType.kProfileViewHome, 60, 5, null);
        topBarLayout.addView(userProfileView, HWMUtility.getLinearLayoutParamsWithMargins(
                context,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                10,
                10,
                10,
                5));
    }

    /**
     * Enables the bonus button only when the rewarded video manager reports a video, and disables
     * it otherwise. It does nothing when no collect buttons were built, for example after the
     * reward was already collected, and it is public so it can be called again when availability
     * changes.
     */
    public void refreshTripleButton() {
        if (tripleCollectButton != null) {
            if (HWMRewardedVideoManager.getInstance().hasVideo()) {
                tripleCollectButton.setEnabled();
            } else {
                tripleCollectButton.setDisabled(true);
            }
        }
    }

    /**
     * Two-stage entrance: the overlay fades from alpha 0 to 1 over 500ms, and only when that ends
     * does showElements scale the content up.
     */
    public void show() {
        this.animate().alpha(1).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showElements();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Grows the content from zero to full size about its center in 200ms; fillAfter keeps the full
     * scale once the animation ends.
     */
    private void showElements() {
        ScaleAnimation scale = new ScaleAnimation(
                0, 1,
                0, 1,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setDuration(200);
        scale.setFillAfter(true);
        relativeContainerLayout.startAnimation(scale);
    }

    /**
     * A zero-duration scale to 0 with fillAfter, so the content stays collapsed from construction
     * until showElements replaces this animation.
     */
    private void hideElements() {
        ScaleAnimation scale = new ScaleAnimation(
                1, 0,
                1, 0,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setDuration(0);
        scale.setFillAfter(true);
        relativeContainerLayout.startAnimation(scale);
    }

    /**
     * Exit animation on the content: it grows to 1.2 times size in 150ms, then the nested
     * animation shrinks it from 1.2 to 0 in 250ms. Only then does the optional completion callback
     * run. The overlay's own alpha is not changed.
     */
    public void hide(final HWMIAnimationCompletion iAnimationCompletion) {
        ScaleAnimation scale = new ScaleAnimation(
                1, 1.2f,
                1, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(150);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // hide
                ScaleAnimation scaleHide = new ScaleAnimation(
                        1.2f, 0,
                        1.2f, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleHide.setDuration(250);
                scaleHide.setFillAfter(true);
                scaleHide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (iAnimationCompletion != null) {
                            iAnimationCompletion.onAnimationComplete();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                relativeContainerLayout.startAnimation(scaleHide);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        relativeContainerLayout.startAnimation(scale);
    }

    /**
     * Marks the match as collected for the current user and slides the top bar down into view over
     * 300ms. After a 500ms delay it starts the coin flight from the coin image of the button
     * matching ratioCollect. A win collected with the bonus gives 3 * 30 = 90 coins.
     */
    public void collectReward() {
        if (match != null) {
            match.setHasCollectedReward(HWMUser.getParseCurrentUser(), true);
        }

        if (topBarLayout != null) {
            topBarLayout.animate().yBy(topBarLayout.getHeight()).setDuration(300).start();
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                int coins = ratioCollect * coinsCollected;

                // A ratio of 1 starts the coins at the plain button; any other ratio starts them
                // at the bonus button.
                animateCoins(coins, (ratioCollect == 1 ? collectButton:tripleCollectButton).getCoinImagePosition());
            }
        },  500);
    }

    private void animateCoins(int nCoins, Point initialPoint) {
        // Dividing in double keeps fractions. 90 coins gives 90 / 40 = 2.25 per image, and 40
        // images still credit 90 in total. 10 coins gives max(1, 0.25) = 1, so each of 10 images
        // credits one coin.
        final double addAtOnce = Math.max(1, (double)nCoins / 40);

        // Caps the images at 40. With nCoins of 0 no image is made, so no coin is flagged last and
        // the end sequence does not start.
        final int nCoinsToAdd = Math.min(nCoins, 40);

        Handler handler = new Handler();

        for (int i = 0; i < nCoinsToAdd; i++) {
            final ImageView coinView = new ImageView(getContext());
            coinView.setImageResource(R.drawable.hwmsolocoin);
            coinView.setAlpha(0);
            final Point startPoint = initialPoint;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int)(22 * dp),
                    (int)(22 * dp));

            // Each coin is added invisible (alpha 0) and becomes visible only when its own delayed
            // start runs.
            relativeContainerLayout.addView(coinView, params);

            final int finalI = i;
            // Starts are staggered 30ms apart after a 200ms lead. With 40 coins the first leaves
            // at 200ms and the last at 200 + 39 * 30 = 1370ms, and only the final index is flagged
            // as last.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coinAnimation(startPoint, coinView, finalI == nCoinsToAdd - 1, addAtOnce);
                }
            }, (i * 30) + 200);
        }
    }

    /**
     * Moves one coin in 300ms at constant speed, from 20dp above the start point to 18dp above the
     * profile view's coin location. It then fades the coin and removes it, credits the coin's
     * share, refreshes the displayed total and plays a throttled sound. The coin flagged last also
     * runs the end sequence.
     */
    private void coinAnimation(final Point initialPoint, final ImageView coinView, final boolean isLast, final double addAtOnce) {
        coinView.setAlpha(1);

        int[] coordinates = new int[2];

        // Without a profile view the target stays at (0, 0), the array's initial contents.
        if (userProfileView != null) {
            userProfileView.getCoinsLocationOnScreen(coordinates);
        }

        coinView.setX(initialPoint.x);
        coinView.setY(initialPoint.y - dp * 20);

        coinView.animate().x(coordinates[0]).y(coordinates[1] - (int)(18 * dp)).setDuration(300).setInterpolator(new LinearInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                coinView.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Each landed coin is removed so the container does not collect spent
                            // images.
                            relativeContainerLayout.removeView(coinView);
                        }
                    }).start();

                // Every coin passes its isLast flag as the third argument, so only the final
                // increment passes true.
                HWMUserManager.getInstance().addCurrentUserFightCoins(addAtOnce, false, isLast);

                if (userProfileView != null) {
                    userProfileView.setCoinsValue(HWMUserManager.getInstance().getCurrentUserFightCoins());
                }

                // The sound plays for the first coin and then only when the elapsed-time helper
                // reports more than 0.24 since the last play, so coins landing 30ms apart produce
                // far fewer sounds than coins.
                if (lastSoundDate == null || HWMUtility.getElapsedTimeBetweenDate(new Date(), lastSoundDate) > 0.24f) {
                    lastSoundDate = new Date();
                    HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeIncrementationCoin);
                }

                if (isLast) {
                    // Slides the top bar back up by its height, returning it above the top edge.
                    topBarLayout.animate().yBy(-topBarLayout.getHeight()).setDuration(300).start();

                    // Each collect button pops to 1.15 in 80ms, shrinks to 0 in 120ms, then turns
                    // GONE.
                    collectButton.animate().scaleX(1.15f).scaleY(1.15f).setDuration(80).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            collectButton.animate().scaleX(0).scaleY(0).setDuration(120).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    collectButton.setVisibility(View.GONE);
                                }
                            }).start();
                        }
                    }).start();

                    tripleCollectButton.animate().scaleX(1.15f).scaleY(1.15f).setDuration(80).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            tripleCollectButton.animate().scaleX(0).scaleY(0).setDuration(120).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    tripleCollectButton.setVisibility(View.GONE);

                                    // Shown only after the bonus button is GONE, so play-again
                                    // takes the whole row. It still has scale 0 from
                                    // initPlayAgainButton, grows to 1.15 in 120ms and settles at 1
                                    // in 80ms.
                                    playAgainButton.setVisibility(View.VISIBLE);
                                    playAgainButton.animate().scaleX(1.15f).scaleY(1.15f).setDuration(120).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            playAgainButton.animate().scaleX(1).scaleY(1).setDuration(80).start();
                                        }
                                    }).start();
                                }
                            }).start();
                        }
                    }).start();
                }
            }
        }).start();
    }
}
