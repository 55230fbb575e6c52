/*
 * Draws a rounded pill with a number centered in it, an icon on the right that reaches 10dp past
 * the edge, and a small green plus badge on the bottom-right corner. Clipping of children is
 * turned off so the parts past the edge are drawn. updateValue sets the number, updateImage sets
 * the icon, and getImageLocationOnScreen reports where the icon sits on screen.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

public class HWMProfileCoinsView extends RelativeLayout {
    private HWMAutoResizeTextView titleTextView;
    private ImageView imageView;
    private float dp;

    private Context context;

    public HWMProfileCoinsView(Context context) {
        super(context);
        this.context = context;
        // Density factor for turning the dp sizes below into pixels.
        dp = HWMConstants.getDp(context);
        initView();
    }

    private void initView(){
        setClipChildren(false);
        // Corner radius of 30dp in pixels, which rounds the ends into a pill shape.
        HWMUtility.setRoundedBackground(context, this, R.color.HWMMainColor, dp * 30);

        titleTextView = new HWMAutoResizeTextView(context);
        // Single line that shrinks from 14 down to 12 when the number doesn't fit.
        titleTextView.setMaxLines(1);
        titleTextView.setMinTextSize(12);
        titleTextView.setSingleLine();
        titleTextView.setTextSize(14);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(HWMUtility.getCenterRelativeLayoutParams(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(titleTextView);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A 30dp square icon; the -10dp right margin moves 10dp of it beyond the pill's right
        // edge.
        LayoutParams layoutParams = new LayoutParams((int)(30 * dp), (int)(30 * dp));
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = (int)(-10 * dp);
        addView(imageView, layoutParams);

        RelativeLayout plusRelativeLayout = new RelativeLayout(getContext());
        // A 7dp radius on a 14dp square makes a white circle; the 12dp green circle centered
        // inside leaves a 1dp white ring, since (14 - 12) / 2 = 1.
        HWMUtility.setRoundedBackground(getContext(), plusRelativeLayout, R.color.white, (int)(7 * dp));
        layoutParams = new LayoutParams((int)(14 * dp), (int)(14 * dp));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Moves the badge 5dp below and 10dp to the right of the pill's bottom-right corner, under
        // the overhanging icon.
        layoutParams.bottomMargin = (int)(-5 * dp);
        layoutParams.rightMargin = (int)(-10 * dp);
        addView(plusRelativeLayout, layoutParams);

        TextView plusTextView = new TextView(getContext());
        plusTextView.setSoundEffectsEnabled(false);
        // The string is a glyph drawn by the icon font typeface set below.
        plusTextView.setText(R.string.fa_plus);
        plusTextView.setTextSize(8);
        plusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        HWMUtility.setRoundedBackground(getContext(), plusTextView, R.color.HWMLightGreenColor, (int)(6 * dp));
        plusTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
        plusTextView.setGravity(Gravity.CENTER);
        layoutParams = new LayoutParams((int)(12 * dp), (int)(12 * dp));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        plusRelativeLayout.addView(plusTextView, layoutParams);
    }

    public void updateValue(int value) {
        if (titleTextView != null) {
            // Shown as a plain decimal with no grouping, e.g. 1500 shows as "1500".
            titleTextView.setText(String.valueOf(value));
        }
    }

    public void updateImage(int resImage) {
        // No null check is needed because initView always creates imageView.
        imageView.setImageResource(resImage);
    }

    public void getImageLocationOnScreen(int[] locations) {
        if (imageView != null) {
            // Fills the caller's array with the icon's x and y on screen, and leaves it unchanged
            // when there is no icon.
            imageView.getLocationOnScreen(locations);
        }
    }
}
