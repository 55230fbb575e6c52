/*
 * Builds a rounded horizontal card for the current user: a tappable player image, a column with
 * the first name above a description line, and a fixed 90 dp right column whose content depends on
 * the profile view type. The constructor stores the listener, density and type before initView,
 * which reads all three. Taps on the image, name, right column and card body are each forwarded to
 * the listener after a null check. refreshUserInfos rereads the current user and the user manager
 * and can be called again to update the texts and counters. The coin and gem setters and location
 * getters act only when the view was built with the home type.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMProfileViewType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIProfileView;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMPlayerImage;
import com.torbenor.fightlist.views.common.HWMReliefButton;

public class HWMUserProfileView extends LinearLayout
{
    private HWMProfileViewType profileViewType;
    private HWMAutoResizeTextView firstNameTextView;
    private HWMAutoResizeTextView descriptionTextView;
    private HWMPlayerImage currentPlayerImage;
    private LinearLayout xpProgressLayout;
    private float progressWidth = -1;
    private HWMIProfileView iProfileView;
    /**
     * Density factor from HWMConstants.getDp; every dp size below is multiplied by it and cast to
     * int to get pixels, e.g. 90 dp at a factor of 3 gives 270 px.
     */
    private float dp;

    /**
     * Both counters are created only for the home type and stay null otherwise, which is why every
     * use is null-checked.
     */
    private HWMProfileCoinsView profileCoinsView;
    private HWMProfileCoinsView profileGemsView;

    /**
     * refreshUserInfos runs at the end of initView and picks the description from profileViewType,
     * so the type must be stored before initView is called.
     */
    public HWMUserProfileView(Context context, HWMProfileViewType currentProfileViewType, int imageSize, int imageLeftMarginDP, HWMIProfileView listener) {
        super(context);

        this.iProfileView = listener;
        this.dp = HWMConstants.getDp(context);
        this.profileViewType = currentProfileViewType;
        this.initView(currentProfileViewType, imageSize, imageLeftMarginDP);
    }

    private void initView(HWMProfileViewType viewType, int imageSizeDP, int imageLeftMarginDP) {

        HWMUtility.setRoundedBackground(this.getContext(), this, R.color.white, 20);

        // Built from the current user at imageSizeDP times dp pixels; refreshUserInfos sets the
        // user on it again after the whole layout exists.
        this.currentPlayerImage = new HWMPlayerImage(this.getContext(),
                                                HWMUser.getParseCurrentUser(),
                                                (int)(imageSizeDP * this.dp),
                                                R.color.white,
                                                R.color.HWMMainColor,
                                                true,
                                                 false);

        this.currentPlayerImage.addPlusIcon(22);

        // The listener is read at click time, so with a null listener the tap is ignored.
        this.currentPlayerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HWMUserProfileView.this.iProfileView != null)
                    HWMUserProfileView.this.iProfileView.updatePicture();
            }
        });

        // *** Player image

        LinearLayout.LayoutParams profileImageLayoutParams = new LinearLayout.LayoutParams((int)(dp * (imageSizeDP + 5)), ViewGroup.LayoutParams.MATCH_PARENT);
        // The slot is 5 dp wider than the image, e.g. a 60 dp image at a factor of 2 gets a 130 px
        // slot, plus the requested left margin.
        profileImageLayoutParams.leftMargin = (int)(dp * imageLeftMarginDP);

        this.addView(this.currentPlayerImage, profileImageLayoutParams);

        // *** First name

        LinearLayout nameMainLayout = new LinearLayout(this.getContext());
        nameMainLayout.setOrientation(VERTICAL);
        // Zero width with weight 1 lets this column take all the width left after the image slot
        // and the 90 dp right column.
        this.addView(nameMainLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        LinearLayout nameLayout = new LinearLayout(this.getContext());
        // This row and the description row each get height 0 and weight 1, so the column's height
        // is split equally between them.
        nameMainLayout.addView(nameLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        this.firstNameTextView = new HWMAutoResizeTextView(this.getContext());
        this.firstNameTextView.setMaxLines(1);
        this.firstNameTextView.setSingleLine();
        this.firstNameTextView.setTextSize(22);
        this.firstNameTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
        this.firstNameTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The name gets 8 dp of top padding and the description 8 dp of bottom padding, so the two
        // lines sit inward from the card's top and bottom edges.
        this.firstNameTextView.setPadding((int) (0 * dp), (int) (8 * dp), (int) (0 * dp), (int) (0 * dp));
        this.firstNameTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/BrandonText-Medium.otf"));

        this.firstNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HWMUserProfileView.this.iProfileView != null)
                    HWMUserProfileView.this.iProfileView.updateUsername();

            }
        });

        nameLayout.addView(this.firstNameTextView, HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), 0, ViewGroup.LayoutParams.MATCH_PARENT, 1, 10, 0, 0, 0));

        // *** Description layout

        LinearLayout descriptionLayout = new LinearLayout(this.getContext());

        nameMainLayout.addView(descriptionLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // ** Description

        this.descriptionTextView = new HWMAutoResizeTextView(this.getContext());
        this.descriptionTextView.setMaxLines(1);
        this.descriptionTextView.setSingleLine();
        this.descriptionTextView.setTextSize(16);
        this.descriptionTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.HWMHomeGamesCellTextGrayColor));
        this.descriptionTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        this.descriptionTextView.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (8 * dp));
        this.descriptionTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/BrandonText-Medium.otf"));

        descriptionLayout.addView(this.descriptionTextView, HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), 0, ViewGroup.LayoutParams.MATCH_PARENT, 1, 10, 0, 0, 0));

        // *** Top right actions Layout

        LinearLayout topActionsLayout = new LinearLayout(this.getContext());
        topActionsLayout.setOrientation(LinearLayout.VERTICAL);
        // Lets the counters draw outside the column's bounds instead of being cut off at its
        // edges.
        topActionsLayout.setClipChildren(false);

        this.addView(topActionsLayout, new LayoutParams((int)(90 * dp), LayoutParams.MATCH_PARENT));

        // Only the home and search types fill the right column; any other type leaves it empty but
        // still reserves its 90 dp.
        if (viewType == HWMProfileViewType.kProfileViewHome) {

            final HWMUserManager userManager = HWMUserManager.getInstance();

            // Because the column has its own click listener, a tap on it opens the shop and is not
            // passed on to the card's stats listener.
            topActionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (HWMUserProfileView.this.iProfileView != null)
                        HWMUserProfileView.this.iProfileView.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
                }
            });

            this.profileCoinsView = new HWMProfileCoinsView(this.getContext());
            // These initial values are written again by refreshUserInfos at the end of initView.
            this.profileCoinsView.updateValue(userManager.getCurrentUserFightCoins());
            this.profileCoinsView.updateImage(R.drawable.hwmsolocoin);

            // The coins and gems rows each get height 0 and weight 1, so they share the column's
            // height equally.
            topActionsLayout.addView(this.profileCoinsView, HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), LayoutParams.MATCH_PARENT, 0, 1, 0, 7, 15, 4));

            this.profileGemsView = new HWMProfileCoinsView(this.getContext());
            this.profileGemsView.updateValue(userManager.getCurrentUserFightGems());
            this.profileGemsView.updateImage(R.drawable.hwmsolorevelation);

            topActionsLayout.addView(this.profileGemsView, HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), LayoutParams.MATCH_PARENT, 0, 1, 0, 4, 15, 9));

        }
        else if (viewType == HWMProfileViewType.kProfileViewSearch) {

            HWMReliefButton copyButton = new HWMReliefButton(this.getContext());
            copyButton.setTitle(R.string.kCopyLink, R.color.white, 13);
            copyButton.setImageAndTitleCentered(R.drawable.iccopy, (int)(13 * this.dp), (int)(5 * this.dp));
            copyButton.setMainColor(R.color.HWMGameSuperRareAnswerColor);
            copyButton.setReliefColor(R.color.HWMGameSuperRareAnswerColorDark);

            copyButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {

                    // The analytics event is recorded before the copy, so it is logged on every
                    // tap.
                    HWMUserManager.getInstance().addGameAnalyticsEvent("DidTapCopyFriendId:android");

                    ClipboardManager clipboardManager = (ClipboardManager) HWMUserProfileView.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied value comes from the user manager's ID, not from the text shown
                    // in the description line.
                    ClipData clipData = ClipData.newPlainText("user-id", HWMUserManager.getInstance().getUserID());
                    clipboardManager.setPrimaryClip(clipData);

                    Toast.makeText(HWMUserProfileView.this.getContext(), HWMUserProfileView.this.getContext().getString(R.string.kLinkCopied), Toast.LENGTH_LONG).show();
                }
            });

            topActionsLayout.addView(copyButton, HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 32, 10, 8));
        }

        // Runs only after every child view is built, so the null checks in refreshUserInfos pass
        // for the views this type created.
        this.refreshUserInfos();

        // A tap on the card body opens the stats page; taps on the image, the name or the right
        // column reach their own listeners instead.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HWMUserProfileView.this.iProfileView != null)
                    HWMUserProfileView.this.iProfileView.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarStats);
            }
        });
    }

    /**
     * Can be called at any time, because every view is null-checked. With no current user, the
     * name falls back to kUnknownFirstName and the points to RANKING_START_POINTS. For example,
     * the home type with 1200 points shows "1200 pts", and the search type with no user shows "ID:
     * -".
     */
    public void refreshUserInfos() {

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        HWMUserManager userManager = HWMUserManager.getInstance();

        if (this.currentPlayerImage != null)
            this.currentPlayerImage.setUser(currentUser);

        String firstName = null;

        if (currentUser != null)
            firstName = currentUser.getFirstName();

        if (this.firstNameTextView != null) {

            this.firstNameTextView.setText(firstName == null ? this.getContext().getString(R.string.kUnknownFirstName) : firstName);
        }

        int rankingPoints = HWMConstants.RANKING_START_POINTS;

        if (currentUser != null)
            rankingPoints = currentUser.getRankingPoints();

        if (this.descriptionTextView != null) {

            // Types other than home and search leave the description text unchanged.
            if (this.profileViewType == HWMProfileViewType.kProfileViewHome)
                this.descriptionTextView.setText(rankingPoints + " pts");
            else if (this.profileViewType == HWMProfileViewType.kProfileViewSearch)
                this.descriptionTextView.setText("ID: " + (currentUser != null ? currentUser.getUserObjectId() : "-"));
        }

        // Coin and gem counts come from the user manager rather than from the user object, and are
        // skipped when the counters were not created.
        if (this.profileCoinsView != null)
            this.profileCoinsView.updateValue(userManager.getCurrentUserFightCoins());

        if (this.profileGemsView != null)
            this.profileGemsView.updateValue(userManager.getCurrentUserFightGems());
    }

    private void setProgress(float newValue) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (newValue * this.progressWidth),ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins((int)(7 * dp), (int)(8 * dp), (int)(10 * dp), (int)(8 * dp));
        this.xpProgressLayout.setLayoutParams(layoutParams);
    }

    /**
     * Fills the caller's array with the coin image's screen position; for non-home types the array
     * is left as passed, so callers should set defaults first.
     */
    public void getCoinsLocationOnScreen(int[] coinsLocation) {

        if (this.profileCoinsView != null)
            this.profileCoinsView.getImageLocationOnScreen(coinsLocation);
    }

    /**
     * Same as the coins variant but for the gem image; the array is untouched when the gem counter
     * does not exist.
     */
    public void getGemsLocationOnScreen(int[] gemsLocation) {

        if (this.profileGemsView != null)
            this.profileGemsView.getImageLocationOnScreen(gemsLocation);
    }

    /**
     * Changes only the displayed number; the user manager's value is not updated, so a later
     * refreshUserInfos overwrites it.
     */
    public void setCoinsValue(int coinsValue) {

        if (this.profileCoinsView != null)
            this.profileCoinsView.updateValue(coinsValue);
    }

    /**
     * Like setCoinsValue, this only updates the gem counter's display and is ignored when the view
     * was not built with the home type.
     */
    public void setGemsValue(int gemsValue) {

        if (this.profileGemsView != null)
            this.profileGemsView.updateValue(gemsValue);
    }
}
