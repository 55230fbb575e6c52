/*
 * Shows a full-screen modal overlay where the user picks an avatar from the avatars manager's
 * list, laid out in a scrolling grid, and saves it as their profile picture. Each grid cell is an
 * HWMAvatarImageView that calls back into this view through didTapAvatarImageView, which keeps a
 * single selection in currentAvatarImageView, and through showUnlockView, which stacks a second
 * overlay offering to unlock that avatar for AVATAR_PRICE fight coins. OK decodes the selected
 * avatar's raw resource into a bitmap, uploads it and asks the host to refresh the profile. OK and
 * Cancel both ask the host (HWMIAvatarPickerView) to remove the picker.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIAvatarImageView;
import com.torbenor.fightlist.interfaces.HWMIAvatarPickerView;
import com.torbenor.fightlist.interfaces.HWMIDone;
import com.torbenor.fightlist.managers.HWMAvatarsManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMAvatar;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMReliefButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Acts as the callback target for every avatar cell it creates, both in the grid and in the unlock
 * overlay.
 */
public class HWMAvatarPickerView extends RelativeLayout implements HWMIAvatarImageView
{
    /**
     * Price in fight coins, checked once when the unlock button's title is chosen and again inside
     * its click handler.
     */
    public static final int AVATAR_PRICE = 500;

    private Context context;
    /**
     * Host callback that removes the picker and refreshes the profile; every use checks it for
     * null, so a null host just makes those steps no-ops.
     */
    private HWMIAvatarPickerView iAvatarPickerView;

    private LinearLayout mainContainerLayout;
    /**
     * Reassigned each time the unlock overlay is built, so it holds only the most recent overlay's
     * box.
     */
    private RelativeLayout unlockContainerLayout;

    /**
     * Currently selected cell; it stays null until the first selection, and while it is null OK
     * uploads nothing and only closes the picker.
     */
    private HWMAvatarImageView currentAvatarImageView;

    /**
     * Screen density used to turn dp sizes into pixels; at density 2.0, for example, a 90dp row
     * becomes 180 px.
     */
    private float dp;

    /**
     * Builds the whole view hierarchy at once, so the avatar list is read only here and later
     * changes to it show up only in a new picker.
     */
    public HWMAvatarPickerView(Context _context, HWMIAvatarPickerView _iAvatarPickerView)
    {
        super(_context);

        this.context = _context;
        this.iAvatarPickerView = _iAvatarPickerView;

        this.initView();
    }

