/*
 * Builds the header at the top of the home list as a vertical stack: a profile row, then a row of
 * two bonus buttons in the old design only, then a row holding the new-game button. The design
 * flag is read once in the constructor and sets the header height, the button sizes and whether
 * the bonus row exists, so it and the button height must be set before initView runs. Clicks from
 * the profile view, the bonus buttons and the new-game button go to the HWMIHome callback, and
 * each forward is skipped when that callback is null. The helper bubble uses a shared flag so a
 * second bubble can't appear until a main-thread timer removes the first one.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMProfileViewType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.interfaces.HWMIProfileView;
import com.torbenor.fightlist.managers.HWMAssiduityManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMReliefButton;

public class HWMHomeHeaderView extends RelativeLayout {
    private float dp;
    private HWMIHome iHome;
    private LinearLayout mainLayout;
    private HWMUserProfileView userProfileView;

    public HWMReliefButton newGameButton;

    private LinearLayout bonusButtonLayout;
    private HWMRewardVideoButton rewardVideoButton;
    private HWMAssiduityBonusButton assiduityButton;

    /**
     * Final and read only once, so switching design needs a new header; every size choice below
     * branches on it.
     */
    private final boolean useNewHomeDesign;

    /**
     * Blocks a second bubble while one is on screen: the helper action clears it, and the delayed
     * removal sets it again.
     */
    private boolean canShowHelperBubble = true;

    /**
     * In dp, not pixels; each use multiplies it by dp.
     */
    private final int NEW_GAME_BUTTON_HEIGHT;

    public HWMHomeHeaderView(Context context, HWMIHome iHome) {
        super(context);
        useNewHomeDesign = HWMUserManager.getInstance().useNewHomeDesign();
        // Set before initView because totalHeight and the new-game row both read it.
        NEW_GAME_BUTTON_HEIGHT = useNewHomeDesign ? 67 : 56;
        this.iHome = iHome;
        initView();
    }

    private void initView() {
        // Density factor: every size in this class is a dp count times this, e.g. 70dp at density
        // 3 gives 210px.
        dp = getResources().getDisplayMetrics().density;
        setClipChildren(false);

        // New design: 85 + 67 + 20 = 172dp. Old design: 100 + 56 * 2 = 212dp. At density 2 that is
        // 344px or 424px.
        int totalHeight = useNewHomeDesign ? 85 + NEW_GAME_BUTTON_HEIGHT + 20 : 100 + NEW_GAME_BUTTON_HEIGHT * 2;
        int height = (int)(totalHeight * dp);
        // List-view layout params, so the header matches a list view parent; the full width and
        // the computed pixel height are fixed here.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

        Context context = getContext();

        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Rows are added to this layout in the order initView calls the init methods, and that
        // order sets their top-to-bottom order.
        addView(mainLayout, HWMUtility.getCenterRelativeLayoutParams(getContext(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initUserProfileView();

        // In the new design bonusButtonLayout stays null, which makes any later addBonusButtons
        // call do nothing.
        if (!useNewHomeDesign) {
            initBonusButtons();
        }

        initNewGameButton();
    }

    private void initUserProfileView() {
        // Each of the three profile callbacks forwards to iHome and does nothing when iHome is
        // null.
        userProfileView = new HWMUserProfileView(getContext(), HWMProfileViewType.kProfileViewHome, 60, 5, new HWMIProfileView() {
            @Override
            public void showPage(HWMHomeTabbar.HWMHomeTabbarPage page) {
                if (iHome != null) {
                    iHome.showPage(page);
                }
            }

            @Override
            public void updateUsername() {
                if (iHome != null) {
                    iHome.updateUsername();
                }
            }

            @Override
            public void updatePicture() {
                if (iHome != null) {
                    iHome.updatePicture();
                }
            }
        });
        // Fixed at 70dp; the 85dp profile share in the new-design totalHeight leaves room for its
        // vertical margins.
        mainLayout.addView(userProfileView,
                HWMUtility.getLinearLayoutParamsWithMargins(getContext(), ViewGroup.LayoutParams.MATCH_PARENT, (int)(70 * dp), 10, 10, 10 , 5));
    }

    private void initBonusButtons(){
        bonusButtonLayout = new LinearLayout(getContext());
        bonusButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 with weight 1, so in the old design this row and the new-game row split the
        // height left after the profile row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        bonusButtonLayout.setLayoutParams(params);
        mainLayout.addView(bonusButtonLayout);

        addBonusButtons();
    }

    /**
     * Public so the bonus buttons can be rebuilt later; removeAllViews first means a repeated call
     * replaces the two buttons instead of adding more.
     */
    public void addBonusButtons(){
        System.out.println("=============== Did add bonus button");
        if (bonusButtonLayout != null) {

            bonusButtonLayout.removeAllViews();

            rewardVideoButton = new HWMRewardVideoButton(getContext(), iHome);
            // Zero width with weight 1 gives both buttons equal width; the outer margins are 10dp
            // and the inner ones 5dp, so there is a 10dp gap between the buttons.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0 , ViewGroup.LayoutParams.MATCH_PARENT, 1);
            linearLayoutParams.setMargins((int)(10 * dp), (int)(5 * dp), (int)(5 * dp) , (int)(5 * dp));
            bonusButtonLayout.addView(rewardVideoButton, linearLayoutParams);

            rewardVideoButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    if (iHome != null) {
                        // A tap only asks iHome to play the rewarded video, passing false.
                        iHome.showRewardedVideoAd(false);
                    }
                }
            });

            assiduityButton = new HWMAssiduityBonusButton(getContext(), iHome);
            linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            linearLayoutParams.setMargins((int)(5 * dp), (int)(5 * dp), (int)(10 * dp) , (int)(5 * dp));
            bonusButtonLayout.addView(assiduityButton, linearLayoutParams);

            assiduityButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    // Records the bonus as collected in the manager before iHome shows the gift
                    // view.
                    didClickAssiduityBonusButton();
                    if (iHome != null) {
                        iHome.showRewardViewGift();
                    }
                }
            });

            assiduityButton.setHelperAction(new HWMIAction() {
                @Override
                public void onClick() {
                    // Shows nothing while a bubble is already up, so repeated taps within 4
                    // seconds are ignored.
                    if (canShowHelperBubble) {
                        canShowHelperBubble = false;
                        final HWMAutoResizeTextView textView = new HWMAutoResizeTextView(getContext());
                        textView.setSingleLine(false);
                        textView.setMaxLines(4);
                        textView.setTextSize(18);
                        textView.setMinTextSize(10);
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                        textView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(R.string.kAssiduityBonusTutoIndication);
                        textView.setPadding((int)(5 * dp), (int)(2.5 * dp), (int)(5 * dp), (int)(2.5 * dp));
                        HWMUtility.setRoundedBackground(getContext(), textView, R.color.white, 20.0F);

                        // A 180x80dp bubble anchored to the header's bottom-right corner; the
                        // negative bottom margin moves it 20dp below the bottom edge.
                        LayoutParams layoutParams = new LayoutParams((int)(180 * dp), (int)(80 * dp));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.bottomMargin = -(int)(20 * dp);
                        layoutParams.rightMargin = (int)(10 * dp);
                        addView(textView, layoutParams);

                        // Hide the helper bubble after a few seconds
                        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The handler is on the main looper, so this runs on the UI thread
                                // where removing a view is allowed; setting the flag afterwards
                                // lets the next tap show a new bubble.
                                removeView(textView);
                                canShowHelperBubble = true;
                            }
                        }, 4000);
                    }
                }
            });
        }
    }

    private void didClickAssiduityBonusButton() {
        HWMAssiduityManager.getInstance().didCollectAssiduityBonus();
    }

    /**
     * Builds a new button on every call, each with its own click action. The new design uses a 7
     * relief, 23 title, 25dp icon and 10dp padding. The old one uses 5, 18, 20dp and 5dp.
     */
    public HWMReliefButton getNewGameButton() {
        float reliefSize;
        if (useNewHomeDesign)reliefSize = 7;
        else reliefSize = 5;

        HWMReliefButton button = new HWMReliefButton(getContext(), reliefSize);
        float titleSize;
        if (useNewHomeDesign) titleSize = 23; else titleSize = 18;
        button.setTitle(R.string.kNewGameTitle, R.color.white, titleSize);
        button.setMainColor(R.color.HWMGamePlayButtonBackgroundColor);
        button.setReliefColor(R.color.HWMGamePlayButtonReliefBackgroundColor);
        int imageResouce;
        if (useNewHomeDesign)imageResouce = R.drawable.icbtnstartnewmatch; else imageResouce = R.drawable.icbtnstartnewmatchold;
        float imageSize;
        if (useNewHomeDesign) imageSize = 25; else imageSize = 20;
        int padding;
        if (useNewHomeDesign)padding = 10; else padding = 5;
        button.setImageAndTitleCentered(imageResouce, (int)(imageSize * dp), (int)(padding * dp));
        // Every button built here starts a game through didTapNewGameButton, whether or not it is
        // the one stored in newGameButton.
        button.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                didTapNewGameButton();
            }
        });
        return button;
    }

    /**
     * Returned in dp; callers must multiply by the density to get pixels.
     */
    public int getNewGameButtonHeight() {
        return NEW_GAME_BUTTON_HEIGHT;
    }

    private void initNewGameButton(){
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        layout.setLayoutParams(params);
        mainLayout.addView(layout);

        // Only this copy is kept in the public field; later getNewGameButton calls return separate
        // buttons that the header does not track.
        newGameButton = getNewGameButton();
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(NEW_GAME_BUTTON_HEIGHT * dp));
        // Vertical margins: new design 10 + 67 + 10 = 87dp, which matches the 67 + 20 in
        // totalHeight; the old design uses a 5dp top margin.
        params.setMargins((int)(10 * dp), (int)((useNewHomeDesign ? 10 : 5) * dp), (int)(10 * dp) , (int)(10 * dp));
        layout.addView(newGameButton, params);
    }

    private void didTapNewGameButton() {
        if (iHome != null) {
            iHome.startNewGameActivity();
        }
    }

    /**
     * Safe to call before or after init; it only asks the profile view to reload the user info.
     */
    public void refreshProfileView() {
        if (userProfileView != null) {
            userProfileView.refreshUserInfos();
        }
    }
}
