/*
 * Shows a full-screen dimmed overlay that asks the user to rate the app, then walks them through a
 * short feedback flow. Each draw method empties the shared root layout and builds one screen
 * inside it, pointing outsideContainerLayout at that screen's rounded panel; the show and hide
 * animations move this panel. A press on one of the first three stars leads to a list of complaint
 * options. Choosing one saves an AppRating Parse object and then shows a thank-you screen. The
 * fourth and fifth stars lead to a screen whose button asks the host, through HWMIHome, to open
 * the store page. The constructor builds the star screen with the overlay transparent and the
 * panel pushed down, so show() must be called afterwards; closing slides the panel down, fades the
 * overlay out and asks the host to remove it.
 */
package com.torbenor.fightlist.views.home.settings;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.parse.ParseObject;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMRewardViewType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMReliefButton;

import java.util.ArrayList;

/**
 * Only the (Context, HWMIHome) constructor exists, so the view cannot be inflated from XML; the
 * annotation silences the lint warning about the missing standard constructors.
 */
@SuppressLint("ViewConstructor")
public class HWMAppRatingView extends LinearLayout {

    /**
     * Screen density used to turn dp values into pixels; it is set in initView before the first
     * screen is built, because addStars and addRow read this field.
     */
    private float dp;
    /**
     * The five star images of the star screen currently shown, in left-to-right order; the touch
     * listener finds the pressed star's index here and recolours the stars by index.
     */
    private ArrayList<ImageView> starsArray = new ArrayList<>();
    /**
     * Root container that every draw method empties and refills, so only one screen exists at a
     * time.
     */
    private RelativeLayout mainRelativeLayout;
    private LinearLayout mainMainContainerLayout;
    /**
     * Rounded panel of the current screen; the show, pre-hide and hide animations act on whichever
     * panel the last draw method created.
     */
    private LinearLayout outsideContainerLayout;

    /**
     * Host callbacks used to hide the soft keyboard, remove this overlay and open the store page.
     */
    private HWMIHome iHome;
    private Context context;
    /**
     * Free-text field of the free-text feedback screen; it is only set once drawOtherView has run,
     * and it is read when the "Else" issue is saved.
     */
    private EditText editText;

    private HWMRewardViewType rewardViewType;
    /**
     * Shared by all star listeners: set on ACTION_DOWN and cleared once the finger leaves the
     * pressed star, so dragging off a star cancels the press until the next press.
     */
    private boolean canHandleEvents = true;

    /**
     * Milliseconds for the overlay fade in show() and at the end of hideView().
     */
    private static final int ANIMATION_ALPHA_DURATION = 200;
    /**
     * Milliseconds for the panel slide in showElements, preHideElements and hideView.
     */
    private static final int ANIMATION_TRANSLATION_DURATION = 400;


    public HWMAppRatingView(Context context, HWMIHome iHome) {
        super(context);

        // The context is stored before initView runs, because every screen builds its views with
        // this field.
        this.context = context;
        this.iHome = iHome;

        initView();
    }

