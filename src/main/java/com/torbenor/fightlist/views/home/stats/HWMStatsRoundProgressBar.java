/*
 * Shows an animated circular progress ring with a percentage label in its centre and an optional
 * title below. A full grey background ring and a coloured progress ring, both
 * HWMStatsRoundProgressBarProgressView instances, are stacked over the label in one
 * RelativeLayout. setProgress starts the coloured ring's animation. During the animation the ring
 * calls back through updateProgress on every step, which rewrites the label, so the text follows
 * the drawn arc.
 */
package com.torbenor.fightlist.views.home.stats;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;

public class HWMStatsRoundProgressBar extends LinearLayout implements HWMIStatsRoundProgressBar {

    /**
     * The animated ring; it gets this object as its callback, so updateProgress is called while it
     * animates.
     */
    private HWMStatsRoundProgressBarProgressView statsRoundProgressBarProgressView;
    /**
     * Starts at progress 1 from angle 0, so it always draws a complete ring, with no animation.
     */
    private HWMStatsRoundProgressBarProgressView statsRoundProgressBarBackgroundView;
    private TextView titleTextView;
    private TextView progressTextView;

    public HWMStatsRoundProgressBar(Context context, int titleId) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;

        // Set layout parameters.
        setOrientation(LinearLayout.VERTICAL);

        //StatsRoundProgressBar View
        RelativeLayout statsRoundProgressBarLayout = new RelativeLayout(context);
        // Height 0 with weight 1 lets the ring area fill all height above the optional 28dp title.
        LinearLayout.LayoutParams statsRoundProgressBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        statsRoundProgressBarLayout.setLayoutParams(statsRoundProgressBarLayoutParams);
        addView(statsRoundProgressBarLayout);

        //Text View
        RelativeLayout.LayoutParams statsRoundProgressBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        statsRoundProgressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressTextView = new TextView(context);
        progressTextView.setText("0%");
        progressTextView.setTextSize(16);
        progressTextView.setGravity(Gravity.CENTER);
        progressTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        progressTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Medium.otf"));
        statsRoundProgressBarLayout.addView(progressTextView, statsRoundProgressBarParams);

        //Background view
        statsRoundProgressBarBackgroundView = new HWMStatsRoundProgressBarProgressView(context, 0, 1, R.color.HWMCellRightArrowColor, this);
        statsRoundProgressBarLayout.addView(statsRoundProgressBarBackgroundView, statsRoundProgressBarParams);

        //Progression View, starting at the top of the circle
        statsRoundProgressBarProgressView = new HWMStatsRoundProgressBarProgressView(context, (float)(-Math.PI / 2), 0.0f, R.color.HWMSendAnswerBackgroundColor, this);
        statsRoundProgressBarLayout.addView(statsRoundProgressBarProgressView, statsRoundProgressBarParams);


        //Title TextView if needed
        if (titleId != -1) {
            titleTextView = new TextView(context);
            titleTextView.setText(titleId);
            titleTextView.setTextSize(14);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            titleTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Regular.otf"));
            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (dp * 28));
            titleTextView.setLayoutParams(titleViewParams);
            addView(titleTextView);
        }
    }

    /**
     * progress is a fraction from 0 to 1. The animation always restarts from 0 and counts the
     * label up with it.
     */
    public void setProgress(float progress){
        statsRoundProgressBarProgressView.startAnimation(progress);
    }

    @Override
    public void updateProgress(float progress) {
        // The fraction is truncated, not rounded: 0.4567 becomes (int)45.67 = 45, shown as "45%".
        progressTextView.setText((int)(progress * 100)+"%");
    }
}
