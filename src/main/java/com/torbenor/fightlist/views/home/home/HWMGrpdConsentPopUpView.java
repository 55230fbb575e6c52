/*
 * Builds in code a full-screen popup that asks for consent through on/off switches and a bottom
 * button, then animates itself away. The constructor's type picks the content: the privacy-policy
 * type loads a policy text asset and shows three switches, and the edit type shows only the third
 * switch, already checked. Shared fields (the switches, the swapped content panel, the WebView and
 * shouldClosePolicyDetails) let the click and toggle listeners decide whether the button is
 * enabled and what a press does. The view starts transparent with its card pushed below its place.
 * show() fades it in and slides the card up, and hideView() reverses this before calling back
 * through iGrpdConsentPopUpView.
 */
package com.torbenor.fightlist.views.home.home;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.utility.HWMUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HWMGrpdConsentPopUpView extends LinearLayout {

    private RelativeLayout mainRelativeLayout;
    /**
     * Holds, in order, the title, the swappable content at index 1, a separator and the button.
     */
    private LinearLayout mainContainerLayout;
    /**
     * Holds the switch rows and description; it is detached and later put back at index 1 of
     * mainContainerLayout while the policy text is shown.
     */
    private LinearLayout mainContaierSwitchContentLayout;
    /**
     * The rounded card that the show and hide animations move; the grey backdrop (this view) only
     * fades.
     */
    private LinearLayout outsideContainerLayout;
    /**
     * Created on the first tap of the first label and reused on later taps.
     */
    private WebView descriptionWebView;
    private TextView titleTextView;
    private Button playButton;
    /**
     * Pixels per dp, set first in initView because every size is scaled by it; for example at
     * density 2.0, 20 * dp gives 40 px.
     */
    private float dp;
    /**
     * True while the WebView replaces the switch panel, which turns the next button press into
     * "close details" instead of granting consent.
     */
    private boolean shouldClosePolicyDetails;

    /**
     * Filled by getSwitchContentLayout according to the label resource; in the edit type only
     * switch3 is ever assigned and switch1 and switch2 stay null.
     */
    private Switch switch1;
    private Switch switch2;
    private Switch switch3;

    public enum HWMGrpdConsentPopUpViewType {
        /**
         * Values 0 and 1 are stored in value.
         */
        kPrivacyPopUpTypePrivacyPolicy(0),
        kPrivacyPopUpTypeEdit(1);

        public int value;
        HWMGrpdConsentPopUpViewType(int value) { this.value = value; }
    }

    /**
     * Set once in the constructor before initView, because initContent and every listener branch
     * on it.
     */
    public HWMGrpdConsentPopUpViewType popupType;

    /**
     * Milliseconds, as both TranslateAnimation and ViewPropertyAnimator take durations in ms.
     */
    private static final int ANIMATION_TRANSLATION_DURATION = 400;
    private static final int ANIMATION_ALPHA_DURATION = 200;
    /**
     * Loaded only for the privacy-policy type; in the edit type it stays null, and the only row
     * that shows it (the first label) is never built.
     */
    private String policyText;

    public HWMGrpdConsentPopUpView(Context context, HWMGrpdConsentPopUpViewType popupType) {
        super(context);

        this.popupType = popupType;

        // The string resource gives the asset's base name, not the policy text itself.
        if (popupType == HWMGrpdConsentPopUpViewType.kPrivacyPopUpTypePrivacyPolicy) {
            policyText = readPolicyFile(context, context.getString(R.string.kGrpdPrivacyPolicyText));
        }

        // Starting transparent with the card moved offscreen by a zero-length animation keeps the
        // popup invisible until show() is called.
        initView();
        setAlpha(0f);
        preHideElements(false);
    }

    /**
     * Reads assets/strings/<policyName>.txt as UTF-8 line by line and adds '\n' after each line,
     * so "a\r\nb" comes back as "a\nb\n". On an IOException it prints the trace and returns
     * whatever was read, possibly an empty string.
     */
    private String readPolicyFile(Context context, String policyName)
    {
        StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open("strings/" + policyName + ".txt"),"UTF-8"));
            String str;

            while ((str=in.readLine()) != null) {
                buf.append(str);
                buf.append('\n');
            }

            in.close();

        }catch (IOException e){
            e.printStackTrace();
        }finally {
            // The finally block closes the reader whenever the asset was opened, including when
            // reading failed partway.
            if (in != null){
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buf.toString();
    }

    private void initView() {
        // Density must be read before initMainContainer and initContent, which size everything in
        // dp.
        dp = getResources().getDisplayMetrics().density;
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPadding((int)(0 * dp), (int)(0 * dp), (int)(0 * dp), (int)(0 * dp));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMTransparentBlack));

        // Returning true consumes every touch that reaches the backdrop, so taps outside the card
        // are not passed to views behind the popup.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        mainRelativeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams mainRelativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mainRelativeLayout, mainRelativeLayoutParams);

        // The order matters: initContent adds its views into mainContainerLayout, which
        // initMainContainer creates.
        initMainContainer();
        initContent();
    }

    /**
     * Stacks a 20dp spacer, the card and another 20dp spacer; the card's 5dp bottom padding leaves
     * a strip of its relief color visible under the inner panel, and both use rounded corners of
     * 10.
     */
    private void initMainContainer() {
        LinearLayout containerLayout = new LinearLayout(getContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setPadding((int)(10 * dp), (int)(0 * dp), (int)(10 * dp), (int)(0 * dp));
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(containerLayout, containerLayoutParams);

        LinearLayout blankLayout = new LinearLayout(getContext());
        LayoutParams blankLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(20 * dp));
        blankLayout.setLayoutParams(blankLayoutParams);
        containerLayout.addView(blankLayout);

        outsideContainerLayout = new LinearLayout(getContext());
        outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the card all height left after the two spacers, for example
        // 700dp - 40dp = 660dp.
        LayoutParams outsideContainerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        outsideContainerLayout.setLayoutParams(outsideContainerParams);
        outsideContainerLayout.setPadding((int)(0 * dp), (int)(0 * dp), (int)(0 * dp), (int)(5 * dp));
        containerLayout.addView(outsideContainerLayout);
        HWMUtility.setRoundedBackground(getContext(), outsideContainerLayout, R.color.HWMGameOveviewWaitButtonReliefBackgroundColor, 10);

        LinearLayout blankLayout2 = new LinearLayout(getContext());
        LayoutParams blankLayoutParams2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(20 * dp));
        blankLayout2.setLayoutParams(blankLayoutParams2);
        containerLayout.addView(blankLayout2);

        mainContainerLayout = new LinearLayout(getContext());
        mainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams mainContainerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        mainContainerLayout.setLayoutParams(mainContainerLayoutParams);
        outsideContainerLayout.addView(mainContainerLayout);
        HWMUtility.setRoundedBackground(getContext(), mainContainerLayout, R.color.HWMGameOveviewWaitButtonBackgroundColor, 10);
    }

    /**
     * Fills the inner panel with a 60dp title, a weighted switch panel, a 1dp separator and a 50dp
     * button.
     */
    private void initContent() {
        titleTextView = new TextView(getContext());
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        titleTextView.setGravity(android.view.Gravity.CENTER);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setText(R.string.kGrpdSettings);
        LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(60 * dp));
        mainContainerLayout.addView(titleTextView, titleTextViewParams);

        mainContaierSwitchContentLayout = new LinearLayout(getContext());
        mainContaierSwitchContentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        mainContainerLayout.addView(mainContaierSwitchContentLayout, mainContainerParams);

        // add GDPR switches
        if (popupType == HWMGrpdConsentPopUpViewType.kPrivacyPopUpTypePrivacyPolicy) {
            // In the privacy-policy type the first two rows are 50dp, unchecked and followed by a
            // separator.
            mainContaierSwitchContentLayout.addView(getSwitchContentLayout(R.string.kGrpdLabel1, true, false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * dp)));
            mainContaierSwitchContentLayout.addView(getSwitchContentLayout(R.string.kGrpdLabel2, true, false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * dp)));
        }
        // The third row is always added, 80dp tall and without a separator; it starts checked only
        // in the edit type.
        mainContaierSwitchContentLayout.addView(getSwitchContentLayout(R.string.kGrpdLabel3, false, popupType == HWMGrpdConsentPopUpViewType.kPrivacyPopUpTypeEdit), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(80 * dp)));

        // description text
        TextView descriptionTextView = new TextView(getContext());
        // Weight 1 plus ScrollingMovementMethod let the description fill the panel's leftover
        // height and scroll when the text is longer than that.
        descriptionTextView.setMaxLines(100);
        descriptionTextView.setVerticalScrollBarEnabled(true);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
        descriptionTextView.setGravity(android.view.Gravity.START);
        descriptionTextView.setText(R.string.kGrpdMainDescription);
        descriptionTextView.setPadding((int)(10 * dp), (int)(10 * dp), (int)(10 * dp), (int)(10 * dp));
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout.LayoutParams descriptionTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1.0f);
        mainContaierSwitchContentLayout.addView(descriptionTextView, descriptionTextViewParams);

        // add separator
        View separatorView = new View(getContext());
        LinearLayout.LayoutParams separatorViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1 * dp));
        separatorView.setLayoutParams(separatorViewParams);
        separatorView.setBackgroundColor(Color.parseColor("#a0a0a0"));
        mainContainerLayout.addView(separatorView);

        // play button
        playButton = new Button(getContext());
        playButton.setText(R.string.kGrpdPlay);
        playButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
        playButton.setTextSize(18);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupType == HWMGrpdConsentPopUpViewType.kPrivacyPopUpTypePrivacyPolicy) {
                    // Play btn click
                    if (shouldClosePolicyDetails) {
                        shouldClosePolicyDetails = false;

                        mainContainerLayout.removeView(descriptionWebView);
                        mainContainerLayout.addView(mainContaierSwitchContentLayout, 1);

                        titleTextView.setText(R.string.kGrpdSettings);
                        playButton.setText(R.string.kGrpdPlay);

                        enablePlayButton(switch1.isChecked() && switch2.isChecked() && switch3.isChecked());
                    }
                    else {
                        // Reached only when the button is enabled, which in this mode means all
                        // three switches are on.
                        if (iGrpdConsentPopUpView != null) {
                            iGrpdConsentPopUpView.grantGrpdConsent();
                        }

                        hideView();
                    }
                } else if (popupType == HWMGrpdConsentPopUpViewType.kPrivacyPopUpTypeEdit) {
                    // Close btn click
                    hideView();
                }
            }
        });

        // disabled by default, except in edit mode
        enablePlayButton(popupType == HWMGrpdConsentPopUpViewType.kPrivacyPopUpTypeEdit);

        // Added last, after the separator, so the button sits at the bottom of the card.
        LinearLayout.LayoutParams playButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * dp));
        mainContainerLayout.addView(playButton, playButtonParams);
    }

    /**
     * Changes the color together with the enabled state, so a disabled button reads grey and an
     * enabled one black; calls made before playButton exists do nothing.
     */
    private void enablePlayButton(boolean enable)
    {
        if (playButton != null) {
            playButton.setTextColor(ContextCompat.getColor(getContext(), enable ? R.color.black : R.color.gray));
            playButton.setEnabled(enable);
        }
    }

    // return switch layout for GRPD view
    private LinearLayout getSwitchContentLayout(int descriptionResource, boolean addSeparator, boolean isChecked)
    {
        // Returns a vertical block: a white row with the label (0.8 of the width) and a switch
        // (0.2), plus an optional 1dp separator below. As a side effect the switch is stored in
        // switch1, switch2 or switch3 by label resource; any other resource sets no field.
        LinearLayout layout = new LinearLayout(getContext());

        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout switchContainerLayout = new LinearLayout(getContext());
        switchContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        switchContainerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        switchContainerLayout.setPadding((int)(10 * dp), (int)(0 * dp), (int)(10 * dp), (int)(0 * dp));
        LinearLayout.LayoutParams switchContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        layout.addView(switchContainerLayout, switchContainerParams);

        TextView descriptionTextView = new TextView(getContext());
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        descriptionTextView.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
        descriptionTextView.setText(descriptionResource);
        LinearLayout.LayoutParams descriptionTextViewParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);
        switchContainerLayout.addView(descriptionTextView, descriptionTextViewParams);

        // Only the first label opens the policy details. A tap removes the switch panel, puts the
        // WebView in the same index 1 slot, turns the title and button into privacy-policy and
        // close, and enables the button so the details can always be closed.
        if (descriptionResource == R.string.kGrpdLabel1) {
            descriptionTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainContainerLayout.removeView(mainContaierSwitchContentLayout);

                    if (descriptionWebView == null) {
                        descriptionWebView = new WebView(getContext());
                        descriptionWebView.setVerticalScrollBarEnabled(false);
                        descriptionWebView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMGameOveviewWaitButtonBackgroundColor));

                        // policyText is loaded as HTML with no base URL, so its layout follows
                        // HTML rules rather than the line breaks added by readPolicyFile.
                        descriptionWebView.loadDataWithBaseURL(null, policyText, "text/html", "utf-8", null);
                        descriptionWebView.setPadding((int) (10 * dp), (int) (10 * dp), (int) (10 * dp), (int) (10 * dp));
                        descriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

                        descriptionWebView.getSettings().setDefaultFontSize(13);
                    }

                    // Index 1 is the slot the switch panel held, right after the title and before
                    // the separator and button.
                    mainContainerLayout.addView(descriptionWebView, 1);

                    titleTextView.setText(R.string.kGrpdPrivacyPolicy);
                    playButton.setText(R.string.kGrpdClose);

                    enablePlayButton(true);

                    shouldClosePolicyDetails = true;
                }
            });
        }

        Switch consentSwitch = new Switch(getContext());
        // The checked state is set before the listener is attached, so the initial value triggers
        // no consent callbacks.
        consentSwitch.setChecked(isChecked);

        switch(descriptionResource) {
            case R.string.kGrpdLabel1:
                switch1 = consentSwitch;
                break;
            case R.string.kGrpdLabel2:
                switch2 = consentSwitch;
                break;
            case R.string.kGrpdLabel3:
                switch3 = consentSwitch;
                break;

            default:
                break;
        }

        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Privacy-policy type: the button turns on only when all three switches are on;
                // for example 1 and 2 on with 3 off leaves it disabled.
                if (popupType == HWMGrpdConsentPopUpViewType.kPrivacyPopUpTypePrivacyPolicy) {
                    if ((switch1 != null) && (switch2 != null) && (switch3 != null)) {
                        enablePlayButton(switch1.isChecked() && switch2.isChecked() && switch3.isChecked());
                    }
                }
                else if ((popupType == HWMGrpdConsentPopUpViewType.kPrivacyPopUpTypeEdit)) {
                    // Edit type: each toggle of the third switch takes effect at once, granting or
                    // revoking consent for all SDKs, and the close button is enabled only while
                    // that switch is on.
                    if (switch3 != null) {
                        boolean isSwitchChecked = switch3.isChecked();
                        enablePlayButton(isSwitchChecked);

                        if (isSwitchChecked) {
                            iGrpdConsentPopUpView.grantAllSdkConsent();
                        }
                        else {
                            iGrpdConsentPopUpView.revokeAllSdkConsent();
                        }
                    }
                }

            }
        });
        switchContainerLayout.addView(consentSwitch, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));

        // Separators go only under the first two rows, between stacked switches.
        if (addSeparator) {
            View view = new View(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1 * dp)));
            view.setBackgroundColor(Color.parseColor("#d3d3d3"));
            layout.addView(view);
        }

        return layout;
    }

    // popup view interface
    public interface HWMIGrpdConsentPopUpView {
        /**
         * Called after the hide sequence's fade-out ends; the view does not detach itself, so that
         * is left to the implementer.
         */
        void onViewRemoved();
        /**
         * Called when the privacy-policy type's button is pressed with all switches on, just
         * before the popup hides.
         */
        void grantGrpdConsent();
        /**
         * Called on each toggle of the third switch in the edit type, depending on its new state.
         */
        void grantAllSdkConsent();
        void revokeAllSdkConsent();
    }

    // view events interface
    public HWMIGrpdConsentPopUpView iGrpdConsentPopUpView;

    // show view method
    public void show() {
        // Fades the whole popup from 0 to 1 in 200 ms, then slides the card up. setListener
        // replaces any earlier listener on this view's animator, which is why hideView's fade
        // installs its own and does not run showElements again.
        animate()
                .alpha(1f)
                .setDuration(ANIMATION_ALPHA_DURATION)
                .setListener(new Animator.AnimatorListener() {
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

    // animate view to be visible from bottom, to become visible
    private void showElements(Boolean withAnimation)
    {
        // A false flag gives a zero duration, so the card jumps straight to its end position.
        int duration = !withAnimation ? 0 : ANIMATION_TRANSLATION_DURATION;
        // RELATIVE_TO_SELF with 2.0 offsets by twice the card's own height; a 600px card starts
        // 1200px below its place and rises to 0.
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,                 // fromXDelta
                Animation.RELATIVE_TO_SELF, 0f,                 // toXDelta
                Animation.RELATIVE_TO_SELF, 2.0f,                  // fromYDelta
                Animation.RELATIVE_TO_SELF, 0f);                 // toYDelta
        animate.setDuration(duration);
        // fillAfter keeps the final transform after the animation ends, here the card at its
        // normal position.
        animate.setFillAfter(true);
        outsideContainerLayout.startAnimation(animate);
    }

    // prepare view to be shown from bottom
    private void preHideElements(Boolean withAnimation)
    {
        // Moves the card from its place to twice its height below; with fillAfter it stays
        // offscreen until showElements starts a new animation on it.
        int duration = !withAnimation ? 0 : ANIMATION_TRANSLATION_DURATION;
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,                 // fromXDelta
                Animation.RELATIVE_TO_SELF, 0f,                 // toXDelta
                Animation.RELATIVE_TO_SELF, 0f,                 // fromYDelta
                Animation.RELATIVE_TO_SELF, 2f);                // toYDelta
        animate.setDuration(duration);
        animate.setFillAfter(true);
        outsideContainerLayout.startAnimation(animate);
    }

    // hide view and remove it
    private void hideView()
    {
        // Slides the card down by the whole popup's height with the translationY property, then
        // fades the popup to 0 and calls onViewRemoved. This property animation is separate from
        // the TranslateAnimation left on the card by showElements.
        outsideContainerLayout.animate()
                .translationY(getHeight())
                .setDuration(ANIMATION_TRANSLATION_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Uses this view's own animator, not the card's, so the backdrop fades
                        // only after the card has left.
                        animate()
                                .alpha(0f)
                                .setDuration(ANIMATION_ALPHA_DURATION)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The callback is skipped when no listener is set, leaving
                                        // the transparent popup in place.
                                        if (iGrpdConsentPopUpView != null) {
                                            iGrpdConsentPopUpView.onViewRemoved();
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
}
