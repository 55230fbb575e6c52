/*
 * Builds a full-screen translucent overlay holding a rounded card that offers a rewarded video,
 * worded for either a bonus answer or extra time depending on the type passed in. The constructor
 * builds the whole view tree and leaves it invisible: alpha 0 and the card scaled to zero. show()
 * then fades the overlay in and scales the card up. hideView(true) scales the card down, fades the
 * overlay out, and then asks the HWMIPlaySet callback to remove the popup. The close and watch
 * buttons also delegate to that callback, and each does nothing when it is null.
 */
package com.torbenor.fightlist.views.gameOverview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMExtraJokerPopUpViewType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIPlaySet;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMReliefButton;

public class HWMExtraTimePopUpView extends LinearLayout {

    //General
    private HWMIPlaySet iPlaySet;
    private Context context;
    /**
     * Display density, set first in initView; every dp size below is multiplied by it, e.g. at
     * density 2.0 the 240 dp card becomes 480 px.
     */
    private float dp;
    /**
     * Only kTypeExtraJokerPopUpViewTypeBonusAnswer selects the bonus-answer title and description;
     * any other value, null included, gets the extra-time strings.
     */
    private HWMExtraJokerPopUpViewType extraJokerPopUpViewType;

    //Views
    private LinearLayout titleLayout;
    private HWMReliefButton watchButton;
    private LinearLayout mainContainerLayout;
    /**
     * Outer card layer; it is the view that show and hideView scale about its centre.
     */
    private LinearLayout mainContainerReliefLayout;
    private HWMAutoResizeTextView titleTextView;
    private ImageView videoImageView;
    private HWMAutoResizeTextView descriptionTextView;


    /**
     * The callback and type are stored before initView because initView reads both to pick strings
     * and wire the clicks.
     */
    public HWMExtraTimePopUpView(Context context, HWMIPlaySet iPlaySet, HWMExtraJokerPopUpViewType extraJokerPopUpViewType) {
        super(context);
        this.context = context;
        this.iPlaySet = iPlaySet;
        this.extraJokerPopUpViewType = extraJokerPopUpViewType;
        this.initView();
    }

    /**
     * Adds a zero-height spacer whose height is managed by the window insets manager
     */
    private void addTopBarCutout(){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        LinearLayout linearLayout = new LinearLayout(getContext());
        this.addView(linearLayout, layoutParams);
        HWMWindowInsetsManager.getInstance().registerTopView(linearLayout);
    }

