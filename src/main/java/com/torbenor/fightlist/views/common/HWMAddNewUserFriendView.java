/*
 * Shows a modal card for one user that lets the current user either add that user as a friend or,
 * once they are friends, start a match against them. setUserId finds the user through
 * HWMUserManager or fetches it with a Parse query behind a loader. It then builds the views with
 * initView, fills them with setUser and runs show. The overlay fades in and the card slides up
 * from below; closing slides the card down, fades the overlay out and asks the HWMIHome to remove
 * it. Whether the button adds or challenges is held in isAlreadyFriend, which setUser reads from
 * the friend list and the button's handler switches.
 */
package com.torbenor.fightlist.views.common;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.List;

public class HWMAddNewUserFriendView extends LinearLayout {

    /**
     * Duration in milliseconds of the card's slide in and out. The overlay fade uses the shorter
     * ANIMATION_ALPHA_DURATION, so a full close takes 400 + 200 = 600 ms.
     */
    private static final int ANIMATION_TRANSLATION_DURATION = 400;
    private static final int ANIMATION_ALPHA_DURATION = 200;

    /**
     * Pixels per dp, taken from the display density. Every size below is written in dp and
     * multiplied by this value; for example, 55dp at density 2.0 gives 110 px.
     */
    private float dp;

    private Context context;
    private HWMIHome iHome;
    /**
     * The card that slides in and out. showElements, preHideElements and hideView all animate this
     * view rather than the whole overlay.
     */
    private LinearLayout outsideContainerLayout;
    private HWMPlayerImage playerImage;
    private HWMUser friendUser;
    private HWMReliefButton actionButton;
    /**
     * Decides what the action button does on tap: true starts a match and false adds the friend.
     * setUser sets it from the friend list, and the add branch of the button sets it to true.
     */
    private boolean isAlreadyFriend;

