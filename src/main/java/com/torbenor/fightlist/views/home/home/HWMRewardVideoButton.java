/*
 * A list-row view that offers a rewarded video on a timer, showing either a countdown until the
 * next video or an active "free coins" button. drawAccurateView is the single entry point: it
 * reads a stored millisecond timestamp from HWMUserPreferences, turns the time left into seconds,
 * and builds one of the two layouts. The waiting layout starts a one-second Handler tick that
 * redraws through drawAccurateView when it reaches zero. The active layout takes touches only when
 * a real or fake rewarded video is ready, and a release inside the bounds calls the HWMIAction
 * given through setAction. Detaching cancels a pending tick, and re-attaching recomputes from the
 * stored time.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.managers.HWMFakeAdsManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMRewardedVideoManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;

import java.util.Date;

/**
 * every period of time we allow user to watch ad and get coins
 */

public class HWMRewardVideoButton extends LinearLayout {

    /**
     * Height in dp; initView multiplies it by the screen density, so a density of 2 gives a 120 px
     * row.
     */
    private final int REWARD_VIDEO_BUTTON_HEIGHT = 60;

    private Context context;
    /**
     * Screen density, used to convert every dp size here into pixels.
     */
    private float dp;
    private LinearLayout mainContainerLayout;
    /**
     * Remaining seconds until the video is available; drawAccurateView overwrites the initial 10
     * before anything reads it.
     */
    private long secondsLeft = 10;
    /**
     * Gates the press and click handling; it is true only in the active layout and is cleared as
     * soon as a click fires.
     */
    private boolean isEnable = false;
    private HWMAutoResizeTextView timeLeftTextView;
    /**
     * Cleared when a press slides out of bounds or is cancelled, so the following ACTION_UP does
     * not click; each accepted ACTION_DOWN sets it again.
     */
    private boolean canHandleEvents = true;
    private HWMIAction iAction;
    private HWMIHome iHome;
    private final Handler countDownHandler = new Handler();
    /**
     * Non-null while a countdown tick is pending or running; onDetachedFromWindow uses it to
     * decide whether a countdown must be paused.
     */
    private Runnable countDownRunnable;
    /**
     * Set on detach when a countdown was pending, so the next attach rebuilds the view from the
     * stored time.
     */
    private boolean countDownPaused = false;

    public HWMRewardVideoButton(Context context, HWMIHome iHome) {
        super(context);
        this.context = context;
        this.iHome = iHome;
        initView();
    }