    private void initView()
    {
        this.dp = this.getResources().getDisplayMetrics().density;

        this.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMTransparentBlack));

        // Consuming every touch stops taps on the dimmed background from reaching views underneath
        // the overlay.
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        this.mainContainerLayout = new LinearLayout(this.getContext());
        this.mainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        this.mainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        this.addView(this.mainContainerLayout, HWMUtility.getCenterRelativeLayoutParams(this.getContext(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout emptyTopLayout = new LinearLayout(this.context);
        // Top spacer; with the 80% box and the bottom spacer, the weights 0.1/0.8/0.1 share
        // whatever height the fixed 50dp button row leaves over.
        this.mainContainerLayout.addView(emptyTopLayout, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0.1f));

        RelativeLayout borderLayout = new RelativeLayout(this.context);
        GradientDrawable borderShape = new GradientDrawable();
        borderShape.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersBackgroundBorderColor));
        borderShape.setCornerRadius(20f);
        borderLayout.setBackground(borderShape);

        this.mainContainerLayout.addView(borderLayout, HWMUtility.getLinearLayoutParamsWithMargins(this.context, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0.8f, 10, 0, 10, 0));

        LinearLayout containerLayout = new LinearLayout(this.getContext());
        GradientDrawable containerShape = new GradientDrawable();
        containerShape.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersBackgroundColor));
        containerShape.setCornerRadius(20f);
        containerLayout.setBackground(containerShape);

        containerLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams cLLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The 5dp bottom margin leaves a strip of the border colour visible below the inner panel,
        // which gives the box its raised edge.
        cLLParams.setMargins((int)(0), (int)(0), (int)(0), (int)(5 * this.dp));
        borderLayout.addView(containerLayout, cLLParams);

        ScrollView avatarsScrollView = new ScrollView(this.getContext());
        avatarsScrollView.setVerticalScrollBarEnabled(true);
        containerLayout.addView(avatarsScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout avatarsMainLayout = new LinearLayout(this.getContext());
        avatarsMainLayout.setOrientation(LinearLayout.VERTICAL);
        avatarsScrollView.addView(avatarsMainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout avatarRowLayout = null;

        // Avatars are laid out in rows of three
        List<HWMAvatar> avatars = HWMAvatarsManager.getInstance().getAvatars();
        // A new row starts at every index divisible by three. With seven avatars, rows begin at i
        // = 0, 3 and 6, and the seventh cell, alone in its row with weight 1, spans the full row
        // width.
        for (int i = 0; i < avatars.size(); i++)
        {
            if (i % 3 == 0)
            {
                avatarRowLayout = new LinearLayout(this.getContext());
                avatarRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                avatarsMainLayout.addView(avatarRowLayout, HWMUtility.getLinearLayoutParamsWithMargins(this.context, RelativeLayout.LayoutParams.MATCH_PARENT, (int)(90 * this.dp), 0, 5, 0, 5));
            }

            HWMAvatar avatar = avatars.get(i);
            // A null entry still uses up its index, so its row holds fewer cells and each
            // remaining cell widens to fill the row.
            if (avatar != null)
            {
                HWMAvatarImageView avatarImageView = new HWMAvatarImageView(this.getContext(), avatar, this);
                avatarRowLayout.addView(avatarImageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }

        LinearLayout buttonsLayout = new LinearLayout(this.getContext());
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setBackgroundColor(Color.TRANSPARENT);
        this.mainContainerLayout.addView(buttonsLayout, HWMUtility.getLinearLayoutParamsWithMargins(this.context, RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50 * this.dp), 10, 10, 10, 0));

        HWMReliefButton cancelButton = new HWMReliefButton(this.getContext());
        cancelButton.setTitle(R.string.kCancel, R.color.white, 14);
        cancelButton.setMainColor(R.color.HWMGameOveviewBoringButtonBackgroundColor);
        cancelButton.setReliefColor(R.color.HWMGameOveviewBoringButtonReliefBackgroundColor);
        // Cancel only asks the host to close the picker; the selection is simply dropped with this
        // view.
        cancelButton.setAction(new HWMIAction()
        {
            @Override
            public void onClick()
            {
                if (iAvatarPickerView != null)
                {
                    iAvatarPickerView.removeAvatarPickerView();
                }
            }
        });
        // Cancel takes 30% of the row and OK takes 70%, with a 5dp gap on each side of the split.
        LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 0.3f);
        cancelBtnParams.setMargins(0, 0, (int)(5 * this.dp),0);
        buttonsLayout.addView(cancelButton, cancelBtnParams);

        HWMReliefButton okButton = new HWMReliefButton(this.getContext());
        okButton.setTitle(R.string.kOkay, R.color.white, 14);
        okButton.setMainColor(R.color.HWMGameOveviewFunnyButtonBackgroundColor);
        okButton.setReliefColor(R.color.HWMGameOveviewFunnyButtonReliefBackgroundColor);
        okButton.setAction(new HWMIAction()
        {
            @Override
            public void onClick()
            {
                // The upload is attempted only when a Parse user is logged in and a cell with a
                // non-null avatar is selected.
                if (HWMUser.getParseCurrentUser() != null)
                {
                    if (currentAvatarImageView != null)
                    {
                        HWMAvatar avatar = currentAvatarImageView.getAvatar();
                        if (avatar != null)
                        {
                            Resources res = context.getResources();
                            Bitmap bmp = null;
                            // The avatar id is used as a raw resource id, and try-with-resources
                            // closes the stream after decoding. An unknown id makes
                            // openRawResource throw the unchecked Resources.NotFoundException,
                            // which is not caught here.
                            try (InputStream avatarStream = res.openRawResource(avatar.getId()))
                            {
                                // decodeStream returns null when the bytes cannot be decoded, and
                                // bmp is passed to the upload either way.
                                bmp = BitmapFactory.decodeStream(avatarStream);
                            }
                            catch (IOException e)
                            {
                                // Closing the stream failed; the decoded bitmap is still usable.
                            }
                            HWMUtility.uploadImageToParse(getContext(), bmp, new HWMIDone()
                            {
                                @Override
                                public void onDone(boolean success)
                                {
                                    // The profile is refreshed whatever value success has.
                                    if (iAvatarPickerView != null)
                                    {
                                        iAvatarPickerView.refreshUserProfile();
                                    }
                                }
                            });
                        }
                    }
                }

                // Removal is requested in the same click, after the upload call, whether or not an
                // upload was started.
                if (iAvatarPickerView != null)
                {
                    iAvatarPickerView.removeAvatarPickerView();
                }
            }
        });
        LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 0.7f);
        okBtnParams.setMargins((int)(5 * this.dp),0, 0,0);
        buttonsLayout.addView(okButton, okBtnParams);

        LinearLayout emptyLayout = new LinearLayout(this.context);
        // Bottom spacer that mirrors the top one, so the box and buttons stay vertically centred.
        this.mainContainerLayout.addView(emptyLayout, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0.1f));
    }

    /**
     * Adds a dimmed layer as a child of the picker, so removing that layer reveals the picker
     * again. Each call adds a new layer and replaces unlockContainerLayout.
     */
    private void showUnlockAvatarView(final HWMAvatarImageView avatarImageView)
    {
        final HWMAvatar avatar = avatarImageView.getAvatar();

        // Recomputed from the same display metrics, so the value matches the one set in initView.
        this.dp = this.getResources().getDisplayMetrics().density;

        final RelativeLayout unlockViewLayout = new RelativeLayout(this.context);
        unlockViewLayout.setClipChildren(false);
        unlockViewLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMTransparentBlack));
        this.addView(unlockViewLayout, HWMUtility.getCenterRelativeLayoutParams(this.getContext(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // A touch anywhere the layer receives it removes the layer and returns the user to the
        // grid. Returning true keeps the touch from reaching the picker underneath.
        unlockViewLayout.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                removeView(unlockViewLayout);

                return true;
            }
        });

        final HWMProfileCoinsView coinsButton = new HWMProfileCoinsView(this.getContext());
        // Shows the balance at the moment the overlay opens; it is refreshed only after a purchase
        // in the unlock handler.
        coinsButton.updateValue(HWMUserManager.getInstance().getCurrentUserFightCoins());
        coinsButton.updateImage(R.drawable.hwmsolocoin);
        RelativeLayout.LayoutParams coinsButtonParams = new RelativeLayout.LayoutParams((int)(80 * this.dp), (int)(25 * this.dp));
        coinsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        coinsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        coinsButtonParams.setMargins(0, (int)(30 * this.dp), (int)(20 * this.dp), 0);
        unlockViewLayout.addView(coinsButton, coinsButtonParams);

        this.unlockContainerLayout = new RelativeLayout(this.context);
        GradientDrawable borderShape = new GradientDrawable();
        borderShape.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersBackgroundBorderColor));
        borderShape.setCornerRadius(20f);
        this.unlockContainerLayout.setBackground(borderShape);

        // The box has a fixed 300x290dp size and is centred, while the coin badge is pinned 30dp
        // from the top and 20dp from the right.
        unlockViewLayout.addView(this.unlockContainerLayout, HWMUtility.getCenterRelativeLayoutParams(this.getContext(), (int)(300 * this.dp), (int)(290 * this.dp)));

        LinearLayout containerLayout = new LinearLayout(this.getContext());
        GradientDrawable containerShape = new GradientDrawable();
        containerShape.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersBackgroundColor));
        containerShape.setCornerRadius(20f);
        containerLayout.setBackground(containerShape);

        containerLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams cLLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cLLParams.setMargins((int)(0), (int)(0), (int)(0), (int)(5 * this.dp));
        this.unlockContainerLayout.addView(containerLayout, cLLParams);

        final HWMAutoResizeTextView unlockTitleLabel = new HWMAutoResizeTextView(this.getContext());
        unlockTitleLabel.setMaxLines(1);
        unlockTitleLabel.setSingleLine();
        unlockTitleLabel.setTextSize(22f);
        unlockTitleLabel.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
        unlockTitleLabel.setGravity(Gravity.CENTER);
        unlockTitleLabel.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/BrandonText-Medium.otf"));
        unlockTitleLabel.setText(R.string.kUnlockAvatarTitle);
        containerLayout.addView(unlockTitleLabel, HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50 * this.dp), 5, 0, 5, 0));

        LinearLayout avatarLayout = new LinearLayout(this.getContext());
        avatarLayout.setOrientation(LinearLayout.HORIZONTAL);
        containerLayout.addView(avatarLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(90 * this.dp)));

        // Equal-weight empty spacers on both sides centre the fixed 90dp avatar cell horizontally.
        avatarLayout.addView(new LinearLayout(this.getContext()), new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1));

        // This is a separate cell for the same avatar, not the grid cell. A purchase clears the
        // lock on this copy only, and the grid cell is unlocked and selected only through the
        // already-unlocked branch below.
        final HWMAvatarImageView avatarImageView2 = new HWMAvatarImageView(this.getContext(), avatar, this);
        avatarLayout.addView(avatarImageView2, new LinearLayout.LayoutParams((int)(90 * this.dp), (int)(90 * this.dp)));

        avatarLayout.addView(new LinearLayout(this.getContext()), new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1));

        final HWMAutoResizeTextView unlockMessageLabel = new HWMAutoResizeTextView(this.getContext());
        unlockMessageLabel.setMaxLines(2);
        unlockMessageLabel.setTextSize(18f);
        unlockMessageLabel.setTextColor(ContextCompat.getColor(this.getContext(), R.color.darkgray2));
        unlockMessageLabel.setGravity(Gravity.CENTER);
        unlockMessageLabel.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/BrandonText-Medium.otf"));

        // The subtitle text must contain the literal "[coin]". Otherwise indexOf returns -1 and
        // setSpan rejects the range.
        String txt = context.getText(R.string.kUnlockAvatarSubtitle).toString();

        // Replace the "[coin]" placeholder with the coin image
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        Drawable image = context.getDrawable(R.drawable.hwmsolocoin);
        // When the coin drawable cannot be loaded, setText is skipped and the label shows no
        // subtitle.
        if (image != null)
        {
            // ImageSpan draws using the drawable's own bounds, so the icon is sized here to a 20dp
            // square.
            image.setBounds(0, 0, (int)(20 * this.dp), (int)(20 * this.dp));
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_CENTER);
            int start = txt.indexOf("[coin]");
            int end = start + "[coin]".length();
            // The span covers the six placeholder characters, which are drawn as the icon instead
            // of as text.
            builder.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            unlockMessageLabel.setText(builder);
        }

        containerLayout.addView(unlockMessageLabel, HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), RelativeLayout.LayoutParams.MATCH_PARENT, (int)(80 * this.dp), 10, 0, 10, 0));

        final HWMReliefButton unlockButton = new HWMReliefButton(this.getContext());

        // The label is chosen once from the balance at open time: with exactly 500 coins it reads
        // Unlock, and with 499 it reads Close, whose press only removes the layer.
        if (HWMUserManager.getInstance().getCurrentUserFightCoins() >= AVATAR_PRICE)
        {
            unlockButton.setTitle(R.string.kUnlock, R.color.white, 18);
        }
        else
        {
            unlockButton.setTitle(R.string.kGrpdClose, R.color.white, 18);
        }

        unlockButton.setMainColor(R.color.HWMRandomColor);
        unlockButton.setReliefColor(R.color.HWMRandomReliefColor);
        unlockButton.setAction(new HWMIAction()
        {
            @Override
            public void onClick()
            {
                // Traced with a balance of 1100 and a locked avatar: the first press deducts 500
                // (leaving 600), unlocks the avatar, relabels the button Close and updates the
                // badge. A second press still passes the balance check, finds the avatar unlocked,
                // closes the layer and unlocks and selects the grid cell. With a starting balance
                // of 600, the second press sees 100 and only closes the layer.
                HWMUserManager userManager = HWMUserManager.getInstance();

                if (userManager.getCurrentUserFightCoins() >= AVATAR_PRICE)
                {
                    if (avatar != null)
                    {
                        if (avatar.isUnlocked())
                        {
                            // The layer is removed first, so the grid cell is updated and selected
                            // on the visible picker.
                            removeView(unlockViewLayout);

                            avatarImageView.setIsLocked(false);

                            // Reuses the normal tap path, so this cell replaces any previous
                            // selection.
                            didTapAvatarImageView(avatarImageView);
                        }
                        else
                        {
                            // The coins are deducted before avatar.unlock() is called, and the
                            // badge shows the new balance afterwards.
                            userManager.removeCurrentUserFightCoins(AVATAR_PRICE, false, true);

                            avatar.unlock();

                            avatarImageView2.setIsLocked(false);

                            // The same button stays on screen relabelled Close, and its next press
                            // runs this handler again.
                            unlockMessageLabel.setText(R.string.kAvatarWasUnlocked);
                            unlockButton.setTitle(R.string.kGrpdClose, R.color.white, 18);
                            coinsButton.updateValue(userManager.getCurrentUserFightCoins());
                        }
                    }
                }
                else
                {
                    removeView(unlockViewLayout);
                }
            }
        });
        // Added last, so the button sits below the title, avatar and message in the vertical
        // panel.
        containerLayout.addView(unlockButton, HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50 * this.dp), 10, 5, 10, 15));
    }

    /**
     * Keeps exactly one selected cell by clearing the previous one before marking the new one. A
     * null argument leaves the selection unchanged, and tapping the selected cell again leaves it
     * selected.
     */
    @Override
    public void didTapAvatarImageView(HWMAvatarImageView avatarImageView)
    {
        if (avatarImageView == null)
        {
            return;
        }

        if (this.currentAvatarImageView != null)
        {
            this.currentAvatarImageView.setIsSelected(false);
        }

        this.currentAvatarImageView = avatarImageView;
        this.currentAvatarImageView.setIsSelected(true);
    }

    /**
     * Entry point the cells use to open the unlock overlay; it simply forwards the cell.
     */
    @Override
    public void showUnlockView(HWMAvatarImageView avatarImageView)
    {
        this.showUnlockAvatarView(avatarImageView);
    }
}