    /**
     * Only sets up the dim, full-screen backdrop. The card itself is built later by initView once
     * setUserId has a user, so playerImage and actionButton are null until then.
     */
    public HWMAddNewUserFriendView(Context context, HWMIHome iHome) {
        super(context);
        this.context = context;
        this.iHome = iHome;
        this.dp = this.getResources().getDisplayMetrics().density;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setPadding((int) (0*this.dp), (int) (0*this.dp),
                (int) (0*this.dp), (int) (0*this.dp));
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));
        // Returning true consumes every touch on the backdrop, so taps outside the card never
        // reach views underneath and do not close the overlay.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Builds the card's view tree and leaves it invisible: the overlay at alpha 0 and the card
     * pushed below its slot by preHideElements. It must run before setUser, which writes into
     * playerImage and actionButton.
     */
    private void initView() {
        //Container
        LinearLayout containerLayout = new LinearLayout(this.context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes this container take all of the overlay's height, which the
        // two spacers and the fixed-height card then divide.
        containerLayout.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        containerLayout.setPadding((int) (10*this.dp), (int) (0*this.dp),
                (int) (10*dp), (int) (0*this.dp));
        this.addView(containerLayout);

        //Create a transparent layout to move up the outsideContainer
        LinearLayout transparentLayout = new LinearLayout(this.context);
        // The spacer above takes weight 0.4 and the one below takes 0.6 of what the 255dp card
        // leaves, which places the card a little above centre. For example, 755dp of container
        // leaves 500dp, split into 200dp above and 300dp below.
        transparentLayout.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        containerLayout.addView(transparentLayout);

        //Outside Container
        this.outsideContainerLayout = new LinearLayout(this.context);
        this.outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        outsideContainerLayout.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (255 * dp)));
        // The 5dp bottom padding lets this darker rounded layer show as a strip beneath the
        // lighter inner layer.
        this.outsideContainerLayout.setPadding((int) (0 * this.dp), (int) (0 * this.dp),
                (int) (0 * this.dp), (int) (5 * this.dp));
        HWMUtility.setRoundedBackground(this.context, this.outsideContainerLayout,
                R.color.HWMMainDarkColor, 20);
        containerLayout.addView(this.outsideContainerLayout);

        //Create a transparent layout to move down the outsideContainer
        transparentLayout = new LinearLayout(this.context);
        transparentLayout.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
        containerLayout.addView(transparentLayout);

        LinearLayout insideContainerLayout = new LinearLayout(this.context);
        insideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        HWMUtility.setRoundedBackground(this.context, insideContainerLayout,
                R.color.HWMMainColor, 20);
        this.outsideContainerLayout.addView(insideContainerLayout, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //Header layout
        LinearLayout headerLayout = new LinearLayout(this.context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMMainDarkColor));
        // Eight radii, one x/y pair per corner starting at the top-left and going clockwise. Only
        // the first two corners are rounded, so the header's top matches the rounded card while
        // its bottom stays square. The values are in pixels, not dp.
        drawable.setCornerRadii(new float[]{20, 20, 20, 20, 0, 0, 0, 0});
        headerLayout.setBackground(drawable);
        insideContainerLayout.addView(headerLayout,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (55 * this.dp)));

        //close button
        TextView closeButton = new TextView(this.getContext());
        closeButton.setSoundEffectsEnabled(false);
        closeButton.setText(R.string.fa_times);
        closeButton.setTextSize(25);
        closeButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        closeButton.setTypeface(HWMFontManager.getTypeface(this.getContext(),
                "fonts/fontawesome-webfont.ttf"));
        closeButton.setGravity(Gravity.CENTER);
        // Closing goes through hideView, so the card slides away and the home is told to remove
        // the view only after both animations end.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HWMAddNewUserFriendView.this.hideView();
            }
        });
        headerLayout.addView(closeButton, HWMUtility.getLinearLayoutParamsWithMargins(
                this.context, (int) (50*this.dp), ViewGroup.LayoutParams.MATCH_PARENT,
                0, 00, 0, 0));

        //Title
        HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(this.context);
        titleTextView.setMaxLines(1);
        titleTextView.setMinTextSize(18);
        titleTextView.setSingleLine();
        titleTextView.setTextSize(24);
        titleTextView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context,
                "fonts/BrandonText-Medium.otf"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(R.string.kAddNewFriend);
        titleTextView.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(this.context,
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f, 0, 0, 40, 0));
        headerLayout.addView(titleTextView);

        //Image
        LinearLayout imageLayout = new LinearLayout(this.context);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the image area take whatever space the header and the button
        // leave inside the card.
        insideContainerLayout.addView(imageLayout,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        this.playerImage = new HWMPlayerImage(this.getContext(), null, (int) (65*this.dp),
                R.color.white, R.color.HWMMainColor,true,true);
        imageLayout.addView(this.playerImage,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //Button
        this.actionButton = new HWMReliefButton(this.getContext());
        // The same button serves both states. When already friends, it hands friendUser to the
        // home to prepare a match and then has the home remove this view. Otherwise it adds the
        // friend and restyles itself so the next tap challenges.
        this.actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                    if (HWMAddNewUserFriendView.this.isAlreadyFriend) {
                        // Without a home, a challenge tap does nothing and the overlay stays open.
                        if (HWMAddNewUserFriendView.this.iHome != null) {
                            HWMAddNewUserFriendView.this.iHome.prepareNewMatchAgainst(HWMAddNewUserFriendView.this.friendUser);
                            HWMAddNewUserFriendView.this.iHome.removeAddNewUserFriendView();
                        }
                    } else {
                        HWMUserManager.getInstance().addNewFriend(
                                HWMAddNewUserFriendView.this.friendUser.getUserObjectId(), true);
                        // Set right after the add request, so a second tap takes the challenge
                        // branch without re-reading the friend list.
                        HWMAddNewUserFriendView.this.isAlreadyFriend = true;
                        HWMAddNewUserFriendView.this.actionButton.setMainColor(
                                R.color.HWMGamePlayButtonBackgroundColor);
                        HWMAddNewUserFriendView.this.actionButton.setReliefColor(
                                R.color.HWMGamePlayButtonReliefBackgroundColor);
                        HWMAddNewUserFriendView.this.actionButton.setTitle(R.string.kChallenge,
                                R.color.white);
                    }
            }
        });
        insideContainerLayout.addView(this.actionButton,
                HWMUtility.getLinearLayoutParamsWithMargins(this.context,
                        LayoutParams.MATCH_PARENT, (int) (55*this.dp),
                        10, 5, 10, 10));

        //Pre-Processing
        this.setAlpha(0);
        this.preHideElements(false);
    }

    /**
     * Entry point after construction. A null or empty id does nothing, so the overlay stays as a
     * dim, empty backdrop. A user found by HWMUserManager builds and shows the card at once;
     * otherwise the user is fetched in the background.
     */
    public void setUserId (String userId) {
        if (userId != null && userId.length() != 0) {
            HWMUser user = HWMUserManager.getInstance().getUser(userId);
            if (user == null) {
                // The loader covers the asynchronous fetch and is dismissed first thing in the
                // callback, whether or not the fetch failed.
                final HWMLoader loader = new HWMLoader(this.context);
                loader.show(R.string.kLoading);
                ParseQuery query = ParseQuery.getQuery(HWMUser.class);
                query.getInBackground(userId, new GetCallback<HWMUser>() {
                    @Override
                    public void done(HWMUser user, ParseException e) {
                        loader.dismiss();
                        // On an error or an empty result the card is never built, and the home is
                        // asked to remove the view.
                        if (e != null || user == null) {
                            if (iHome != null) {
                                iHome.removeAddNewUserFriendView();
                            }
                        } else {
                            // Hands the fetched user to HWMUserManager, then runs initView,
                            // setUser and show in the same order as the branch below.
                            HWMUserManager.getInstance().addUser(user);
                            initView();
                            setUser(user);
                            show();
                        }
                    }
                });
            } else {
                this.initView();
                this.setUser(user);
                this.show();
            }
        }
    }

    /**
     * Binds the user to the image and chooses the button's colours and title. If no user is logged
     * in, the shown user is the current user, or the friend list is null, the button keeps its
     * default look and isAlreadyFriend keeps its previous value.
     */
    private void setUser (HWMUser user) {
        this.friendUser = user;
        this.playerImage.setUser(this.friendUser);
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null && !currentUser.getUserObjectId().equals(
                this.friendUser.getUserObjectId())) {
            List<String> userFriendList = HWMUserManager.getInstance().getFriends();
            if (userFriendList != null) {
                // Friendship is a membership test of the shown user's object id in the friend id
                // list.
                this.isAlreadyFriend = userFriendList.contains(this.friendUser.getUserObjectId());
                if (this.isAlreadyFriend) {
                    this.actionButton.setMainColor(R.color.HWMGamePlayButtonBackgroundColor);
                    this.actionButton.setReliefColor(R.color.HWMGamePlayButtonReliefBackgroundColor);
                    this.actionButton.setTitle(R.string.kChallenge, R.color.white);
                } else {
                    this.actionButton.setMainColor(R.color.HWMAddFriendColor);
                    this.actionButton.setReliefColor(R.color.HWMAddFriendReliefColor);
                    this.actionButton.setTitle(R.string.kAddFriend, R.color.white);
                }
            }
        }
    }

    /**
     * Fades the overlay in over 200 ms, then slides the card up into place. The card stays hidden
     * until the fade ends.
     */
    public void show() {
        this.animate().alpha(1).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HWMAddNewUserFriendView.this.showElements(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Runs a TranslateAnimation from twice the card's own height below its slot back to 0.
     * fillAfter keeps the final position once it ends. With a 255dp card the slide starts 510dp
     * lower. Passing false makes the move instant.
     */
    private void showElements(Boolean animated) {
        int duration = 0;
        if (animated.booleanValue()) {
            duration = ANIMATION_TRANSLATION_DURATION;
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        this.outsideContainerLayout.startAnimation(animation);
    }

    /**
     * Mirror of showElements: moves the card from its slot to twice its height below. Called with
     * false it takes zero time, so the card simply starts out of view, with fillAfter holding it
     * there.
     */
    private void preHideElements(Boolean animated) {
        int duration = 0;
        if (animated.booleanValue()) {
            duration = ANIMATION_TRANSLATION_DURATION;
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        this.outsideContainerLayout.startAnimation(animation);
    }

    /**
     * Slides the card down by the overlay's height over 400 ms with a property animation, then
     * fades the overlay out over 200 ms. Only at the end does it ask the home to remove the view,
     * so removal waits for both animations.
     */
    private void hideView() {
        this.outsideContainerLayout.animate().translationY(getHeight()).setDuration(ANIMATION_TRANSLATION_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        HWMAddNewUserFriendView.this.animate().alpha(0).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (HWMAddNewUserFriendView.this.iHome != null) {
                                    HWMAddNewUserFriendView.this.iHome.removeAddNewUserFriendView();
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