    /**
     * initialize the main view elements
     */
    private void initView(){

        this.dp = getResources().getDisplayMetrics().density;
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding of 30 dp at the sides and 50 dp at the top insets the card; with no bottom
        // padding, the card's fixed height decides how far down it reaches.
        this.setPadding((int) (30 * this.dp), (int) (50 * this.dp), (int) (30 * this.dp), (int) (0 * this.dp));
        this.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMTransparentBlack));
        // The spacer is added before the card, so any height it is given pushes the card further
        // down.
        this.addTopBarCutout();

        /**
         * Create the main container
         */

        this.mainContainerReliefLayout = new LinearLayout(this.getContext());
        this.mainContainerReliefLayout.setOrientation(LinearLayout.VERTICAL);
        // The fixed 240 dp height is what the weighted rows inside mainContainerLayout share.
        this.mainContainerReliefLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (240 * this.dp)));
        // Only the bottom is padded, so this darker layer shows as a 5 dp strip under the inner
        // container's own rounded background.
        this.mainContainerReliefLayout.setPadding((int) (0 * this.dp), (int) (0 * this.dp), (int) (0 * this.dp), (int) (5 * this.dp));
        HWMUtility.setRoundedBackground(this.context, this.mainContainerReliefLayout, R.color.HWMMainDarkColor, 20);
        this.addView(this.mainContainerReliefLayout);

        this.mainContainerLayout = new LinearLayout(this.getContext());
        this.mainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        this.mainContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        HWMUtility.setRoundedBackground(this.context, this.mainContainerLayout, R.color.HWMMainColor, 20);

        this.mainContainerReliefLayout.addView(this.mainContainerLayout);

        /**
         * Title
         */

        this.titleLayout = new LinearLayout(this.getContext());
        this.titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Row weights in mainContainerLayout are title 0.2, description 0.2, image 0.4 and buttons
        // 0.2, each with height 0, so they split the space left after margins. With 235 dp inside
        // the padding and two 10 dp bottom margins, 215 dp remain: 43 dp for the title and 86 dp
        // for the image.
        this.titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.2f));
        this.mainContainerLayout.addView(this.titleLayout);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMMainDarkColor));
        float cornerRadius = 20f;
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded, to match the card's top edge.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        this.titleLayout.setBackground(drawable);

        // This empty 0.2-weight spacer balances the 0.2-weight close button on the right, keeping
        // the 0.8-weight title centred.
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
        this.titleLayout.addView(linearLayout);

        this.titleTextView = new HWMAutoResizeTextView(this.context);
        this.titleTextView.setTextSize(22);
        this.titleTextView.setMaxLines(1);
        this.titleTextView.setSingleLine();
        this.titleTextView.setMinTextSize(10);
        this.titleTextView.setTextColor(Color.WHITE);
        this.titleTextView.setTypeface(HWMFontManager.getTypeface(this.context,"fonts/BrandonText-Bold.otf"));
        this.titleTextView.setGravity(Gravity.CENTER);
        this.titleTextView.setText(this.context.getString(this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer ? R.string.kNeedBonusAnswer : R.string.kNeedExtraTime));
        this.titleTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f));
        this.titleLayout.addView(this.titleTextView);

        TextView closeButton = new TextView(this.getContext());
        closeButton.setSoundEffectsEnabled(false);
        // The string resource is a glyph rendered by the FontAwesome typeface set below, not
        // readable text.
        closeButton.setText(R.string.fa_times);
        closeButton.setTextSize(20);
        closeButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        closeButton.setTypeface(HWMFontManager.getTypeface(this.getContext(),"fonts/fontawesome-webfont.ttf"));
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close removes the popup through the callback directly, without running
                // hideView's scale-out.
                if (iPlaySet != null){
                    iPlaySet.removeExtraJokerPopUpView();
                }
            }
        });
        closeButton.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
        this.titleLayout.addView(closeButton);

        this.descriptionTextView = new HWMAutoResizeTextView(this.context);
        this.descriptionTextView.setTextSize(22);
        this.descriptionTextView.setMaxLines(2);
        this.descriptionTextView.setMinTextSize(10);
        this.descriptionTextView.setTextColor(Color.WHITE);
        this.descriptionTextView.setTypeface(HWMFontManager.getTypeface(this.context,"fonts/BrandonText-Regular.otf"));
        this.descriptionTextView.setGravity(Gravity.CENTER);
        this.descriptionTextView.setText(this.context.getString( this.extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer ? R.string.kNeedBonusAnswerDescription : R.string.kNeedExtraTimeDescription));
        LinearLayout.LayoutParams descriptionTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.2f);
        // The 10 dp side margins keep the two-line description off the card's rounded edges.
        descriptionTextViewParams.setMargins((int) (10 * this.dp),0,(int) (10 * this.dp),0);
        this.descriptionTextView.setLayoutParams(descriptionTextViewParams);
        this.mainContainerLayout.addView(this.descriptionTextView);

        this.videoImageView = new ImageView(context);
        this.videoImageView.setPadding((int) (0 * this.dp),(int) (0 * this.dp),(int) (0 * this.dp),(int) (-15 * this.dp));
        this.videoImageView.setImageResource(R.drawable.hwmrewardviewvideo);
        LinearLayout.LayoutParams videoImageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f);
        videoImageViewParams.setMargins(0,0,0, (int)(10 * this.dp));
        this.videoImageView.setLayoutParams(videoImageViewParams);
        this.mainContainerLayout.addView(this.videoImageView);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.2f);
        buttonLayoutParams.setMargins((int)(10* this.dp),0, (int) (10 * this.dp), (int)(10 * this.dp));
        buttonLayout.setLayoutParams(buttonLayoutParams);
        this.mainContainerLayout.addView(buttonLayout);

        this.watchButton = new HWMReliefButton(context);
        this.watchButton.setTitle(R.string.kWatch, R.color.white);
        this.watchButton.setMainColor(R.color.HWMRandomColor);
        this.watchButton.setReliefColor(R.color.HWMRandomReliefColor);
        // Watch only requests the rewarded video; the popup stays on screen until the callback
        // removes it.
        this.watchButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {

                if (iPlaySet != null){
                    iPlaySet.showRewardedVideo();
                }
            }
        });

        buttonLayout.addView(this.watchButton);

        // Both steps are needed for a clean start. hideView(false) snaps the card to zero scale
        // with a 0 ms animation and skips removal, so show() can grow it from nothing.
        this.setAlpha(0);
        this.hideView(false);
    }

    /**
     * Animate popUpView in
     */
    public void show(){

        // The overlay fades to full opacity over 100 ms. Only when that fade ends does the card
        // scale from 0 to 1 about its centre over 200 ms, and fillAfter keeps it at full size.
        this.animate().alpha(1).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //This method will be called when the animation begins.
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //This method will be called when the animation is executed a second time or greater.
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //This method will be called when the animation is interrupted.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //This method will be called when the animation ends.

                ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scale.setDuration(200);
                scale.setFillAfter( true );
                mainContainerReliefLayout.startAnimation(scale);
            }
        });
    }

    /**Animate popUpView out
     *
     * @param animated whether to animate and remove the view once hidden
     */
    public void hideView(final boolean animated){

        // A 0 ms duration makes the scale-down instant, as used during setup; 200 ms animates it.
        long duration =  animated ? 200 : 0;
        ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(duration);
        scale.setFillAfter( true );
        // The scale and the 100 ms fade start together, so on an animated hide the fade finishes
        // first. Removal is tied to the fade's end, not the scale's.
        this.mainContainerReliefLayout.startAnimation(scale);

        this.animate().alpha(0).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //This method will be called when the animation begins.
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //This method will be called when the animation is executed a second time or greater.
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //This method will be called when the animation is interrupted.
            }

            // Android's Animator also calls onAnimationEnd after a cancel, so an interrupted fade
            // still reaches the removal below.
            @Override
            public void onAnimationEnd(Animator animation) {
                //This method will be called when the animation ends.

                if (iPlaySet != null && animated) {
                    iPlaySet.removeExtraJokerPopUpView();
                }
            }
        });
    }
}
