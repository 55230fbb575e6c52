/*
 * Builds a 60dp-high rounded list row that shows one of three states of a bonus, chosen from
 * stored preferences: a countdown while the stored availability time is still ahead, a highlighted
 * collectable state when the hasBonusToCollect flag is set, and otherwise a row of five gloves
 * filled up to the manager's count. drawAccurateView makes that choice. It clears the row, builds
 * the matching layout and reinstalls the touch listener. The constructor calls it first, and it
 * runs again when the countdown reaches zero and when the view is reattached after a cancelled
 * countdown. A Handler chain ticks the countdown text once a second and is cancelled on detach.
 * Touches are handled by hand: in the collectable state a press sinks the row and a release inside
 * its bounds fires the main action, while in the other states any release fires the helper action.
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
import com.torbenor.fightlist.managers.HWMAssiduityManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;

import java.util.Date;

public class HWMAssiduityBonusButton extends LinearLayout {

    /**
     * Preference key for the flag that selects the collectable state; drawAccurateView reads it on
     * every redraw.
     */
    private static final String HAS_BONUS_TO_COLLECT = "hasBonusToCollect";
    /**
     * Row height in dp, converted to pixels with the display density, so at density 2.0 the row is
     * 120 px tall.
     */
    private final int ASSIDUITY_BUTTON_HEIGHT = 60;
    private LinearLayout mainContainerLayout;
    private HWMAutoResizeTextView timeLeftTextView;
    /**
     * True while the current press is still valid. ACTION_DOWN sets it, and moving outside the
     * bounds or a cancel clears it, so a later release fires nothing.
     */
    private boolean canHandleEvents;
    private HWMIAction iAction;
    /**
     * Fired on release when the row is not in the collectable state, that is, in the waiting or
     * glove states.
     */
    private HWMIAction iHelperAction;
    private float dp;
    private Context context;
    private HWMIHome iHome;
    /**
     * True only in the collectable state; it gates the pressed look and the main action.
     */
    private boolean isEnable;
    /**
     * Seconds shown by the countdown. The constructor overwrites this starting value through
     * drawAccurateView before any tick runs.
     */
    private long secondsLeft = 30;
    /**
     * Kept so onDetachedFromWindow can drop pending ticks. It stays set after a countdown ends on
     * its own.
     */
    private Handler countDownHandler;
    /**
     * Set when a detach cancelled the handler, so the next attach rebuilds the row from the stored
     * time instead of resuming a stale counter.
     */
    private boolean countDownPaused;


    public HWMAssiduityBonusButton(Context context, HWMIHome aHome) {
        super(context);
        this.canHandleEvents = true;
        this.isEnable = false;
        this.context = context;
        this.iHome = aHome;
        this.initView();
    }

    private void initView() {

        this.dp = getResources().getDisplayMetrics().density;

        this.setOrientation(LinearLayout.VERTICAL);

        // AbsListView params because the row sits in a list; the width fills the parent and the
        // height is a fixed pixel count.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ASSIDUITY_BUTTON_HEIGHT * dp));
        this.setLayoutParams(params);

        this.drawAccurateView();

    }

    /**
     * Glove state: header text on top and five gloves below, splitting the height 40/60 through
     * zero heights with weights.
     */
    private void drawAssiduityNormalView() {
        this.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
        gradientDrawable.setCornerRadius(20);

        this.setBackground(gradientDrawable);

        LinearLayout topAssiduityLayout = new LinearLayout(this.context);
        topAssiduityLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams topAssiduityLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topAssiduityLayoutParams.weight = 0.4f;
        topAssiduityLayout.setLayoutParams(topAssiduityLayoutParams);
        this.addView(topAssiduityLayout);

        TextView assiduityBonusInfo = new TextView(this.context);
        assiduityBonusInfo.setTextSize(14);
        assiduityBonusInfo.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        assiduityBonusInfo.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
        assiduityBonusInfo.setGravity(Gravity.CENTER);
        assiduityBonusInfo.setText(R.string.kAssiduityBonusBonus);
        LayoutParams assiduityBonusInfoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topAssiduityLayout.addView(assiduityBonusInfo, assiduityBonusInfoParams);

        RelativeLayout glovesLayoutHolder = new RelativeLayout(this.context);
        LayoutParams glovesLayoutHolderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        glovesLayoutHolderParams.weight = 0.6f;
        glovesLayoutHolder.setLayoutParams(glovesLayoutHolderParams);
        this.addView(glovesLayoutHolder);

        LinearLayout glovesLayout = new LinearLayout(this.context);
        glovesLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams glovesLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glovesLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        glovesLayoutParams.setMargins((int) (20 * this.dp), (int) (0 * this.dp), (int) (20 * this.dp), (int) (0 * this.dp));
        glovesLayoutHolder.addView(glovesLayout, glovesLayoutParams);

        // The filled count is read from the shared manager at draw time, so a later change to it
        // shows only after the next redraw.
        int count = HWMAssiduityManager.getInstance().assiduityCount;

        this.addGloves(glovesLayout, count);

    }

    /**
     * Collectable state. The outer row gets the relief color and 5dp bottom padding, and the inner
     * container, weighted to fill the rest, gets the main color. A 5dp strip of relief color
     * therefore shows under it like a raised button, and the touch handler moves that padding to
     * the top to look pressed.
     */
    private void drawAssiduityOrangeView() {

        this.setOrientation(LinearLayout.VERTICAL);

        this.setRoundedBackground(this, R.color.HWMRandomReliefColor);
        this.setPadding((int) (0 * this.dp), (int) (0 * this.dp), (int) (0 * this.dp), (int) (5 * this.dp));


        this.mainContainerLayout = new LinearLayout(this.context);
        this.mainContainerLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams mainContainerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        mainContainerLayoutParams.weight = 1f;
        this.mainContainerLayout.setLayoutParams(mainContainerLayoutParams);

        this.setRoundedBackground(this.mainContainerLayout, R.color.HWMRandomColor);

        this.addView(mainContainerLayout);


        LinearLayout topAssiduityLayout = new LinearLayout(this.context);
        topAssiduityLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams topAssiduityLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topAssiduityLayoutParams.weight = 0.4f;
        topAssiduityLayout.setLayoutParams(topAssiduityLayoutParams);
        this.mainContainerLayout.addView(topAssiduityLayout);

        HWMAutoResizeTextView assiduityBonusInfo = new HWMAutoResizeTextView(this.context);
        assiduityBonusInfo.setTextSize(14);
        assiduityBonusInfo.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        assiduityBonusInfo.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
        assiduityBonusInfo.setGravity(Gravity.CENTER);
        assiduityBonusInfo.setText(R.string.kAssiduityBonusBonus);
        LayoutParams assiduityBonusInfoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topAssiduityLayout.addView(assiduityBonusInfo, assiduityBonusInfoParams);

        RelativeLayout glovesLayoutHolder = new RelativeLayout(this.context);
        LayoutParams glovesLayoutHolderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        glovesLayoutHolderParams.weight = 0.6f;
        glovesLayoutHolder.setLayoutParams(glovesLayoutHolderParams);
        this.mainContainerLayout.addView(glovesLayoutHolder);

        LinearLayout glovesLayout = new LinearLayout(this.context);
        glovesLayout.setOrientation(LinearLayout.HORIZONTAL);


        RelativeLayout.LayoutParams glovesLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glovesLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        glovesLayoutParams.setMargins((int) (20 * this.dp), (int) (0 * this.dp), (int) (20 * this.dp), (int) (0 * this.dp));

        glovesLayoutHolder.addView(glovesLayout, glovesLayoutParams);
        // All five gloves are filled in this state, whatever the manager's count.
        this.addGloves(glovesLayout, 5);

    }

    /**
     * Waiting state: a 30/70 horizontal split with a present icon on the left. The right column
     * holds two label lines over the countdown text, splitting its height 60/40.
     */
    private void drawAssiduityWaitingView() {

        this.setOrientation(LinearLayout.HORIZONTAL);

        this.setRoundedBackground(this, R.color.HWMMainDarkColor);


        LinearLayout leftAssiduityLayout = new LinearLayout(this.context);
        leftAssiduityLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams leftAssiduityLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        leftAssiduityLayoutParams.weight = 0.3f;
        leftAssiduityLayout.setLayoutParams(leftAssiduityLayoutParams);
        this.addView(leftAssiduityLayout);

        ImageView leftAssiduityImageView = new ImageView(this.context);
        LayoutParams leftAssiduityImageViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftAssiduityImageView.setLayoutParams(leftAssiduityImageViewParams);
        leftAssiduityImageView.setPadding((int) (7 * this.dp), (int) (7 * this.dp), (int) (7 * this.dp), (int) (7 * this.dp));
        leftAssiduityImageView.setImageResource(R.drawable.hwmassiduitybonuspresent);
        leftAssiduityLayout.addView(leftAssiduityImageView);


        LinearLayout rightAssiduityLayout = new LinearLayout(this.context);
        rightAssiduityLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rightAssiduityLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rightAssiduityLayoutParams.weight = 0.7f;
        rightAssiduityLayout.setLayoutParams(rightAssiduityLayoutParams);
        this.addView(rightAssiduityLayout);


        LinearLayout topRightLayout = new LinearLayout(this.context);
        topRightLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams topRightLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topRightLayoutParams.weight = 0.6f;
        topRightLayout.setLayoutParams(topRightLayoutParams);
        rightAssiduityLayout.addView(topRightLayout);

        HWMAutoResizeTextView nextBonusInfo = new HWMAutoResizeTextView(this.context);
        nextBonusInfo.setTextSize(14);
        nextBonusInfo.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        nextBonusInfo.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
        nextBonusInfo.setGravity(Gravity.CENTER);
        nextBonusInfo.setText(R.string.kAssiduityBonusNextBonus);
        LayoutParams nextBonusInfoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        nextBonusInfoParams.weight = 0.5f;
        topRightLayout.addView(nextBonusInfo, nextBonusInfoParams);

        HWMAutoResizeTextView bonusInInfo = new HWMAutoResizeTextView(this.context);
        bonusInInfo.setTextSize(14);
        bonusInInfo.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        bonusInInfo.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
        bonusInInfo.setGravity(Gravity.CENTER);
        bonusInInfo.setText(R.string.kBonusIn);
        LayoutParams bonusInInfoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        bonusInInfoParams.weight = 0.5f;
        topRightLayout.addView(bonusInInfo, bonusInInfoParams);


        RelativeLayout timeLeftLayoutHolder = new RelativeLayout(this.context);
        LayoutParams timeLeftLayoutHolderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        timeLeftLayoutHolderParams.weight = 0.4f;
        timeLeftLayoutHolder.setLayoutParams(timeLeftLayoutHolderParams);
        rightAssiduityLayout.addView(timeLeftLayoutHolder);

        LinearLayout timeLeftLayout = new LinearLayout(this.context);
        timeLeftLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams timeLeftLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        timeLeftLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        timeLeftLayoutParams.setMargins((int) (0 * this.dp), (int) (2 * this.dp), (int) (0 * this.dp), (int) (2 * this.dp));

        timeLeftLayoutHolder.addView(timeLeftLayout, timeLeftLayoutParams);

        // The only place the countdown view is assigned. runCountDown is called only after this
        // method, so the ticking runnable always has a view to update.
        this.timeLeftTextView = new HWMAutoResizeTextView(this.context);
        this.timeLeftTextView.setTextSize(14);
        this.timeLeftTextView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.timeLeftTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
        this.timeLeftTextView.setGravity(Gravity.CENTER);
        // Shows the starting value at once; the first tick comes one second later.
        this.timeLeftTextView.setText(this.getTimeLeftString());
        LayoutParams timeLeftTextViewParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        timeLeftTextViewParams.weight = 1.0f;
        timeLeftLayout.addView(this.timeLeftTextView, timeLeftTextViewParams);


    }

    /**
     * Always adds five equally weighted gloves, filled for indices below realCount. A count of 3
     * gives three full and two empty, 0 or less gives all empty, and 5 or more gives all full.
     */
    private void addGloves(LinearLayout glovesLayout, int realCount) {
        for (int i = 0; i < 5; i++) {
            ImageView glove = new ImageView(this.context);
            LayoutParams gloveLP = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            gloveLP.weight = 1;
            glove.setLayoutParams(gloveLP);
            glove.setPadding((int) (0 * this.dp), (int) (2 * this.dp), (int) (2 * this.dp), (int) (4 * this.dp));

            if (i < realCount)
                glove.setImageResource(R.drawable.hwmfullglove);
            else
                glove.setImageResource(R.drawable.hwmemptyglove);

            glovesLayout.addView(glove);
        }
    }

    /**
     * Clearing first matters because this runs again on the same row after a countdown ends or
     * after reattach. Without it the new layout would be added after the old children.
     */
    private void drawAccurateView() {
        this.removeAllViews();

        Date date = new Date();
        boolean hasBonusToCollect = HWMUserPreferences.getInstance().getBoolean(HAS_BONUS_TO_COLLECT);

        long secondsTillAvailable = 0;
        long bonusAvailabilityDate = HWMUserPreferences.getInstance().getLong("bonusAvailabilityDate");
        if (bonusAvailabilityDate > 0) {
            // Remaining milliseconds are divided by 1000 with truncation toward zero. A time
            // 90,500 ms ahead gives 90 seconds, 999 ms ahead gives 0 and so does not count as
            // waiting, and a past time gives a negative value.
            secondsTillAvailable = bonusAvailabilityDate - date.getTime();
            secondsTillAvailable = secondsTillAvailable / 1000;
            this.secondsLeft = secondsTillAvailable;
        } else {
            this.secondsLeft = 0;
        }

        // The wait takes priority over the collectable flag, so the bonus is offered only once the
        // stored time has passed.
        if (secondsTillAvailable > 0) {
            this.isEnable = false;
            this.drawAssiduityWaitingView();
            this.runCountDown();
        } else if (hasBonusToCollect) {
            this.isEnable = true;
            this.drawAssiduityOrangeView();
        } else {
            this.isEnable = false;
            this.drawAssiduityNormalView();
        }

        // Installed after every redraw. Each call replaces the previous listener, and the new one
        // starts without a press rect.
        this.initTouchListener();

    }

    /**
     * Splits secondsLeft into hours, minutes and seconds, each padded to two digits. For example
     * 3,725 gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05", and 90 gives "00:01:30".
     */
    private String getTimeLeftString() {
        int seconds = (int) (this.secondsLeft % 60);

        long minutesLong = this.secondsLeft / 60;
        int minutes = (int) (minutesLong % 60);

        long hoursLong = this.secondsLeft / 3600;
        int hours = (int) (hoursLong % 60);

        return this.formatNumber(hours) + ":" + this.formatNumber(minutes) + ":" + this.formatNumber(seconds);
    }

    /**
     * Adds a leading zero below ten, so 7 becomes "07" and 42 stays "42".
     */
    private String formatNumber(int number) {
        if (number < 10) {
            return "0" + number;
        }
        else {
            return String.valueOf(number);
        }
    }

    /**
     * Ticks once a second on a Handler bound to the calling thread's looper. Each tick shows the
     * current value and then decrements it. Starting from 3, ticks one to three show 3, 2 and 1,
     * and the fourth tick finds 0 and redraws from preferences.
     */
    private void runCountDown() {

        Handler handler = new Handler();
        // Stored so the chain can be cancelled on detach; the runnable itself reposts through the
        // local handler.
        this.countDownHandler = handler;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // At zero the chain stops by not reposting, and the row redraws the state chosen
                // from stored preferences.
                if (HWMAssiduityBonusButton.this.secondsLeft <= 0) {
                    HWMAssiduityBonusButton.this.drawAccurateView();
                    return;
                }

                HWMAssiduityBonusButton.this.timeLeftTextView.setText(HWMAssiduityBonusButton.this.getTimeLeftString());

                HWMAssiduityBonusButton.this.secondsLeft--;

                // Reposting itself keeps one pending tick per chain until zero is reached or the
                // handler is cleared.
                handler.postDelayed(this, 1000);
            }

        }, 1000);

    }

    /**
     * Rebuilds only when a detach interrupted a countdown. The redraw recomputes the remaining
     * time from the stored timestamp, so time spent detached is counted.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.countDownPaused) {
            this.countDownPaused = false;
            this.drawAccurateView();
        }
    }

    /**
     * Drops all pending ticks so the runnable stops while the row is off screen. Because
     * countDownHandler is not cleared when a countdown finishes normally, a later detach still
     * marks the row for a redraw.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.countDownHandler != null) {
            this.countDownHandler.removeCallbacksAndMessages(null);
            this.countDownHandler = null;
            this.countDownPaused = true;
        }
    }

    public void setAction(HWMIAction action) {
        this.iAction = action;
    }

    public void setHelperAction(HWMIAction action) {
        this.iHelperAction = action;
    }

    private void initTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (HWMAssiduityBonusButton.this.isEnable && HWMAssiduityBonusButton.this.iAction != null) {
                            HWMSoundManager.playSound(HWMAssiduityBonusButton.this.context, HWMSoundType.kSoundTypeMenuSelection);
                            // Bounds in parent coordinates. Later events add the view's left and
                            // top to the local touch point so both are compared in the same space.
                            this.rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                            // Pressed look: the background switches to the main color and the 5dp
                            // padding moves from bottom to top, shifting the content down.
                            HWMAssiduityBonusButton.this.setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMMainColor);

                            HWMAssiduityBonusButton.this.setPadding((int) (0 * HWMAssiduityBonusButton.this.dp), (int) (5 * HWMAssiduityBonusButton.this.dp), (int) (0 * HWMAssiduityBonusButton.this.dp), (int) (0 * HWMAssiduityBonusButton.this.dp));

                            HWMAssiduityBonusButton.this.canHandleEvents = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Fires only if the press was not invalidated by leaving the bounds or by
                        // a cancel. The rect comes from ACTION_DOWN, which checks the same
                        // isEnable and iAction conditions.
                        if (HWMAssiduityBonusButton.this.isEnable && HWMAssiduityBonusButton.this.iAction != null && HWMAssiduityBonusButton.this.canHandleEvents) {
                            if (this.rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                // Restores the raised look before firing the action.
                                HWMAssiduityBonusButton.this.setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMRandomReliefColor);

                                HWMAssiduityBonusButton.this.setPadding((int) (0 * HWMAssiduityBonusButton.this.dp), (int) (0 * HWMAssiduityBonusButton.this.dp), (int) (0 * HWMAssiduityBonusButton.this.dp), (int) (5 * HWMAssiduityBonusButton.this.dp));

                                HWMAssiduityBonusButton.this.iAction.onClick();
                            }
                        }
                        else if (!HWMAssiduityBonusButton.this.isEnable && HWMAssiduityBonusButton.this.iHelperAction != null) {
                            // Outside the collectable state, any release runs the helper action
                            // with no bounds check.
                            HWMAssiduityBonusButton.this.iHelperAction.onClick();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (HWMAssiduityBonusButton.this.isEnable && HWMAssiduityBonusButton.this.iAction != null && HWMAssiduityBonusButton.this.canHandleEvents) {
                            // Leaving the bounds restores the raised look and invalidates the
                            // press, so a release afterwards fires nothing, even back inside.
                            if (!this.rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                HWMAssiduityBonusButton.this.setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMRandomReliefColor);

                                HWMAssiduityBonusButton.this.setPadding((int) (0 * HWMAssiduityBonusButton.this.dp), (int) (0 * HWMAssiduityBonusButton.this.dp), (int) (0 * HWMAssiduityBonusButton.this.dp), (int) (5 * HWMAssiduityBonusButton.this.dp));

                                HWMAssiduityBonusButton.this.canHandleEvents = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel, such as a parent intercepting the gesture to scroll, resets
                        // the look and drops the press.
                        if (HWMAssiduityBonusButton.this.isEnable && HWMAssiduityBonusButton.this.iAction != null && HWMAssiduityBonusButton.this.canHandleEvents) {
                            HWMAssiduityBonusButton.this.setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMRandomReliefColor);

                            HWMAssiduityBonusButton.this.setPadding((int) (0 * HWMAssiduityBonusButton.this.dp), (int) (0 * HWMAssiduityBonusButton.this.dp), (int) (0 * HWMAssiduityBonusButton.this.dp), (int) (5 * HWMAssiduityBonusButton.this.dp));

                            HWMAssiduityBonusButton.this.canHandleEvents = false;
                        }
                        break;
                }
                // Consuming every event keeps the row as the gesture target, so MOVE and UP events
                // keep arriving after DOWN.
                return true;

            }
        });

    }

    /**
     * Replaces the background with a new rounded rectangle of the given color resource. The radius
     * of 20 is in pixels, not dp.
     */
    private void setRoundedBackground(LinearLayout linearLayout, int res) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(this.getContext(), res));
        gradientDrawable.setCornerRadius(20);
        linearLayout.setBackground(gradientDrawable);
    }

}
