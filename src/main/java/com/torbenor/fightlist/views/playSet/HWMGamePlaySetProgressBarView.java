/*
 * Builds a horizontal countdown strip: a speed-up button on the left and a rounded progress bar
 * filling the rest, with the remaining seconds drawn at its right end. The caller sets the full
 * duration with setStartTime and then reports each tick through setTimeLeft. Each tick shrinks the
 * bar by raising the right margin of its two stacked layers in proportion to the time used.
 * Tapping the button disables it and forwards the request to the HWMIPlaySet given at
 * construction; the caller re-enables it through enableSpeedUpButton.
 */
package com.torbenor.fightlist.views.playSet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIPlaySet;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.views.common.HWMReliefButton;

public class HWMGamePlaySetProgressBarView extends LinearLayout {

    /**
     * Pixels per density-independent pixel, read once in the constructor; each size below is a dp
     * count multiplied by it.
     */
    private float dp;
    private HWMReliefButton speedUpButton;
    private RelativeLayout progressBarReliefLayout;
    private RelativeLayout progressBarMainLayout;
    private TextView timeLeftTextView;
    /**
     * Full pixel width of the bar, cached on the first update; -1 means it has not been measured
     * yet.
     */
    private double progressBarWidth = -1;
    /**
     * Full duration, in the same units as setTimeLeft; while it stays 0 the bar is drawn empty.
     */
    private int startTime;
    private HWMIPlaySet iPlaySet;

    public HWMGamePlaySetProgressBarView(Context context, HWMIPlaySet iPlaySet) {
        super(context);

        this.iPlaySet = iPlaySet;
        dp = HWMConstants.getDp(getContext());

        initView();
    }

    // Layout

    private void initView() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));

        initSpeedUpButton();
        initProgressBar();
    }

    private void initSpeedUpButton() {
        speedUpButton = new HWMReliefButton(getContext());
        speedUpButton.setIconWithoutTitle(R.string.fa_chevron_left,
                                          20,
                                          -(int) (dp * 2));
        speedUpButton.setMainColor(R.color.HWMGamePlaySpeedUpButtonBackgroundColor);
        speedUpButton.setReliefColor(R.color.HWMGamePlaySpeedUpButtonReliefBackgroundColor);
        speedUpButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Disabled before the callback so repeated taps cannot request the speed-up more
                // than once; only enableSpeedUpButton turns it back on.
                speedUpButton.setDisabled(true);
                if (iPlaySet != null) iPlaySet.onSpeedUpTime();
            }
        });

        LayoutParams params = new LayoutParams((int) (40 * dp), LayoutParams.MATCH_PARENT);
        params.setMargins((int) (10 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
        addView(speedUpButton, params);
    }

    public void disableSpeedUpButton() {
        if (speedUpButton != null)
            speedUpButton.setDisabled(true);
    }

    public void enableSpeedUpButton() {
        if (speedUpButton != null)
            speedUpButton.setEnabled();
    }

    private void initProgressBar() {
        RelativeLayout progressBarLayout = new RelativeLayout(getContext());
        // Zero width with weight 1 lets the bar take all the width the button leaves over.
        LayoutParams params = new LayoutParams(0,
                                               LayoutParams.MATCH_PARENT,
                                               1.0f);
        params.setMargins((int) (5 * dp), (int) (5 * dp), (int) (10 * dp), (int) (5 * dp));
        addView(progressBarLayout, params);

        progressBarReliefLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                     RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        progressBarLayout.addView(progressBarReliefLayout, relativeParams);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(getContext(), R.color.HWMGamePlayProgressBarBorderColor));
        shape.setCornerRadius(20);
        progressBarReliefLayout.setBackground(shape);

        progressBarMainLayout = new RelativeLayout(getContext());
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                         RelativeLayout.LayoutParams.MATCH_PARENT);
        // The 5dp bottom margin leaves the lower strip of the relief layer showing beneath the
        // image, giving the bar its raised edge; both layers later get the same right margin so
        // that edge follows the bar.
        relativeParams.setMargins(0, 0, 0, (int) (5 * dp));
        progressBarLayout.addView(progressBarMainLayout, relativeParams);

        RoundedImageView imageView = new RoundedImageView(getContext());
        imageView.setCornerRadius(20);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.hwmmatchtimeprogressbar);

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                         RelativeLayout.LayoutParams.MATCH_PARENT);
        progressBarMainLayout.addView(imageView, relativeParams);

        timeLeftTextView = new TextView(getContext());
        timeLeftTextView.setText("1");
        timeLeftTextView.setTextSize(28);
        timeLeftTextView.setGravity(Gravity.CENTER);
        timeLeftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        timeLeftTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Medium.otf"));
        timeLeftTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                                          LayoutParams.MATCH_PARENT));

        // These parameters replace the ones set just above: inside the RelativeLayout the label is
        // 40dp wide and pinned to the right.
        relativeParams = new RelativeLayout.LayoutParams((int) (40 * dp), RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        timeLeftTextView.setLayoutParams(relativeParams);
        // Index 0 makes the label the first child, so it is drawn before, and therefore under, the
        // two bar layers.
        progressBarLayout.addView(timeLeftTextView, 0);
    }

    // Updates

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTimeLeft(double timeLeft) {
        // Posted to the view's message queue so that the margin and text changes run on the UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                // The width is read only once, before any margin is set, because later margins
                // shrink the layout and getWidth would then return the shortened width.
                if (progressBarWidth == -1) {
                    progressBarWidth = progressBarMainLayout.getWidth();
                }

                // Stays 0, an empty bar, when either value is zero or negative, which also keeps
                // the division away from a zero start time.
                double remainingFraction = 0;
                if (startTime > 0 && timeLeft > 0)
                    remainingFraction = timeLeft / (double) (startTime);

                // Example: width 300, start 60 and time left 15 give a fraction of 0.25 and a
                // margin of 225, leaving 75 pixels of bar.
                double newMargin = progressBarWidth * (1 - remainingFraction);

                setRightMargin(progressBarMainLayout, (int) newMargin);
                setRightMargin(progressBarReliefLayout, (int) newMargin);

                // The cast truncates, so 14.7 shows as 14.
                timeLeftTextView.setText(String.valueOf((int) timeLeft));
            }
        });
    }

    private void setRightMargin(RelativeLayout layout, int margin) {
        // Requires the layout to sit directly inside a RelativeLayout, as both bar layers do, or
        // the cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.rightMargin = margin;
        layout.setLayoutParams(params);
    }

    private void setRightMargin(FrameLayout layout, int margin) {
        // Works the same as the overload above; the FrameLayout passed in must likewise carry
        // RelativeLayout parameters.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.rightMargin = margin;
        layout.setLayoutParams(params);
    }
}
