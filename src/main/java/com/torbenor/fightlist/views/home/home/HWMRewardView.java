/*
 * A full-screen overlay that blocks touches behind it and shows a profile header above a
 * seven-slice coin wheel. After a spin it flies coin images from the wheel to the header's coin
 * counter, then fades out and asks the host to remove it. The constructor builds the view tree and
 * leaves the overlay transparent with the wheel moved off-screen, so show() must be called to
 * reveal it. The view passes itself to HWMWheelControlLayout as its HWMIWheelControlView and
 * supplies slice count, images, colors, sizes and values from the position switches below.
 * giveCoinReward starts animateCoins, which schedules one coinAnimation per coin image; the last
 * coin to land refreshes the host's top bar and starts hideView.
 */
package com.torbenor.fightlist.views.home.home;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMProfileViewType;
import com.torbenor.fightlist.enums.HWMRewardViewType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMWheelControlLayout;

import java.util.Date;

public class HWMRewardView extends LinearLayout implements HWMWheelControlLayout.HWMIWheelControlView {
    private HWMIHome iHome ;
    private HWMRewardViewType rewardViewType ;
    private static final int ANIMATION_ALPHA_DURATION = 200 ;
    private static final int ANIMATION_TRANSLATION_DURATION = 400 ;
    private LinearLayout mainMainContainerLayout ;
    private RelativeLayout mainRelativeLayout ;
    private float dp ;
    private Context context ;
    private HWMWheelControlLayout wheelControlView ;
    /**
     * Seconds still to wait, split by getTimeLeftString into hours, minutes and seconds.
     */
    private long secondsLeft ;
    private int giftCoinsNumber = 5 ;
    private int giftRevelationNumber = 0 ;
    /**
     * Time the coin sound last played, used to throttle it; null until the first coin lands.
     */
    private Date lastSoundDate ;
    private HWMUserProfileView userProfileView ;


    public HWMRewardView(Context context, HWMIHome iHomePageFragment, HWMRewardViewType rewardViewType) {
        super(context);
        this.context = context ;
        this.iHome = iHomePageFragment ;
        this.rewardViewType = rewardViewType ;
        // Gift-type views draw 5, 6 or 7 from getRandomFreeCoinsNumber; every other type gets 2.
        this.giftCoinsNumber = rewardViewType == HWMRewardViewType.kTypeRewardViewGift ? getRandomFreeCoinsNumber() : 2;
        this.giftRevelationNumber = rewardViewType == HWMRewardViewType.kTypeRewardViewGift ? getRandomFreeRevelationNumber() : 0;
        initView();
    }