    private void initView() {
        dp = getResources().getDisplayMetrics().density;

        setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
        setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));

        // Consumes every touch that reaches the overlay itself, so taps on the dimmed area never
        // pass through to the views underneath.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Main RelativeLayout
        mainRelativeLayout = new RelativeLayout(context);

        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(mainRelativeLayout, relativeLayoutParams);

        // Builds the first screen hidden, with alpha 0 and the panel pushed down; show() reveals
        // it.
        drawStarView(true);


    }




    /**
     * Builds the first screen: a close button, a title and a row of five grey stars inside a panel
     * that takes the middle 40% of the height. With shouldAnimate true, the overlay is made
     * invisible and the panel is moved off its place, so show() can animate both in. With false,
     * the screen appears at once; this is how the questions screen's close button returns here.
     */
    private void drawStarView(Boolean shouldAnimate) {
        // Drops the previous screen's views before this one is built.
        mainRelativeLayout.removeAllViews();

        // Local copy of the density; it holds the same value as the field.
        float dp = this.getResources().getDisplayMetrics().density;

        // A new holder and a new panel are created on every redraw, and the fields point at the
        // newest ones.
        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams mainMainContainerRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, mainMainContainerRelativeLayoutParams);

        //Inside mainMainContainerLayout

            LinearLayout containerLayout = new LinearLayout(context);
            containerLayout.setOrientation(LinearLayout.VERTICAL);
            // Height 0 with weight 1 makes this column take all the height of its vertical parent.
            LinearLayout.LayoutParams containerVerticalLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            containerLayout.setLayoutParams(containerVerticalLayoutParams);
            containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));

            mainMainContainerLayout.addView(containerLayout);

                LinearLayout topSpacingHorizontalLayout = new LinearLayout(context);
                // Weights 0.3, 0.4 and 0.3 split the column's height, so the panel gets 40% and
                // sits centred; for example, a 1000 px column gives 300, 400 and 300 px.
                topSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
                containerLayout.addView(topSpacingHorizontalLayout);

                outsideContainerLayout = new LinearLayout(context);
                outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
                outsideContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
                // The 5 dp bottom padding leaves a band of the outer dark background visible below
                // the inner layer, which fills the rest.
                outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
                containerLayout.addView(outsideContainerLayout);

                HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 20.0f);

                LinearLayout bottomSpacingHorizontalLayout = new LinearLayout(context);
                bottomSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
                containerLayout.addView(bottomSpacingHorizontalLayout);



            //Inside outsideContainerLayout

                LinearLayout bottomContainerHorizontalLayout = new LinearLayout(context);
                bottomContainerHorizontalLayout.setOrientation(LinearLayout.VERTICAL);
                bottomContainerHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                outsideContainerLayout.addView(bottomContainerHorizontalLayout);

                HWMUtility.setRoundedBackground(context, bottomContainerHorizontalLayout, R.color.HWMMainColor, 20.0f);

                // Keeps 10 dp free below the last row inside the inner layer.
                bottomContainerHorizontalLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (10 * dp));

                LinearLayout topBarLayout = new LinearLayout(context);
                topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The top bar, title and star row take 0.2, 0.4 and 0.4 of the inner layer's
                // height.
                topBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.2f));
                bottomContainerHorizontalLayout.addView(topBarLayout);

                //Inside topBarLayout

                    LinearLayout emptyLayout = new LinearLayout(context);
                    // This empty spacer takes 85% of the bar's width, which pushes the close
                    // button into the right-hand 15%.
                    emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.85f));
                    topBarLayout.addView(emptyLayout);

                    Button closeButton = new Button(context);
                    // The system click sound is off; the app plays its own sound through
                    // HWMSoundManager on click.
                    closeButton.setSoundEffectsEnabled(false);

                    Typeface fontClosePopup = HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
                    closeButton.setTypeface(fontClosePopup);

                    closeButton.setTextColor(Color.WHITE);
                    closeButton.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
                    closeButton.setTextSize(30);
                    closeButton.setBackgroundColor(Color.TRANSPARENT);
                    // The string is shown as a glyph of the icon font set just above.
                    closeButton.setText(R.string.fa_times);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Disabling the button means a second tap cannot start hideView again
                            // while the exit animation runs.
                            closeButton.setEnabled(false);
                            HWMSoundManager.playSound(HWMAppRatingView.this.context, HWMSoundType.kSoundTypeMenuSelection);
                            HWMAppRatingView.this.hideView();


                        }
                    });
                    LinearLayout.LayoutParams closeLinearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.15f);
                    topBarLayout.addView(closeButton, closeLinearLayoutParams);

                HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
                titleTextView.setTextSize(28);
                titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setText(R.string.kAppRatingTitle1);
                titleTextView.setPadding((int) (20 * dp), 0, (int) (20 * dp), 0);
                bottomContainerHorizontalLayout.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));

                LinearLayout starLinearLayout = new LinearLayout(context);
                starLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f);
                // The 50 dp side margins narrow the row that the five equal-width stars share.
                linearLayoutParams.setMargins((int) (50 * dp), 0, (int) (50 * dp), 0);
                bottomContainerHorizontalLayout.addView(starLinearLayout, linearLayoutParams);

                // Starts with no star highlighted.
                addStars(starLinearLayout, 0);


        if (shouldAnimate) {
            // Makes the overlay transparent; show() fades it back to 1.
            this.setAlpha(0.0f);
            // A zero-duration slide that leaves the panel drawn two panel heights below its place
            // until showElements runs.
            preHideElements(false);

        }

    }

    /**
     * Builds the complaint screen reached from the first three stars: a taller panel (the middle
     * 60%) with a close button, a title and four option rows. Its close button goes back to the
     * star screen instead of closing the overlay.
     */
    private void drawQuestionsView() {
        mainRelativeLayout.removeAllViews();

        float dp = this.getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams mainMainContainerRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, mainMainContainerRelativeLayoutParams);

        //Inside mainMainContainerLayout

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerVerticalLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        containerLayout.setLayoutParams(containerVerticalLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
        mainMainContainerLayout.addView(containerLayout);


            //Inside containerLayout
        LinearLayout topSpacingHorizontalLayout = new LinearLayout(context);
        // Weights 0.2, 0.6 and 0.2 give the panel 60% of the height.
        topSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.2f));
        containerLayout.addView(topSpacingHorizontalLayout);

        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        outsideContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);

        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 20.0f);

            LinearLayout bottomSpacingHorizontalLayout = new LinearLayout(context);
            bottomSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.2f));
            containerLayout.addView(bottomSpacingHorizontalLayout);

            //Inside outsideContainerLayout

            LinearLayout bottomContainerHorizontalLayout = new LinearLayout(context);
            bottomContainerHorizontalLayout.setOrientation(LinearLayout.VERTICAL);
            bottomContainerHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            outsideContainerLayout.addView(bottomContainerHorizontalLayout);

            HWMUtility.setRoundedBackground(context, bottomContainerHorizontalLayout, R.color.HWMMainColor, 20.0f);

            bottomContainerHorizontalLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (10 * dp));

            LinearLayout topBarLayout = new LinearLayout(context);
            topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The top bar, title and four rows weigh 0.1 + 0.15 + 4 × 0.15 = 0.85 in all, so each
            // share is its weight divided by 0.85; each row gets about 17.6% of the inner height.
            topBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.1f));
            bottomContainerHorizontalLayout.addView(topBarLayout);

            //Inside topBarLayout

            LinearLayout emptyLayout = new LinearLayout(context);
            emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.85f));
            topBarLayout.addView(emptyLayout);

            Button closeButton = new Button(context);
            closeButton.setSoundEffectsEnabled(false);

            Typeface fontClosePopup = HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
            closeButton.setTypeface(fontClosePopup);

            closeButton.setTextColor(Color.WHITE);
            closeButton.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
            closeButton.setTextSize(30);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setText(R.string.fa_times);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closeButton.setEnabled(false);
                    HWMSoundManager.playSound(HWMAppRatingView.this.context, HWMSoundType.kSoundTypeMenuSelection);
                    // Redraws the star screen without the fade and slide, so it appears at once
                    // with all stars grey again.
                    HWMAppRatingView.this.drawStarView(false);


                }
            });
            LinearLayout.LayoutParams closeLinearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.15f);
            topBarLayout.addView(closeButton, closeLinearLayoutParams);

            HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
            titleTextView.setTextSize(28);
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(R.string.kAppRatingTitle2);
            titleTextView.setPadding((int) (20 * dp), 0, (int) (20 * dp), 0);
            bottomContainerHorizontalLayout.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.15f));


            // Rows are added in this order; each click handler tells them apart by the resource id
            // passed here.
            addRow(bottomContainerHorizontalLayout,R.string.kAppRatingOption1);
            addRow(bottomContainerHorizontalLayout,R.string.kAppRatingOption2);
            addRow(bottomContainerHorizontalLayout,R.string.kAppRatingOption3);
            addRow(bottomContainerHorizontalLayout,R.string.kAppRatingOption4);



    }

    /**
     * Builds the final screen shown after feedback is sent: a panel 40% of the height tall with a
     * close button and a title, and no further navigation.
     */
    private void drawThankYouView() {
        mainRelativeLayout.removeAllViews();

        float dp = this.getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams mainMainContainerRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, mainMainContainerRelativeLayoutParams);

        //Inside mainMainContainerLayout

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerVerticalLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        containerLayout.setLayoutParams(containerVerticalLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));

        mainMainContainerLayout.addView(containerLayout);

        LinearLayout topSpacingHorizontalLayout = new LinearLayout(context);
        topSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
        containerLayout.addView(topSpacingHorizontalLayout);

        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        outsideContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);

        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 20.0f);

        LinearLayout bottomSpacingHorizontalLayout = new LinearLayout(context);
        bottomSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
        containerLayout.addView(bottomSpacingHorizontalLayout);



        //Inside outsideContainerLayout

        LinearLayout bottomContainerHorizontalLayout = new LinearLayout(context);
        bottomContainerHorizontalLayout.setOrientation(LinearLayout.VERTICAL);
        bottomContainerHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        outsideContainerLayout.addView(bottomContainerHorizontalLayout);

        HWMUtility.setRoundedBackground(context, bottomContainerHorizontalLayout, R.color.HWMMainColor, 20.0f);

        bottomContainerHorizontalLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (10 * dp));

        LinearLayout topBarLayout = new LinearLayout(context);
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The top bar, title and spacer weigh 0.2, 0.7 and 0.1 of the inner layer.
        topBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.2f));
        bottomContainerHorizontalLayout.addView(topBarLayout);

        //Inside topBarLayout

        LinearLayout emptyLayout = new LinearLayout(context);
        emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.85f));
        topBarLayout.addView(emptyLayout);

        Button closeButton = new Button(context);
        closeButton.setSoundEffectsEnabled(false);

        Typeface fontClosePopup = HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
        closeButton.setTypeface(fontClosePopup);

        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
        closeButton.setTextSize(30);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText(R.string.fa_times);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeButton.setEnabled(false);
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                // Closing here ends the flow; hideView slides the panel out and removes the
                // overlay.
                hideView();


            }
        });
        LinearLayout.LayoutParams closeLinearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.15f);
        topBarLayout.addView(closeButton, closeLinearLayoutParams);

        HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
        titleTextView.setTextSize(28);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(R.string.kAppRatingTitle3);
        titleTextView.setPadding((int) (20 * dp), 0, (int) (20 * dp), 0);
        bottomContainerHorizontalLayout.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f));

        //Bottom spacing
            LinearLayout bottomSpacerLayout = new LinearLayout(context);
            bottomSpacerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.1f));
            bottomContainerHorizontalLayout.addView(bottomSpacerLayout);

    }

    /**
     * Builds the free-text feedback screen reached from the fourth option row. It has a panel
     * filling 90% of the height, a top bar and title of fixed size, a white rounded text box and a
     * send button.
     */
    private void drawOtherView() {
        mainRelativeLayout.removeAllViews();

        float dp = this.getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams mainMainContainerRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, mainMainContainerRelativeLayoutParams);

        //Inside mainMainContainerLayout

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerVerticalLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        containerLayout.setLayoutParams(containerVerticalLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
        mainMainContainerLayout.addView(containerLayout);


        //Inside containerLayout
        LinearLayout topSpacingHorizontalLayout = new LinearLayout(context);
        // Weights 0.05, 0.9 and 0.05 leave only thin margins above and below the panel.
        topSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.05f));
        containerLayout.addView(topSpacingHorizontalLayout);

        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        outsideContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.9f));
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);

        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 20.0f);

        LinearLayout bottomSpacingHorizontalLayout = new LinearLayout(context);
        bottomSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.05f));
        containerLayout.addView(bottomSpacingHorizontalLayout);


        //Inside outsideContainerLayout

        LinearLayout bottomContainerHorizontalLayout = new LinearLayout(context);
        bottomContainerHorizontalLayout.setOrientation(LinearLayout.VERTICAL);
        bottomContainerHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        outsideContainerLayout.addView(bottomContainerHorizontalLayout);

        HWMUtility.setRoundedBackground(context, bottomContainerHorizontalLayout, R.color.HWMMainColor, 20.0f);

        // Unlike most other screens, the inner layer gets 20 dp side padding, which frames the
        // text box.
        bottomContainerHorizontalLayout.setPadding((int) (20 * dp), (int) (0 * dp), (int) (20 * dp), (int) (10 * dp));

        LinearLayout topBarLayout = new LinearLayout(context);
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A fixed 40 dp height instead of a weight, so the bar keeps its size while the weighted
        // views share the spare space.
        topBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp)));
        bottomContainerHorizontalLayout.addView(topBarLayout);

        //Inside topBarLayout

        LinearLayout emptyLayout = new LinearLayout(context);
        emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.85f));
        topBarLayout.addView(emptyLayout);

        Button closeButton = new Button(context);
        closeButton.setSoundEffectsEnabled(false);

        Typeface fontClosePopup = HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
        closeButton.setTypeface(fontClosePopup);

        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding((int) (0 * dp), (int) (0 * dp), (int) (-20 * dp), (int) (0 * dp));
        closeButton.setTextSize(30);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText(R.string.fa_times);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides any keyboard the text box opened, then returns to the option list. The
                // typed text is not kept, because the next visit to this screen creates a new
                // EditText.
                HWMSoundManager.playSound(HWMAppRatingView.this.context, HWMSoundType.kSoundTypeMenuSelection);
                iHome.hideSoftKeyboard();

                HWMAppRatingView.this.drawQuestionsView();

            }
        });
        LinearLayout.LayoutParams closeLinearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.15f);
        topBarLayout.addView(closeButton, closeLinearLayoutParams);

        HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
        titleTextView.setTextSize(28);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(R.string.kAppRatingTitle4);
        // A fixed 40 dp height; the title takes no weight on this screen.
        bottomContainerHorizontalLayout.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp)));

        LinearLayout descriptionHeaderLayout = new LinearLayout(context);
        // Thin spacers (0.05 each) separate the text box (0.6) from the title and from the send
        // button. These three weights, 0.7 in all, share whatever height the fixed 40 + 40 + 50 dp
        // views and the padding leave.
        descriptionHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.05f));
        bottomContainerHorizontalLayout.addView(descriptionHeaderLayout);

        //Description EditText container
        LinearLayout descriptionContainerLayout = new LinearLayout(context);
        descriptionContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
        descriptionContainerLayout.setPadding((int) (20 * dp), (int) (5 * dp), (int) (20 * dp), (int) (5 * dp));
        HWMUtility.setRoundedBackground(context, descriptionContainerLayout, R.color.white, 20.0f);
        bottomContainerHorizontalLayout.addView(descriptionContainerLayout);


        // Stored in the field so saveAppRatingWithIssue can read its text when the feedback is
        // sent.
        editText = new EditText(context);
        editText.setHint(R.string.kAppRatingOtherPlaceholder);
        // Text starts at the top of the box instead of being centred vertically.
        editText.setGravity(Gravity.TOP);
        editText.setBackgroundColor(Color.TRANSPARENT);

        descriptionContainerLayout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout sendHeaderLayout = new LinearLayout(context);
        sendHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.05f));
        bottomContainerHorizontalLayout.addView(sendHeaderLayout);

        HWMReliefButton sendReliefButton = new HWMReliefButton(context);
        sendReliefButton.setTitle(R.string.kSend, R.color.white);
        sendReliefButton.setMainColor(R.color.HWMSendButtonColor);
        sendReliefButton.setReliefColor(R.color.HWMSendButtonReliefColor);
        sendReliefButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                iHome.hideSoftKeyboard();
                // Saves with the "Else" issue, which adds the typed description, before switching
                // to the thank-you screen. The save runs in the background, and the screen change
                // does not wait for it.
                saveAppRatingWithIssue("Else");
                drawThankYouView();

            }
        });
        bottomContainerHorizontalLayout.addView(sendReliefButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * dp)));


    }

    /**
     * Builds the screen reached from the fourth and fifth stars: a title and a single button that
     * hands off to the store.
     */
    private void drawRateOnPlayStoreView() {
        mainRelativeLayout.removeAllViews();

        float dp = this.getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams mainMainContainerRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, mainMainContainerRelativeLayoutParams);

        //Inside mainMainContainerLayout

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerVerticalLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        containerLayout.setLayoutParams(containerVerticalLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));

        mainMainContainerLayout.addView(containerLayout);

        LinearLayout topSpacingHorizontalLayout = new LinearLayout(context);
        topSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
        containerLayout.addView(topSpacingHorizontalLayout);

        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        outsideContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);

        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 20.0f);

        LinearLayout bottomSpacingHorizontalLayout = new LinearLayout(context);
        bottomSpacingHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.3f));
        containerLayout.addView(bottomSpacingHorizontalLayout);



        //Inside outsideContainerLayout

        LinearLayout bottomContainerHorizontalLayout = new LinearLayout(context);
        bottomContainerHorizontalLayout.setOrientation(LinearLayout.VERTICAL);
        bottomContainerHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        outsideContainerLayout.addView(bottomContainerHorizontalLayout);

        HWMUtility.setRoundedBackground(context, bottomContainerHorizontalLayout, R.color.HWMMainColor, 20.0f);

        bottomContainerHorizontalLayout.setPadding((int) (20 * dp), (int) (0 * dp), (int) (20 * dp), (int) (10 * dp));

        HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
        titleTextView.setTextSize(28);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(R.string.kAppRatingTitle5);

        // The title (0.7) and the gap (0.05) share the height left after the fixed 50 dp button
        // and the padding.
        bottomContainerHorizontalLayout.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f));

        //Bottom Button

        LinearLayout gapHorizontalLayout = new LinearLayout(context);
        gapHorizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.05f));
        bottomContainerHorizontalLayout.addView(gapHorizontalLayout);


        HWMReliefButton rateReliefButton = new HWMReliefButton(context);
        rateReliefButton.setTitle(R.string.kAppRatingRate, R.color.white);
        rateReliefButton.setMainColor(R.color.HWMSendButtonColor);
        rateReliefButton.setReliefColor(R.color.HWMSendButtonReliefColor);
        rateReliefButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {

                // Asks the host to remove this overlay at once, without the exit animation, then
                // to open the store page.
                iHome.removeAppRatingView();
                iHome.openPlayStore();
            }
        });
        bottomContainerHorizontalLayout.addView(rateReliefButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * dp)));


    }

    /**
     * Fills parent with five equal-width star images, colours the first numberOfStarsToColorYellow
     * of them yellow, and wires each star's touch listener. Star indices 0 to 2 lead to the
     * questions screen, and indices 3 and 4 lead to the store screen.
     */
    private void addStars(LinearLayout parent, int numberOfStarsToColorYellow) {

        // Stars of a previously drawn star view are no longer on screen
        starsArray.clear();

        // Exactly five stars are created; the touch listener's loops also expect five entries in
        // starsArray.
        for (int i = 0; i < 5; i++) {

            ImageView starImageView = new ImageView(context);

            // Width 0 with weight 1 gives each star a fifth of the row.
            LinearLayout.LayoutParams starImageViewLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            starImageView.setLayoutParams(starImageViewLayoutParams);
            starImageView.setPadding((int) (0 * dp), (int) (5 * dp), (int) (5 * dp), (int) (10 * dp));

            // For example, with 2, indices 0 and 1 are yellow and 2 to 4 grey; with 0, all five
            // stay grey.
            if (i < numberOfStarsToColorYellow) {
                starImageView.setImageResource(R.drawable.hwmstarratingyellow);
            } else {
                starImageView.setImageResource(R.drawable.hwmstarratinggrey);
            }

            starsArray.add(starImageView);

            boolean shouldSendToStore;
            // Indices 0, 1 and 2 (one to three stars) go to the questions screen; 3 and 4 (four or
            // five stars) go to the store screen.
            if (i < 3) {
                shouldSendToStore = false;

            } else {
                shouldSendToStore = true;
            }

            initTouchListener(starImageView, shouldSendToStore);

            parent.addView(starImageView);


        }
    }

    /**
     * Adds one full-width, text-only option button for rowText. A click saves the matching issue
     * code and shows the thank-you screen, except on the fourth option, which opens the free-text
     * screen and saves nothing yet.
     */
    private void addRow(LinearLayout parent, final int rowText) {
        Button button = new Button(context);
        button.setSoundEffectsEnabled(false);

        // Clears the button's text transformation, so the label keeps the case of the string
        // resource instead of being shown in capitals.
        button.setTransformationMethod(null);


        Typeface typefaceBold = HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf");
        button.setTypeface(typefaceBold);

        button.setTextColor(Color.rgb(22, 79, 134));
        button.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
        button.setTextSize(20);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(rowText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);

                // The id is compared with the four option resources; any other id saves nothing
                // but still reaches the thank-you screen.
                if (rowText == R.string.kAppRatingOption4) {

                    drawOtherView();
                } else {
                    if (rowText == R.string.kAppRatingOption1) {
                        saveAppRatingWithIssue("NotEnoughLists");
                    } else if (rowText == R.string.kAppRatingOption2) {
                        saveAppRatingWithIssue("IncompleteLists");
                    } else if (rowText == R.string.kAppRatingOption3) {
                        saveAppRatingWithIssue("TooManyBugs");
                    }
                    drawThankYouView();

                }


            }
        });


        // Each row weighs 0.15 in the inner layer; the shares are worked out in drawQuestionsView.
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.15f));
    }

    /**
     * Gives a star press-and-release behaviour by hand. Pressing lights the stars up to the
     * pressed one, and dragging off the star cancels. Releasing on the star moves to the next
     * screen, chosen by shouldSentToStore. Every branch returns true, so the listener consumes all
     * events for the star.
     */
    private void initTouchListener(View view, final Boolean shouldSentToStore) {

        view.setOnTouchListener(new OnTouchListener() {

            // Bounds of the star in its parent's coordinates, recorded on each ACTION_DOWN; the
            // MOVE and UP branches rely on a DOWN having set it.
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        HWMSoundManager.playSound(HWMAppRatingView.this.context, HWMSoundType.kSoundTypeMenuSelection);

                        // getLeft, getTop, getRight and getBottom are relative to the parent, so
                        // later touch points are shifted by getLeft and getTop into the same
                        // coordinates.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                        // Resets all five stars to grey first, so pressing a lower star after a
                        // higher one dims the stars above it.
                        for (int i = 0; i < 5; i++) {
                            ImageView starImageView = starsArray.get(i);
                            starImageView.setImageResource(R.drawable.hwmstarratinggrey);
                        }

                        // For example, pressing the fourth star gives index 3, and stars 0 to 3
                        // turn yellow.
                        int indexOfPressedStar = starsArray.indexOf(v);

                        for (int i = 0; i <= indexOfPressedStar; i++) {
                            ImageView sImageView = starsArray.get(i);
                            sImageView.setImageResource(R.drawable.hwmstarratingyellow);

                        }

                        // Re-arms the shared flag for this new press.
                        canHandleEvents = true;

                    }
                    return true;
                    case MotionEvent.ACTION_MOVE: {
                        if (canHandleEvents) {
                            // event.getX and getY are relative to the star, and adding its left
                            // and top makes them comparable with rect. For example, a star at left
                            // 100 with width 60 has the x range 100 to 160; a touch at x = 70 maps
                            // to 170, which is outside, so the press is cancelled.
                            if (!rect.contains(v.getLeft() + ((int) event.getX()), v.getTop() + ((int) event.getY()))) {
                                canHandleEvents = false;
                            }
                        }

                    }
                    return true;
                    case MotionEvent.ACTION_UP: {

                        // Only a press that stayed on the star and ends on it navigates; the
                        // yellow stars stay lit either way.
                        if (canHandleEvents) {
                            if (rect.contains(v.getLeft() + ((int) event.getX()), v.getTop() + ((int) event.getY()))) {
                                if (shouldSentToStore) {
                                    drawRateOnPlayStoreView();
                                } else {
                                    drawQuestionsView();
                                }

                            } else {
                                // User moved outside bounds
                            }
                        }


                    }
                    return true;
                    // Other actions, such as ACTION_CANCEL, change nothing.
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Creates an AppRating Parse object for the current user with the given issue code and saves
     * it in the background. Nothing is saved when there is no current user.
     */
    private void saveAppRatingWithIssue(String issue) {
        HWMUser currentUser = HWMUser.getParseCurrentUser();

        if (currentUser != null) {
            String userDetails = "";

            try {
                // Collects the user id, app version name and version code, device name and Android
                // SDK level into one string; getPackageInfo is looked up twice with the same
                // arguments.
                userDetails = "UserId: " + currentUser.getUserObjectId() + ", Version: " + this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName + ", Build: " + this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode + ", Device: " + HWMUtility.getDeviceName() + ", sdkVersion: " + Build.VERSION.SDK_INT;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // The object carries the fields user, issue, language, osType and userDetails, plus
            // Description for the "Else" issue only.
            ParseObject feedbackObject = new ParseObject("AppRating");
            feedbackObject.put("user", currentUser);
            feedbackObject.put("issue", issue);
            feedbackObject.put("language", currentUser.getLanguage());
            feedbackObject.put("osType", "android");
            feedbackObject.put("userDetails", userDetails);


            // Only the "Else" path comes from the free-text screen, where editText has been
            // created; the other issue codes do not read it.
            if (issue.equals("Else")) {
                feedbackObject.put("Description", editText.getText().toString());
            }

            // Asynchronous; no callback is passed, so a failed save is not reported here.
            feedbackObject.saveInBackground();


        }
    }

    /**
     * Reveals the overlay that the constructor built: fades alpha to 1 in 200 ms, then slides the
     * panel up in showElements. Relies on drawStarView(true) having set alpha 0 and pushed the
     * panel down first.
     */
    public void show() {
        animate().alpha(1.0f).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                HWMAppRatingView.this.showElements(true);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Slides outsideContainerLayout from two of its own heights below up to its layout position.
     * With animated false, the duration is 0 and the panel jumps. fillAfter keeps it at the end
     * position. A TranslateAnimation moves only where the panel is drawn, not its layout bounds.
     */
    private void showElements(Boolean animated) {
        int animationDuration = 0;

        if (animated) {
            animationDuration = ANIMATION_TRANSLATION_DURATION;
        }

        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 2.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(animationDuration);
        animation.setFillAfter(true);
        outsideContainerLayout.startAnimation(animation);
    }

    /**
     * Mirror of showElements: moves the panel from its place to two of its own heights below and
     * keeps it there through fillAfter. drawStarView calls it with false, so the panel is out of
     * sight before show() runs; for example, a 400 px panel is drawn 800 px lower.
     */
    private void preHideElements(Boolean animated) {
        int animationDuration = 0;

        if (animated) {
            animationDuration = ANIMATION_TRANSLATION_DURATION;
        }

        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 2.0f);
        animation.setDuration(animationDuration);
        animation.setFillAfter(true);
        outsideContainerLayout.startAnimation(animation);
    }

    /**
     * Exit sequence: slides the current panel down by the overlay's full height in 400 ms, then
     * fades the overlay to alpha 0 in 200 ms. Only then does it ask the host to remove the
     * overlay, about 600 ms after the call.
     */
    private void hideView() {
        outsideContainerLayout.animate().translationY(getHeight()).setDuration(ANIMATION_TRANSLATION_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // setListener on this view's animator replaces the listener that show() installed,
                // so this fade-out does not trigger showElements again.
                HWMAppRatingView.this.animate().alpha(0.0f).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        HWMAppRatingView.this.iHome.removeAppRatingView();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

}
