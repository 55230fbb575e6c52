/*
 * Displays a modal advert card over a dimmed backdrop, with a title, a description, an image and a
 * row of buttons. The constructor builds the card above the visible area and the overlay at alpha
 * 0. Callers fill it with the setters, may add extra buttons with setActionButton, and then call
 * show to fade in the backdrop and drop the card into place. The built-in D'accord button calls
 * hide, which reverses both animations and detaches the view from its parent when the fade ends.
 */
package com.torbenor.fightlist.views.common;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;

public class HWMAdvertisingView extends LinearLayout {

    private LinearLayout contentLayout;
    private TextView titleLabel;
    private TextView descriptionLabel;
    private ImageView imageView;
    private LinearLayout buttonsLinearLayout;
    /**
     * Card y positions for the two states. The card is shown at the 40dp top margin and hidden at
     * minus the height passed to the constructor, which puts it above the top edge.
     */
    private int showContentLayoutTopY;
    private int hiddentContentLayoutTopY;

    /**
     * height is used only to place the card off-screen while hidden; passing at least the card's
     * height keeps the card fully out of view.
     */
    public HWMAdvertisingView (Context context, int height) {
        super(context);
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));
        this.setAlpha(0);

        float dp = this.getResources().getDisplayMetrics().density;

        //ContentLayout
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = (int) (20*dp);
        int topMargin = (int) (40*dp);
        // The 40dp top margin also becomes showContentLayoutTopY and sets the heights of the title
        // and of the D'accord button below.
        layoutParams.setMargins(margin, topMargin, margin, topMargin);
        this.contentLayout.setLayoutParams(layoutParams);
        this.hiddentContentLayoutTopY = -height;
        this.showContentLayoutTopY = topMargin;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.HWMMainColor));
        drawable.setCornerRadius(10);
        this.contentLayout.setBackground(drawable);
        // Starts off-screen so that show has somewhere to slide the card from.
        this.contentLayout.setY(this.hiddentContentLayoutTopY);
        this.addView(this.contentLayout);

        //Title
        this.titleLabel = new TextView(this.getContext());
        this.titleLabel.setTextSize(18);
        this.titleLabel.setTypeface(null, Typeface.BOLD);
        this.titleLabel.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        int padding = (int) (8*dp);
        int verticalPadding = (int) (5*dp);
        this.titleLabel.setPadding(padding, verticalPadding, padding, verticalPadding);
        this.titleLabel.setGravity(Gravity.CENTER);
        this.contentLayout.addView(this.titleLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topMargin));

        //Description
        this.descriptionLabel = new TextView(this.getContext());
        this.descriptionLabel.setTextSize(14);
        this.descriptionLabel.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        padding = (int) (4*dp);
        this.descriptionLabel.setPadding(padding, verticalPadding, padding, verticalPadding);
        this.descriptionLabel.setGravity(Gravity.CENTER);
        this.contentLayout.addView(this.descriptionLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (120*dp)));

        //image layout
        LinearLayout imageLinearLayout = new LinearLayout(context);
        // Height 0 with weight 1 gives the image whatever space the title, description and button
        // row leave.
        imageLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f));
        imageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.contentLayout.addView(imageLinearLayout);

        //Image
        this.imageView = new ImageView(context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        margin = (int) (15*dp);
        verticalPadding = (int) (10*dp);
        layoutParams.setMargins(margin, verticalPadding, margin, verticalPadding);
        imageLinearLayout.addView(this.imageView, layoutParams);

        //Buttons Layout
        this.buttonsLinearLayout = new LinearLayout(context);
        this.buttonsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (60*dp)));
        this.buttonsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.buttonsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // At this point margin holds 15dp and padding holds 4dp from their reassignments above, so
        // the row gets 15dp side padding and 4dp vertical padding.
        this.buttonsLinearLayout.setPadding(margin, padding, margin, padding);
        this.contentLayout.addView(this.buttonsLinearLayout);

        //DAccord Button
        Button dAccordButton = new Button(context);
        // Disable Pressed sounds
        dAccordButton.setSoundEffectsEnabled(false);
        dAccordButton.setTextSize(16);
        dAccordButton.setText("D'accord");
        dAccordButton.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
        dAccordButton.setGravity(Gravity.CENTER);
        drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.white));
        drawable.setCornerRadius(10);
        dAccordButton.setBackground(drawable);
        dAccordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HWMAdvertisingView.this.hide();
            }
        });
        // Width 0 and weight 1 let this button share the row equally with any buttons that
        // setActionButton adds.
        this.buttonsLinearLayout.addView(dAccordButton, new LinearLayout.LayoutParams(
                0, topMargin, 1.0f));

        // Consumes every touch, so nothing beneath the overlay responds while it is up.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    //region Public

    public void setTitle (String title) {
        if (this.titleLabel != null) {
            this.titleLabel.setText(title);
        }
    }

    public void setDescription (String description) {
        if (this.descriptionLabel != null) {
            this.descriptionLabel.setText(description);
        }
    }

    public void setImage (int resId) {
        if (this.imageView != null) {
            this.imageView.setImageResource(resId);
        }
    }

    /**
     * Each call appends a 5dp spacer and a new button to the row, so two calls add two buttons;
     * all buttons take weight 1 and split the width equally. The new button runs iAction if one is
     * given and does not close the overlay itself.
     */
    public void setActionButton (String title, final HWMIAction iAction) {
        float dp = this.getResources().getDisplayMetrics().density;

        //margin layout between buttons
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(5*dp), (int) (40*dp)));
        if (this.buttonsLinearLayout != null) {
            this.buttonsLinearLayout.addView(linearLayout);
        }

        //Button
        Button actionButton = new Button(this.getContext());
        // Disable Pressed sounds
        actionButton.setSoundEffectsEnabled(false);
        actionButton.setTextSize(16);
        actionButton.setText(title);
        actionButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.HWMMainColor));
        actionButton.setGravity(Gravity.CENTER);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(this.getContext(), R.color.white));
        drawable.setCornerRadius(10);
        actionButton.setBackground(drawable);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iAction != null) {
                    iAction.onClick();
                }
            }
        });
        if (this.buttonsLinearLayout != null) {
            this.buttonsLinearLayout.addView(actionButton, new LinearLayout.LayoutParams(0,
                    (int) (40 * dp), 1.0f));
        }
    }

    /**
     * Fades the backdrop in over 300 ms while the card moves down to its shown y over 500 ms; both
     * animations start together.
     */
    public void show () {
        this.animate().alpha(1).setDuration(300).start();
        this.contentLayout.animate().y(this.showContentLayoutTopY).setDuration(500).start();
    }

    /**
     * The fade and the card's move back above the screen run together for 300 ms. The listener on
     * the fade then removes this view from its parent, if it still has one, so the caller need
     * not.
     */
    public void hide () {
        final HWMAdvertisingView advertisingView = this;
        this.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (advertisingView.getParent() != null) {
                    ((ViewGroup) advertisingView.getParent()).removeView(advertisingView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        this.contentLayout.animate().y(this.hiddentContentLayoutTopY).setDuration(300).start();
    }
    //endregion
}