    private void initView(){
        this.dp = getResources().getDisplayMetrics().density;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setPadding((int) (0 * dp),(int) (0 * dp),(int) (0 * dp),(int) (0 * dp));
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));

        // this to disable touch on the background of the delegate
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true ;
            }
        });

        mainRelativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mainRelativeLayout, mainLayoutParams);

        // initTopBar must run first because it creates mainMainContainerLayout, which
        // initRewardView adds its container to.
        initTopBar() ;
        initRewardView();
    }

    private void addTopBarCutout(){
        LinearLayout topCutoutView = new LinearLayout(this.getContext());
        // The spacer starts at zero height and is the first child of the container, so any height
        // it gets later pushes the profile header down by that amount.
        LinearLayout.LayoutParams topCutoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        mainMainContainerLayout.addView(topCutoutView, topCutoutParams);
        HWMWindowInsetsManager.getInstance().registerTopView(topCutoutView);
    }

    private void initTopBar() {
        float dp =  getResources().getDisplayMetrics().density;
        mainMainContainerLayout = new LinearLayout(this.getContext());
        mainMainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addTopBarCutout();

        userProfileView = new HWMUserProfileView(context, HWMProfileViewType.kProfileViewHome, 60, 5, null);
        mainMainContainerLayout.addView(userProfileView, HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, (int)(dp * 70f), 10, 10, 10,5));

    }

    private void initRewardView() {

        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 makes this container fill whatever height is left below the
        // profile header.
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        mainContainer.setPadding((int) (10 * dp),(int) (0 * dp),(int) (10 * dp),(int) (0 * dp));
        mainMainContainerLayout.addView(mainContainer);

        LinearLayout buttonCancelContainer = new LinearLayout(context);
        // The three children's weights are 0.1, 0.6 and 0.2, 0.9 in all, so space is split in
        // those proportions; for a 900 px container that is 100 px spacer, 600 px wheel and 200 px
        // bottom spacer.
        buttonCancelContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.1f));
        mainContainer.addView(buttonCancelContainer);

        wheelControlView = new HWMWheelControlLayout(context, this) ;
        wheelControlView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f));
        mainContainer.addView(wheelControlView);

        LinearLayout bottomContainer = new LinearLayout(context);
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.2f));
        mainContainer.addView(bottomContainer);

        // The overlay starts invisible, and preHideElements(false) moves the wheel down at once,
        // so show() can fade in the overlay and slide the wheel up.
        this.setAlpha(0);
        preHideElements(false);

    }

    /**
     * For secondsLeft = 3725 this gives hours 1, minutes 2, seconds 5, shown as 01:02:05 after the
     * two button titles.
     */
    private String getTimeLeftString(){
        long seconds = secondsLeft % 60;
        long minutes = (secondsLeft / 60) % 60;
        long hours = (secondsLeft / 3600) % 60;
        return context.getString(R.string.kNextButtonTitle) + " " + context.getString(R.string.kBonusIn) + ": " + formatNumber((int)hours) + ":" + formatNumber((int)minutes) + ":" + formatNumber((int)seconds) ;
    }

    /**
     * Pads values below 10 with a leading zero, so 5 becomes "05"; values of 10 or more print
     * unchanged.
     */
    private String formatNumber(int number){
        if(number < 10)
            return "0" + number ;
        else
            return String.valueOf(number) ;
    }

    /**
     * Draws from HWMUtility.randomIntBetween(0, 1000): values under 500 give 5 coins, 500 to 799
     * give 6, and the rest give 7.
     */
    private int getRandomFreeCoinsNumber(){
        int randomValue = HWMUtility.randomIntBetween(0, 1000) ;
        if(randomValue < 500)
            return 5 ;
        else if(randomValue < 800)
            return 6 ;
        else
            return 7 ;
    }

    private int getRandomFreeRevelationNumber(){
        int randomValue = HWMUtility.randomIntBetween(0, 1000) ;
        if(randomValue < 500)
            return 1 ;
        else
            return 0 ;
    }

    /**
     * Fades the overlay from its current alpha to 1 over 200 ms; only when that ends does
     * showElements slide the wheel in.
     */
    public void show() {
        this.animate()
                .alpha(1)
                .setDuration(ANIMATION_ALPHA_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Code to be executed after the animation ends
                        showElements(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    } ;

    private void showElements(Boolean animated){
        // A false flag gives a zero duration, so the wheel jumps straight to its end position.
        int duration = !animated ? 0 : ANIMATION_TRANSLATION_DURATION;
        // slide the wheel up from two heights below into place
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(duration);
        // Fill-after keeps the wheel at the end offset; without it the wheel would snap back to
        // its layout position when the animation ends.
        translateAnimation.setFillAfter(true);
        wheelControlView.startAnimation(translateAnimation);
    }

    private void preHideElements(Boolean animated){
        int duration = !animated ? 0 : ANIMATION_TRANSLATION_DURATION;
        // move the wheel two heights down, out of sight
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        wheelControlView.startAnimation(translateAnimation);
    }

    /**
     * Slides the wheel down by the overlay's height, then fades the overlay to 0, and only after
     * that fade ends calls iHome.removeRewardView, so the host removes the view only once both
     * animations are done.
     */
    private void hideView(){
        wheelControlView.animate()
                .translationY(this.getHeight())
                .setDuration(ANIMATION_TRANSLATION_DURATION)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        HWMRewardView.this.animate()
                                .alpha(0)
                                .setDuration(ANIMATION_ALPHA_DURATION)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Code to be executed after the animation ends
                                        iHome.removeRewardView();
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
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }









    ////////////// WHEEL PART /////////////
    @Override
    public int getNumberOfSlices() {
        // Positions 0 to 6 are the only ones the image, color, size and value switches below
        // handle; any other position gets 0 or null, so changing this count means changing every
        // switch too.
        return 7;
    }

    @Override
    public float getMaxAngularSpeed() {
        return 35;
    }

    @Override
    public int getImageForSlice(int position) {
        // Each image matches the slice's value in getSliceValue: position 0 is 60, 1 and 5 are 20,
        // 2, 4 and 6 are 40, and 3 is 100.
        switch (position) {
            case 0:
                return R.drawable.hwmcoins4;
            case 1:
            case 5:
                return R.drawable.hwmcoins1;
            case 2:
            case 4:
            case 6:
                return R.drawable.hwmcoins2 ;
            case 3:
                return R.drawable.hwmcoins5 ;
            default:
                return 0;
        }
    }

    @Override
    public int getColorForSlice(int position) {
        switch (position) {
            case 0:
            case 2:
            case 5:
                return ContextCompat.getColor(context, R.color.HWMMainColor);
            case 1:
            case 4:
            case 6:
                return ContextCompat.getColor(context, R.color.HWMMainDarkColor);
            case 3:
                // Position 3, the 100-coin slice, is the only one in yellow.
                return ContextCompat.getColor(context, R.color.HWMYellowColor);
            default:
                return 0;
        }
    }

    @Override
    public Size getImageSizeForSlice(int position) {
        switch (position) {
            case 0:
            case 3:
                return new Size(55, 55);
            case 1:
            case 5:
                return new Size(40, 40);
            case 2:
            case 4:
            case 6:
                return new Size(55, 43) ;
            default:
                return null;
        }
    }

    @Override
    public void updateText(int position) {
        // wheelControlView is assigned only after HWMWheelControlLayout's constructor returns, so
        // any call made during that constructor finds it null and is skipped.
        if(wheelControlView != null) {
            wheelControlView.updateText(String.valueOf(getSliceValue(position)));
        }
    }

    @Override
    public void giveCoinReward(int position) {
        int value = getSliceValue(position) ;
        // Only the out-of-range default of 0 skips the coin animation; every wheel position gives
        // a positive value.
        if(value > 0) {
            animateCoins(value);
        }
    }

    private void animateCoins(int value){
        // At most 40 coin images fly, each worth coinsRatio, so the total added always equals
        // value: 100 gives 40 coins of 2.5, 60 gives 40 of 1.5, and 20 gives 20 coins of 1.
        final double coinsRatio = Math.max(1.0, (value / 40.0)) ;
        int finalVal = Math.min(value, 40);
        Handler handler = new Handler();
        for(int i = 0 ; i < finalVal ; i++) {
            final int nCoins = finalVal ;
            // Copies of the loop values captured by the Runnable; the coin with j == nCoins - 1 is
            // posted with the longest delay and every flight lasts 300 ms, so it lands after all
            // the others.
            int j = i ;
            final ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.hwmsolocoin);
            // Each coin is added invisible at the layout's top-left and becomes visible only when
            // its delayed coinAnimation runs.
            imageView.setAlpha(0f);
            mainRelativeLayout.addView(imageView, new RelativeLayout.LayoutParams((int) (22 * dp), (int) (22 * dp)));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coinAnimation(imageView, j == nCoins - 1, coinsRatio);
                }
            }, (i * 30) + 200);
        }
    }

    private void coinAnimation(ImageView coinImageView, boolean last, double coinsRatio){
        coinImageView.setAlpha(1f);
        int[] startLocation = new int[2];
        int[] endLocation = new int[2];

        // Screen coordinates are applied straight to setX and setY, so positions line up while
        // mainRelativeLayout sits at the screen's top-left. If userProfileView is null, the end
        // location stays at 0, 0.
        wheelControlView.getLocationOnScreen(startLocation);
        if(userProfileView != null){
            userProfileView.getCoinsLocationOnScreen(endLocation) ;
        }

        // Each coin starts at the wheel's horizontal center, 20% of the way down from its top.
        coinImageView.setX(startLocation[0] + wheelControlView.getWidth() / 2f) ;
        coinImageView.setY(startLocation[1] + wheelControlView.getHeight() * 0.2f) ;
        coinImageView.animate()
                .x(endLocation[0])
                .y(endLocation[1] - (int)(dp * 14))
                .setDuration(300)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    public void run() {
                        // Code to be executed after the animation ends
                        coinImageView.animate()
                                .alpha(0)
                                .setDuration(200)
                                .withEndAction(new Runnable() {
                                    public void run() {
                                        // Removing each coin after its fade keeps
                                        // mainRelativeLayout from collecting finished coin images.
                                        mainRelativeLayout.removeView(coinImageView);
                                    }
                                })
                                .start();

                        // increment user coins each time a coin reaches the target
                        HWMUserManager.getInstance().addCurrentUserFightCoins(coinsRatio, false , last) ;

                        // set the user coin after icrementation
                        userProfileView.setCoinsValue(HWMUserManager.getInstance().getCurrentUserFightCoins());

                        // play the coin incrementation sound at most once every 0.24 seconds
                        if(lastSoundDate == null || (HWMUtility.getElapsedTimeBetweenDate(new Date(), lastSoundDate) > 0.24f)){
                            lastSoundDate = new Date();
                            HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeIncrementationCoin);
                        }

                        // Only the last coin refreshes the top bar and starts hideView, which
                        // begins 200 ms later so the final coin has time to fade.
                        if(last){
                            // refresh the header
                            iHome.refreshHomeTopBar();

                            // hide the view after 200 milliseconds
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideView();
                                }
                            }, 200);

                        }
                    }
                })
                .start();
    }

    /**
     * Coins awarded per slice; these values also drive the text shown by updateText and the coin
     * count in animateCoins.
     */
    private int getSliceValue(int position){
        switch (position){
            case 0:
                return 60 ;
            case 1:
            case 5:
                return 20 ;
            case 2:
            case 4:
            case 6:
                return 40 ;
            case 3:
                return 100;
            default:
                return 0 ;
        }
    }
}
