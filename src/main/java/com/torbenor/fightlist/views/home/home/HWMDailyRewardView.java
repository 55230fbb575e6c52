/*
 * Shows a full-screen overlay that hands out a once-per-day coin reward as part of a five-day
 * streak; collection is recorded in user preferences under a key built from the server date.
 * showIfNeeded waits until the account is more than five minutes old and today's reward is
 * uncollected, fetches the server date, and on the main thread builds the profile bar and reward
 * panel in that order, then fades the overlay in and slides the panel up. The Collect button sets
 * ratioCollect to 1 and calls collectDailyReward; the x3 button sets it to 3 and only requests a
 * rewarded video, and collectDailyReward is public and reads that ratio whenever it is called.
 * Collection flies coin images from the current day's tile to the profile coin counter, credits
 * the user per image, then slides the panel away and asks iHome to remove the overlay.
 */
package com.torbenor.fightlist.views.home.home;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMProfileViewType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMRewardedVideoManager;
import com.torbenor.fightlist.managers.HWMServerManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMBackgroundRewardView;
import com.torbenor.fightlist.views.common.HWMReliefButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HWMDailyRewardView extends LinearLayout {
    // CONSTANTS
    private static final String DAILY_REWARD_COLLECTED_KEY = "dailyRewardCollectedKey";
    /**
     * Milliseconds for fading the whole overlay in or out.
     */
    private static final int ANIMATION_ALPHA_DURATION = 200;
    /**
     * Milliseconds for sliding the panel in or out.
     */
    private static final int ANIMATION_TRANSLATION_DURATION = 400;

    // INTERFACE
    private HWMIHome iHome;

    // VARIABLES
    private Context context;
    /**
     * Screen density used to turn dp sizes into pixels, e.g. a 22 dp coin at density 3 becomes 66
     * px.
     */
    private float dp;
    /**
     * Reward multiplier set by a button action before collection runs: 1 for Collect, 3 for the
     * video bonus; it stays 0 until one of them sets it.
     */
    private int ratioCollect;
    /**
     * Time the coin sound last played, used to throttle it while many coins land in quick
     * succession.
     */
    private Date lastSoundDate;

    /**
     * Root container filling the overlay; coin images are added here so they fly above the panel
     * and profile bar.
     */
    private RelativeLayout mainRelativeLayout;
    /**
     * Vertical column created by initTopBar holding the inset spacer, the profile bar and the
     * reward panel; initDailyRewardView adds to it, so initTopBar must run first.
     */
    private LinearLayout mainMainContainerLayout;
    private LinearLayout nextBonusContainerLayout;
    /**
     * Rounded panel that slides in and out; show, preHideElements and hideView all animate this
     * view.
     */
    private LinearLayout outsideContainerLayout;
    private LinearLayout dailyRewardContainerLayout;
    private TextView giftTextView;

    private HWMUserProfileView userProfileView;
    private HWMReliefButton collectButton;
    private HWMReliefButton tripleCollectButton;
    private HWMReliefButton closeButton;
    private HWMAutoResizeTextView rewardAvailableTextView;

    /**
     * Day tiles in streak order, filled by updateDailyRewardViews; the tile at index N is the one
     * rewarded after N consecutive previous days.
     */
    private List<HWMDailyRewardDayView> dailyRewardDayViews = new ArrayList<>();
    /**
     * Set once the content has been built and shown, so later showIfNeeded calls don't build the
     * panel a second time.
     */
    private boolean isShown = false;

    /**
     * Only the empty root is built here; the profile bar and panel are built later by showIfNeeded
     * once the server date is known.
     */
    public HWMDailyRewardView(Context context, HWMIHome iHome) {
        super(context);
        this.context = context;
        this.iHome = iHome;
        initView();
    }

    private void initView() {
        dp = getResources().getDisplayMetrics().density;

        setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setPadding((int)(0 * dp), (int)(0 * dp), (int)(0 * dp), (int)(0 * dp));
        setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));
        // Consumes every touch so views under the translucent overlay don't react while it is on
        // screen.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mainRelativeLayout = new RelativeLayout(context);
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mainRelativeLayout, relativeLayoutParams);
    }

    /**
     * Adds a spacer that starts at height 0 and is handed to the window insets manager as the top
     * view; it sits above the profile row, so any height it gets pushes that row down.
     */
    private void addTopBarCutout() {
        LinearLayout cutout = new LinearLayout(getContext());
        LayoutParams cutoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        mainMainContainerLayout.addView(cutout, cutoutParams);
        HWMWindowInsetsManager.getInstance().registerTopView(cutout);
    }

    /**
     * Must run before initDailyRewardView, which adds the panel to the column created here.
     */
    private void initTopBar() {

        float density = getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, relativeLayoutParams);

        addTopBarCutout();

        // This profile view is also the target of the coin animation and shows the updated coin
        // total as each coin lands.
        userProfileView = new HWMUserProfileView(context, HWMProfileViewType.kProfileViewHome, 60, 5, null);
        LinearLayout.LayoutParams userProfileViewParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(70 * density), 10, 10, 10, 5);
        mainMainContainerLayout.addView(userProfileView, userProfileViewParams);
    }

    /**
     * The panel has a fixed height of 350 dp, with weighted header (0.4) and footer (0.6) spacers
     * around it, so leftover space is split 40/60 and the panel sits slightly above center.
     */
    private void initDailyRewardView() {
        LinearLayout rewardLayout = new LinearLayout(context);
        rewardLayout.setOrientation(LinearLayout.VERTICAL);
        rewardLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        rewardLayout.setPadding((int)(10 * dp), (int)(0 * dp), (int)(10 * dp), (int)(0 * dp));
        mainMainContainerLayout.addView(rewardLayout);

        // Panel height in dp, multiplied by dp below.
        int height = 350;

        LinearLayout dailyRewardHeaderLayout = new LinearLayout(context);
        dailyRewardHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f));
        rewardLayout.addView(dailyRewardHeaderLayout);

        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        outsideContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(height * dp)));
        outsideContainerLayout.setPadding((int)(0 * dp), (int)(0 * dp), (int)(0 * dp), (int)(5 * dp));
        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 20);
        rewardLayout.addView(outsideContainerLayout);

        LinearLayout dailyRewardFooterLayout = new LinearLayout(context);
        dailyRewardFooterLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f));
        rewardLayout.addView(dailyRewardFooterLayout);

        RelativeLayout insideContainerLayout = new RelativeLayout(context);
        insideContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        HWMUtility.setRoundedBackground(context, insideContainerLayout, R.color.HWMMainColor, 20);
        outsideContainerLayout.addView(insideContainerLayout);

        // Background image
        HWMBackgroundRewardView backgroundRewardView = new HWMBackgroundRewardView(context, getResources().getColor(R.color.HWMMainDarkColor05));
        RelativeLayout.LayoutParams backgroundRewardViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundRewardViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        insideContainerLayout.addView(backgroundRewardView, backgroundRewardViewParams);

        LinearLayout dailyRewardContentLayout = new LinearLayout(context);
        dailyRewardContentLayout.setOrientation(LinearLayout.VERTICAL);
        // Reuses the background's fill-and-center params so the content covers the same area as
        // the background drawing.
        insideContainerLayout.addView(dailyRewardContentLayout, backgroundRewardViewParams);

        HWMAutoResizeTextView dailyRewardTextView = new HWMAutoResizeTextView(context);
        dailyRewardTextView.setMaxLines(1);
        dailyRewardTextView.setMinTextSize(30);
        dailyRewardTextView.setSingleLine();
        dailyRewardTextView.setTextSize(40);
        dailyRewardTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        dailyRewardTextView.setTypeface(HWMFontManager.getTypeface(context,"fonts/BrandonText-Black.otf"));
        dailyRewardTextView.setGravity(Gravity.CENTER);
        dailyRewardTextView.setText(getResources().getString(R.string.kDailyBonusTitle).toUpperCase());
        LinearLayout.LayoutParams dailyRewardTextViewParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * dp), 5, 5, 5, 0);
        dailyRewardContentLayout.addView(dailyRewardTextView, dailyRewardTextViewParams);

        HWMAutoResizeTextView descriptionTextView = new HWMAutoResizeTextView(context);
        descriptionTextView.setMaxLines(1);
        descriptionTextView.setMinTextSize(9);
        descriptionTextView.setSingleLine();
        descriptionTextView.setTextSize(14);
        descriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainDarkColor40));
        descriptionTextView.setTypeface(HWMFontManager.getTypeface(context,"fonts/BrandonText-Bold.otf"));
        descriptionTextView.setGravity(Gravity.CENTER);
        descriptionTextView.setText(R.string.kDailyBonusDescription);
        LinearLayout.LayoutParams rewardAvailableTextViewParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(22 * dp), 5, 0, 5, 0);
        dailyRewardContentLayout.addView(descriptionTextView, rewardAvailableTextViewParams);

        nextBonusContainerLayout = new LinearLayout(context);
        nextBonusContainerLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams nextBonusContainerLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * dp), 10, 5, 10, 5);
        nextBonusContainerLayout.setLayoutParams(nextBonusContainerLayoutParams);
        HWMUtility.setRoundedBackground(context, nextBonusContainerLayout, R.color.white, 20);
        dailyRewardContentLayout.addView(nextBonusContainerLayout);

        // Evaluated once so the gift icon, the status label and the button set all agree with each
        // other.
        boolean canCollectDailyReward = canCollectDailyReward();
        if (canCollectDailyReward) {
            giftTextView = new TextView(getContext());
            giftTextView.setText(R.string.fa_gift);
            giftTextView.setTextSize(24);
            giftTextView.setGravity(Gravity.CENTER);
            giftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            giftTextView.setTypeface(HWMFontManager.getTypeface(getContext(),"fonts/fontawesome-webfont.ttf"));
            LinearLayout.LayoutParams giftParams = HWMUtility.getLinearLayoutParamsWithMargins(context, (int)(40 * dp), LinearLayout.LayoutParams.MATCH_PARENT, 10, 0, 5, 0);
            nextBonusContainerLayout.addView(giftTextView, giftParams);
        }

        rewardAvailableTextView = new HWMAutoResizeTextView(context);
        rewardAvailableTextView.setMaxLines(1);
        rewardAvailableTextView.setMinTextSize(14);
        rewardAvailableTextView.setSingleLine();
        rewardAvailableTextView.setTextSize(18);
        rewardAvailableTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        rewardAvailableTextView.setTypeface(HWMFontManager.getTypeface(context,"fonts/BrandonText-Bold.otf"));
        rewardAvailableTextView.setGravity(Gravity.CENTER);

        // Weight 1 takes the remaining width; the 55 dp right margin equals the gift icon's 40 dp
        // width plus its 10 and 5 dp margins, so the label stays centered in the row.
        LinearLayout.LayoutParams rewardAvailableTextViewParams2 = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 1, 5, 0, 55, 0);
        nextBonusContainerLayout.addView(rewardAvailableTextView, rewardAvailableTextViewParams2);

        if (canCollectDailyReward) {
            rewardAvailableTextView.setText(getResources().getString(R.string.kBonusAvailable).toUpperCase());
        }
        else {
            rewardAvailableTextView.setText(R.string.kNextBonusIn);
        }

        dailyRewardContainerLayout = new LinearLayout(context);
        dailyRewardContainerLayout.setOrientation(HORIZONTAL);
        LayoutParams dailyRewardContainerLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, 0, 1, 10, 5, 10, 5);
        dailyRewardContainerLayout.setLayoutParams(dailyRewardContainerLayoutParams);
        dailyRewardContainerLayout.setPadding((int)(3 * dp), (int)(0 * dp), (int)(3 * dp), 0);
        HWMUtility.setRoundedBackground(context, dailyRewardContainerLayout, R.color.HWMMainDarkColor50, 20);
        dailyRewardContentLayout.addView(dailyRewardContainerLayout);

        // Requires dailyRewardContainerLayout, which is created just above.
        updateDailyRewardViews();

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(HORIZONTAL);
        LayoutParams buttonContainerParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(55 * dp), 10, 5, 10, 10);
        buttonLayout.setLayoutParams(buttonContainerParams);
        dailyRewardContentLayout.addView(buttonLayout);

        if (canCollectDailyReward) {
            collectButton = new HWMReliefButton(getContext());
            collectButton.setTitle(getResources().getString(R.string.kCollect).toUpperCase(), R.color.white);
            collectButton.setMainColor(R.color.HWMRandomColor);
            collectButton.setReliefColor(R.color.HWMRandomReliefColor);
            collectButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    // Both buttons are disabled before collecting so a second tap can't credit the
                    // reward twice.
                    ratioCollect = 1;
                    collectButton.setDisabled(true);
                    tripleCollectButton.setDisabled(true);
                    collectDailyReward();
                }
            });
            LayoutParams collectButtonParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LayoutParams.MATCH_PARENT, (float)0.65, 0, 0, 5, 0);
            buttonLayout.addView(collectButton, collectButtonParams);

            tripleCollectButton = new HWMReliefButton(getContext());
            tripleCollectButton.setTitle(R.string.kBonusX3, R.color.white);
            tripleCollectButton.setMainColor(R.color.HWMYellowColor);
            tripleCollectButton.setReliefColor(R.color.HWMYellowReliefColor);
            tripleCollectButton.setIconAtBottom(R.string.fa_video, 16, 4, 20);
            tripleCollectButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    // Only the ratio is set and a video requested here; crediting happens when
                    // collectDailyReward is called later and reads this ratio.
                    ratioCollect = 3;
                    collectButton.setDisabled(true);
                    tripleCollectButton.setDisabled(true);

                    // Show video
                    if (iHome != null) {
                        iHome.showRewardedVideoAd(true);
                    }
                }
            });
            LayoutParams tripleCollectButtonParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LayoutParams.MATCH_PARENT, (float)0.35, 5, 0, 0, 0);
            buttonLayout.addView(tripleCollectButton, tripleCollectButtonParams);

            // Disables the x3 button right away if no rewarded video is loaded.
            refreshTripleButton();

        }
        else {
            // Close button
            closeButton = new HWMReliefButton(getContext());
            closeButton.setTitle(getResources().getString(R.string.kGrpdClose).toUpperCase(), R.color.white);
            closeButton.setMainColor(R.color.HWMRandomColor);
            closeButton.setReliefColor(R.color.HWMRandomReliefColor);
            closeButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    hideView();
                }
            });
            LayoutParams closeButtonParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LayoutParams.MATCH_PARENT, 1, 0, 0, 0, 0);
            buttonLayout.addView(closeButton, closeButtonParams);
        }


        // Starting transparent with the panel pushed down instantly (duration 0) lets show fade
        // the overlay in and then slide the panel up from below.
        setAlpha(0.0f);
        preHideElements(false);
    }

    /**
     * Builds the five tiles from a shared day index, e.g. rewards collected on the previous two
     * days give 2, and if today is also collected the index becomes 3.
     */
    private void updateDailyRewardViews() {
        // Streak length of consecutive collected days before today, from 0 to 4.
        int day = getPreviousRewardCollected();
        if (hasCollectedTodayDailyReward()) {
            day += 1;
        }

        for (int i = 0; i < 5; i++) {
            HWMDailyRewardDayView dailyRewardDayView = new HWMDailyRewardDayView(context, i, day);
            LayoutParams dailyRewardDayViewParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LayoutParams.MATCH_PARENT, 1, 2, 5, 2, 5);
            dailyRewardContainerLayout.addView(dailyRewardDayView, dailyRewardDayViewParams);
            dailyRewardDayViews.add(dailyRewardDayView);
        }
    }

    /**
     * Walks back one day at a time from the server date while each day's key is set, stopping at
     * the first missing day or after 4 days. Example: yesterday and the day before collected,
     * three days ago not: checks at -1 (count 2) and -2 (count 3) pass, -3 fails, so it returns 2.
     * With four or more consecutive days count reaches 5 and the result is 4. Without a server
     * date it returns 0.
     */
    private int getPreviousRewardCollected() {
        Date serverDate = HWMServerManager.getInstance().serverDate;
        if (serverDate == null) {
            return 0;
        }

        Date previousDate = HWMUtility.addDayToDate(serverDate, -1);

        int count = 1;
        SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
        while ((HWMUserPreferences.getInstance().getBoolean(DAILY_REWARD_COLLECTED_KEY + "_" + formatter.format(previousDate), false)) && count < 5) {
            count += 1;
            previousDate = HWMUtility.addDayToDate(serverDate, -count);
        }

        // Caps the result at 4 so it is always a valid index into the five day tiles.
        return Math.min(4, (count - 1));
    }

    /**
     * Answers false while the server date is being requested or is unknown, so in that case the
     * reward counts as not yet collected.
     */
    private boolean hasCollectedTodayDailyReward() {
        HWMServerManager serverManager = HWMServerManager.getInstance();
        if (serverManager.isRequestingServerDate || serverManager.serverDate == null) {
            return false;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
        return HWMUserPreferences.getInstance().getBoolean(DAILY_REWARD_COLLECTED_KEY + "_" + formatter.format(serverManager.serverDate), false);
    }

    private boolean canCollectDailyReward() {
        return !hasCollectedTodayDailyReward();
    }

    /**
     * Picks the tile at the current streak index, animates ratioCollect times that tile's coin
     * amount, and marks today as collected. Example: a streak of 2 with x3 animates 3 *
     * getCoins(2) coins from tile 2. The preference write happens immediately and does not wait
     * for the animation; the streak lookup only reads days before today, so its order relative to
     * the write doesn't change the index.
     */
    public void collectDailyReward() {
        int previousRewardCollected = getPreviousRewardCollected();
        // The bounds check skips the animation when the tiles haven't been built yet.
        if (previousRewardCollected >= 0 && previousRewardCollected < dailyRewardDayViews.size()) {
            HWMDailyRewardDayView currentDailyRewardView = dailyRewardDayViews.get(previousRewardCollected);
            if (currentDailyRewardView != null) {
                animateCoins(ratioCollect * HWMDailyRewardDayView.getCoins(getPreviousRewardCollected()), currentDailyRewardView.getCoinImagePosition());
            }
        }

        HWMServerManager serverManager = HWMServerManager.getInstance();
        // Nothing is recorded without a server date, so with no date the reward can be collected
        // again.
        if (serverManager.serverDate != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
            HWMUserPreferences.getInstance().saveBoolean(DAILY_REWARD_COLLECTED_KEY + "_" + formatter.format(serverManager.serverDate), true);
        }
    }

    /**
     * Can be called whenever video availability changes; it does nothing when the x3 button was
     * never built, such as when today's reward is already collected.
     */
    public void refreshTripleButton() {
        if (tripleCollectButton != null) {
            if (HWMRewardedVideoManager.getInstance().hasVideo()) {
                tripleCollectButton.setEnabled();
            }
            else {
                tripleCollectButton.setDisabled(true);
            }
        }
    }

    /**
     * Account-age gate: with a creation time t, the overlay is only considered once the current
     * time is after t plus 5 minutes. The overlay is hidden first and made visible again only
     * after the server confirms today's reward is still uncollected.
     */
    public void showIfNeeded() {
        Log.d("HWMDailyReward", "showIfNeeded");

        Date creationDate = HWMUserManager.getInstance().getCurrentUserCreationDate();
        if (creationDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(creationDate);
            cal.add(Calendar.MINUTE, 5);

            Date now = new Date();

            boolean hasFinishFirstLevel = now.after(cal.getTime());
            if (hasFinishFirstLevel) {
                setVisibility(GONE);

                // Both checks are repeated inside the callback because the server date, and
                // therefore the collected state, may change while the request is in flight.
                if (!isShown && !hasCollectedTodayDailyReward()) {
                    HWMServerManager.getInstance().getServerDate(new HWMServerManager.HWMIServerManager() {
                        @Override
                        public void didUpdateServerDate(Date serverDate) {
                            Log.d("HWMDailyReward", "didUpdateServerDate");
                            if (serverDate != null && !hasCollectedTodayDailyReward()) {
                                setVisibility(VISIBLE);
                                setAlpha(0.0f);

                                // Building the views is posted to the main thread through iHome;
                                // isShown is set only after the build completes.
                                if (!isShown && iHome != null) {
                                    iHome.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("HWMDailyReward", "runOnMainThread");
                                            initTopBar();
                                            initDailyRewardView();
                                            show();
                                            isShown = true;
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Fades the whole overlay in, then slides the panel up once the fade ends.
     */
    public void show() {
        animate().alpha(1).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                showElements(true);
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
     * Slides the panel from two of its own heights below its spot up to its laid-out position;
     * fillAfter keeps it at the end position once the animation finishes.
     */
    private void showElements(Boolean animated) {
        int duration = (animated) ? ANIMATION_TRANSLATION_DURATION : 0;

        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f ,
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f );
        animate.setDuration(duration);
        animate.setFillAfter(true);
        outsideContainerLayout.startAnimation(animate);
    }

    /**
     * Moves the panel two of its own heights down; fillAfter keeps it drawn there, off its spot,
     * until showElements replaces the animation.
     */
    private void preHideElements(Boolean animated) {
        int duration = (animated) ? ANIMATION_TRANSLATION_DURATION : 0;

        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f ,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f );
        animate.setDuration(duration);
        animate.setFillAfter(true);
        outsideContainerLayout.startAnimation(animate);
    }

    /**
     * Two-stage exit: slides the panel down by the overlay's height, then fades the whole overlay,
     * and only after the fade ends asks iHome to remove it.
     */
    private void hideView() {
        outsideContainerLayout.animate().translationY(getHeight()).setDuration(ANIMATION_TRANSLATION_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().alpha(0).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (iHome != null) {
                            iHome.removeDailyRewardView();
                        }
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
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
     * Draws at most 40 coin images, each carrying an equal share of the total. Example: 300 coins
     * gives 40 images worth 7.5 each; 20 coins gives 20 images worth 1 each, since the share is
     * never below 1. Launches are staggered 30 ms apart after a 200 ms delay, so the 40th image
     * starts at 1370 ms.
     */
    private void animateCoins(int numberOfCoins, Point point) {
        // Dividing by 40.0 keeps the fractional share, so the credited total matches the reward
        // when it exceeds 40.
        double ratioCoins = Math.max(1.0, numberOfCoins / 40.0);
        int maxCoins = Math.min(numberOfCoins, 40);

        Handler handler = new Handler();
        for (int i = 0; i < maxCoins; i++) {
            final ImageView coinImageView = new ImageView(getContext());
            coinImageView.setImageResource(R.drawable.hwmsolocoin);
            // Added invisible so the image can't be seen at the layout's default position before
            // its delayed animation places it.
            coinImageView.setAlpha(0.0f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(22 * dp), (int)(22 * dp));

            mainRelativeLayout.addView(coinImageView, layoutParams);

            // The final image triggers the last credit, the top bar refresh and the closing of the
            // overlay.
            final boolean isLast = (i == maxCoins -1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coinAnimation(point, coinImageView, isLast, ratioCoins);
                }
            }, 200 + i * 30);
        }
    }

    /**
     * Moves one coin image in a straight 300 ms line from the tile to the profile's coin location,
     * then fades it out over 200 ms and removes it. When it arrives, the user is credited that
     * image's share and the profile counter is refreshed. If there is no profile view, the target
     * stays at (0, 0).
     */
    private void coinAnimation(Point startingPoint, final ImageView coinImageView, final boolean isLast, final double ratioCoins) {
        coinImageView.setAlpha(1.0f);
        int[] position = new int[2];
        if (userProfileView != null) {
            userProfileView.getCoinsLocationOnScreen(position);
        }

        coinImageView.setX(startingPoint.x);
        coinImageView.setY(startingPoint.y);
        // The 16 dp lift aims the coin slightly above the reported coin location.
        coinImageView.animate().x(position[0]).y(position[1] - (int)(16 * dp)).setDuration(300).setInterpolator(new LinearInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                coinImageView.animate().alpha(0.0f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mainRelativeLayout.removeView(coinImageView);
                    }
                }).start();

                // isLast is passed to the user manager so it can tell the final share apart from
                // the earlier ones.
                HWMUserManager.getInstance().addCurrentUserFightCoins(ratioCoins, false, isLast);
                if (userProfileView != null) {
                    userProfileView.setCoinsValue(HWMUserManager.getInstance().getCurrentUserFightCoins());
                }

                // Plays the sound only when more than 0.24 has elapsed, as measured by
                // getElapsedTimeBetweenDate, since the last one, so coins landing 30 ms apart
                // don't each trigger it.
                if (lastSoundDate == null || HWMUtility.getElapsedTimeBetweenDate(new Date(), lastSoundDate) > 0.24f) {
                    lastSoundDate = new Date();
                    HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeIncrementationCoin);
                }

                // Closing waits 200 ms, the same length as the last coin's fade, before the panel
                // starts sliding away.
                if (isLast) {
                    iHome.refreshHomeTopBar();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideView();
                        }
                    }, 200);
                }
            }
        }).start();
    }
}
