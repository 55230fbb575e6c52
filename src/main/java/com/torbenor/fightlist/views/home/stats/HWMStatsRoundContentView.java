/*
 * Draws a round stats badge: a square area that grows to fill the space, with an optional
 * fixed-height title underneath. setImage replaces whatever is in the round area with a player
 * image, while setText adds a coloured disc with a white inner disc holding the text. setText does
 * not clear the area, so calling it after setImage layers the text disc above the image. Sizes are
 * scaled by the screen density obtained in the constructor.
 */
package com.torbenor.fightlist.views.home.stats;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.views.common.HWMPlayerImage;

public class HWMStatsRoundContentView extends LinearLayout {

    /**
     * Container for the round content; it is cleared by setImage and added to by setText.
     */
    private RelativeLayout roundProgressBarLayout;

    /**
     * Screen density factor, used to turn dp values into pixels.
     */
    private float dp;

    public HWMStatsRoundContentView(Context context, int titleId) {
        super(context);
        // Clearing the will-not-draw flag lets the framework run this layout's own drawing pass.
        setWillNotDraw(false);

        dp = HWMConstants.getDp(context);

        // Set layout parameters.
        setOrientation(LinearLayout.VERTICAL);

        //StatsRoundProgressBar View
        roundProgressBarLayout = new RelativeLayout(context);
        // Height 0 with weight 1 gives the round area all the height left over after the optional
        // 28dp title.
        LinearLayout.LayoutParams roundProgressBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        roundProgressBarLayout.setLayoutParams(roundProgressBarLayoutParams);
        addView(roundProgressBarLayout);

        //Title TextView if needed
        if (titleId != -1) {
            TextView titleView = new TextView(context);
            titleView.setText(titleId);
            titleView.setTextSize(14);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.black));
            titleView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Regular.otf"));
            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(28 * dp));
            titleView.setLayoutParams(titleViewParams);
            addView(titleView);
        }
    }

    /**
     * Clears the round area first, so repeated calls leave exactly one player image.
     */
    public void setImage(String urlString, int defaultImageResource){
        // Remove if any.
        roundProgressBarLayout.removeAllViews();

        // Add a player image:
        HWMPlayerImage playerImage = new HWMPlayerImage(getContext(), urlString, defaultImageResource, R.color.HWMMainColor, R.color.white);
        RelativeLayout.LayoutParams playerImageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        roundProgressBarLayout.addView(playerImage, playerImageParams);
    }

    /**
     * containerSize is in pixels and sets the outer disc's diameter. The disc is centred, so it
     * can be smaller than the area around it.
     */
    public void setText(String text, int containerSize){
        // Effect view.
        RelativeLayout effectView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams effectlViewParams = new RelativeLayout.LayoutParams(containerSize, containerSize);
        effectlViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        roundProgressBarLayout.addView(effectView, effectlViewParams);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.HWMMainColor));
        // A corner radius of half the size turns the square into a circle.
        gradientDrawable.setCornerRadius((float)(containerSize / 2.0));

        // Label.
        float ringInsetDp = 14;
        TextView textLabel = new TextView(getContext());
        textLabel.setTextSize(17);
        // A null text is shown as "0" instead of an empty disc.
        if (text == null) {
            text = "0";
        }
        textLabel.setText(text);
        // A negative left padding of 2dp shifts the centred text slightly to the left.
        textLabel.setPadding((int)(-2 * dp), 0, 0, 0);
        textLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        textLabel.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Medium.otf"));
        textLabel.setGravity(Gravity.CENTER);
        int labelContainerSize = containerSize - (int)(ringInsetDp * dp);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(labelContainerSize, labelContainerSize);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        effectView.addView(textLabel, labelParams);


        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(ContextCompat.getColor(getContext(), R.color.white));
        gradientDrawable2.setCornerRadius((float)(labelContainerSize / 2.0));

        // The backgrounds are set after both discs are laid out, because the inner radius depends
        // on labelContainerSize.
        effectView.setBackground(gradientDrawable);
        textLabel.setBackground(gradientDrawable2);
    }
}