    private void initView() {
        this.dp = getResources().getDisplayMetrics().density;
        this.setOrientation(HORIZONTAL);
        // Uses AbsListView.LayoutParams so the view can sit as a row in a list, full width and a
        // fixed dp height.
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(REWARD_VIDEO_BUTTON_HEIGHT * dp)));
        drawAccurateView();
    }

    /**
     * Builds the countdown layout: a 30/70 split between the icon and the labels, with the label
     * column split 60/40 between two text lines and the timer.
     */
    private void drawWaitingVideoView() {

        setRoundedBackground(this, R.color.HWMMainDarkColor);

        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(VERTICAL);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.3f));
        this.addView(iconLayout);

        ImageView iconFreeVideo = new ImageView(context);
        iconFreeVideo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iconFreeVideo.setPadding((int)(3*dp),(int)(3*dp),(int)(3*dp),(int)(3*dp));
        iconFreeVideo.setImageResource(R.drawable.hwmwandrewardvideo);
        iconLayout.addView(iconFreeVideo);

        LinearLayout labelsLayout = new LinearLayout(context);
        labelsLayout.setOrientation(VERTICAL);
        labelsLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.7f));
        this.addView(labelsLayout);

        LinearLayout labelsLayout2 = new LinearLayout(context);
        labelsLayout2.setOrientation(VERTICAL);
        labelsLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
        labelsLayout.addView(labelsLayout2);

        HWMAutoResizeTextView tvLabel1 = new HWMAutoResizeTextView(context);
        tvLabel1.setTextSize(14);
        tvLabel1.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvLabel1.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        tvLabel1.setGravity(Gravity.CENTER);
        tvLabel1.setText(R.string.kRewardVideoNextVideo);
        labelsLayout2.addView(tvLabel1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));

        HWMAutoResizeTextView tvLabel2 = new HWMAutoResizeTextView(context);
        tvLabel2.setTextSize(14);
        tvLabel2.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvLabel2.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        tvLabel2.setGravity(Gravity.CENTER);
        tvLabel2.setText(R.string.kBonusIn);
        labelsLayout2.addView(tvLabel2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));

        RelativeLayout timeCounterLayout = new RelativeLayout(context);
        timeCounterLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        labelsLayout.addView(timeCounterLayout);

        LinearLayout timeCounterContainer = new LinearLayout(context);
        timeCounterContainer.setOrientation(HORIZONTAL);

        RelativeLayout.LayoutParams timeCounterContainerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        timeCounterContainerLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        timeCounterContainerLp.setMargins((int)(0*dp),(int)(2*dp),(int)(0*dp),(int)(2*dp));
        timeCounterLayout.addView(timeCounterContainer, timeCounterContainerLp);

        // Kept in a field because each countdown tick updates this view's text; the first value is
        // shown at once, before the first tick.
        timeLeftTextView = new HWMAutoResizeTextView(context);
        timeLeftTextView.setTextSize(14);
        timeLeftTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        timeLeftTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        timeLeftTextView.setGravity(Gravity.CENTER);
        timeLeftTextView.setText(getTimeLeftString());
        timeCounterContainer.addView(timeLeftTextView, new LinearLayout.LayoutParams(0 , ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

    }

    /**
     * Builds the active layout: the outer view and the inner container get different colours, and
     * the 5 dp bottom padding leaves a strip of the outer colour under the inner one as a raised
     * edge.
     */
    private void drawOrangeVideoView() {

        setRoundedBackground(this, R.color.HWMRandomReliefColor);

        // The press handler later moves this padding to the top so the content drops by 5 dp, and
        // moves it back on release or cancel.
        setPadding((int)(0*dp),(int)(0*dp),(int)(0*dp),(int)(5*dp));

        mainContainerLayout = new LinearLayout(context);
        mainContainerLayout.setOrientation(HORIZONTAL);
        mainContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        setRoundedBackground(mainContainerLayout, R.color.HWMRandomColor);
        this.addView(mainContainerLayout);

        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(VERTICAL);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.3f));
        mainContainerLayout.addView(iconLayout);

        ImageView iconFreeVideo = new ImageView(context);
        iconFreeVideo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iconFreeVideo.setPadding((int)(3*dp),(int)(3*dp),(int)(3*dp),(int)(3*dp));
        iconFreeVideo.setImageResource(R.drawable.hwmwandrewardvideo);
        iconLayout.addView(iconFreeVideo);

        LinearLayout labelsLayout = new LinearLayout(context);
        labelsLayout.setOrientation(VERTICAL);
        labelsLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.7f));
        mainContainerLayout.addView(labelsLayout);

        LinearLayout labelsLayout2 = new LinearLayout(context);
        labelsLayout2.setOrientation(VERTICAL);
        labelsLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        labelsLayout.addView(labelsLayout2);

        HWMAutoResizeTextView tvLabel1 = new HWMAutoResizeTextView(context);
        tvLabel1.setTextSize(14);
        tvLabel1.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvLabel1.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        tvLabel1.setGravity(Gravity.CENTER);
        tvLabel1.setText(R.string.kRewardVideoFreeCoins);
        labelsLayout2.addView(tvLabel1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // Whether real ads apply decides which source counts: the real rewarded-video flag when
        // ads are shown, otherwise whether the fake-ads manager holds a video.
        boolean userShouldSeeRealAds = HWMUserManager.getInstance().shouldDisplayAds();
        boolean videoLoaded = userShouldSeeRealAds && HWMRewardedVideoManager.getInstance().rewardVideoIsLoaded;
        boolean fakeVideoLoaded = !userShouldSeeRealAds && HWMFakeAdsManager.getInstance().hasFakeRewardedVideo();

        // With no video ready no touch listener is installed here, so the button only shows a
        // loading state until the next redraw.
        if (videoLoaded || fakeVideoLoaded) {
            initTouchListener();
        }
        else {
            RelativeLayout loadingVideoLayout = new RelativeLayout(context);
            loadingVideoLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
            labelsLayout.addView(loadingVideoLayout);

            TextView loadingText = new TextView(context);
            loadingText.setTextSize(14);
            loadingText.setTextColor(ContextCompat.getColor(context, R.color.white));
            loadingText.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            loadingText.setGravity(Gravity.CENTER);
            loadingText.setText("(" + context.getString(R.string.kLoading) + ")");
            loadingVideoLayout.addView(loadingText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Dims the whole inner container, including the label, to mark the button as not yet
            // usable.
            mainContainerLayout.setAlpha(0.4f);

        }

    }

    /**
     * Clears all children first because both layouts add views to this object, and it runs again
     * on every countdown end and every re-attach.
     */
    private void drawAccurateView() {
        removeAllViews();

        Date currentDate = new Date();
        long diff = 0;
        // A stored value of zero or less means no wait, so secondsLeft becomes 0 and the active
        // layout is drawn.
        long availabilityDate = HWMUserPreferences.getInstance().getLong("rewardVideoAvailabilityDate");
        if (availabilityDate > 0) {
            // Integer division truncates, so 1999 ms remaining gives 1 second, and anything under
            // 1000 ms gives 0 and shows the active layout.
            diff = (availabilityDate - currentDate.getTime())/1000;
            secondsLeft = diff;
        }
        else {
            secondsLeft = 0;
        }

        if (diff > 0) {
            isEnable = false;
            drawWaitingVideoView();
            runCountDown();
        }
        else {
            isEnable = true;
            drawOrangeVideoView();
            // Asks the host to load a real rewarded video when none is loaded; the fake-video case
            // is not checked here.
            if (!HWMRewardedVideoManager.getInstance().rewardVideoIsLoaded) {
                iHome.loadRewardedVideoAd();
            }
        }

    }

    private void runCountDown() {
        // The Handler posts to the looper of the thread that created this view, so each tick
        // touches the views on that thread.
        final Handler handler = countDownHandler;
        // Each tick shows the current secondsLeft and then decrements it, so with 3 seconds left
        // the ticks show 3, 2, 1 and the fourth tick redraws.
        countDownRunnable = new Runnable() {
            @Override
            public void run() {

                long diff = secondsLeft;

                if (diff <= 0) {
                    countDownRunnable = null;
                    // Redraws through drawAccurateView rather than switching directly, so the wall
                    // clock is read again and any drift in the one-second ticks is corrected.
                    drawAccurateView();
                }
                else {
                    timeLeftTextView.setText(getTimeLeftString());
                    secondsLeft--;
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick is delayed one second because the text view already shows the starting
        // value.
        handler.postDelayed(countDownRunnable, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilding instead of resuming the old runnable counts the time spent detached, since
        // drawAccurateView rereads the clock.
        if (countDownPaused) {
            countDownPaused = false;
            // Dropped before redrawing because the active branch of drawAccurateView does not
            // clear it, and a stale reference would make the next detach set the paused flag
            // again.
            countDownRunnable = null;
            drawAccurateView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a pending countdown is removed; in the active layout there is nothing to pause.
        if (countDownRunnable != null) {
            countDownHandler.removeCallbacks(countDownRunnable);
            countDownPaused = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Splits secondsLeft into zero-padded hours, minutes and seconds; 3725 seconds gives 3725 % 60
     * = 5, 3725 / 60 % 60 = 2, 3725 / 3600 % 60 = 1, so "01:02:05".
     */
    private String getTimeLeftString() {

        long diff = secondsLeft;

        int diffSeconds = (int) (diff % 60);
        int diffMinutes = (int) (diff / 60 % 60);
        int diffHours = (int) (diff / (60 * 60) % 60);

        String sSeconds = formatNumber(diffSeconds);
        String sMinutes = formatNumber(diffMinutes);
        String sHours = formatNumber(diffHours);

        return sHours + ":"
             + sMinutes + ":"
             + sSeconds;
    }

    /**
     * Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private String formatNumber(int n) {
        String s = String.valueOf(n);
        if (n < 10) {
            s = "0" + s;
        }
        return s;
    }

    public void setAction(HWMIAction iAction) {
        this.iAction = iAction;
    }

    /**
     * The press starts only on ACTION_DOWN while iAction is set and the button is enabled; the
     * listener returns true for every event so the later MOVE and UP events keep arriving.
     */
    private void initTouchListener() {

        this.setOnTouchListener(new OnTouchListener() {

            private Rect rect;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :

                        if (iAction != null && isEnable) {
                            HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                            // Records the view's bounds in parent coordinates; event coordinates
                            // are relative to the view, so the checks below add getLeft and getTop
                            // before testing containment.
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            setRoundedBackground(HWMRewardVideoButton.this, R.color.HWMMainColor);
                            setPadding((int)(0*dp),(int)(5*dp),(int)(0*dp),(int)(0*dp));
                            canHandleEvents = true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE :

                        // Sliding outside the recorded bounds ends the press for the rest of the
                        // gesture and restores the raised colour and bottom padding.
                        if (iAction != null && canHandleEvents) {

                            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                canHandleEvents = false;
                                setRoundedBackground(HWMRewardVideoButton.this, R.color.HWMRandomReliefColor);
                                setPadding((int)(0*dp),(int)(0*dp),(int)(0*dp),(int)(5*dp));
                            }

                        }

                        break;

                    case MotionEvent.ACTION_UP :

                        // A click needs the release inside the bounds, an enabled button and a
                        // press that was not cancelled by movement.
                        if (iAction != null && isEnable && canHandleEvents) {

                            if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                // Cleared before onClick so a second tap cannot fire again; only a
                                // later drawAccurateView enables the button again.
                                isEnable = false;
                                setRoundedBackground(HWMRewardVideoButton.this, R.color.HWMRandomReliefColor);
                                setPadding((int)(0*dp),(int)(0*dp),(int)(0*dp),(int)(5*dp));
                                iAction.onClick();
                            }

                        }

                        break;

                    case MotionEvent.ACTION_CANCEL :

                        // A cancelled gesture only restores the raised look and never calls
                        // onClick.
                        if (iAction != null && isEnable && canHandleEvents) {
                            canHandleEvents = false;
                            setRoundedBackground(HWMRewardVideoButton.this, R.color.HWMRandomReliefColor);
                            setPadding((int)(0*dp),(int)(0*dp),(int)(0*dp),(int)(5*dp));
                        }

                        break;

                }

                return true;
            }
        });
    }

    /**
     * Creates a new GradientDrawable for each call, so changing one view's colour never affects
     * another view that shares the same colour.
     */
    private void setRoundedBackground(LinearLayout layout, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(getContext(), color));
        // The radius is 20 raw pixels and is not scaled by dp like the other sizes.
        shape.setCornerRadius(20);

        layout.setBackground(shape);
    }

}
