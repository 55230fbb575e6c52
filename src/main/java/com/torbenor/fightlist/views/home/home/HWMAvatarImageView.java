/*
 * Shows one avatar as a tile of three stacked, centered layers: a bordered base image with a 3dp
 * ring, the avatar's own image inset by 3dp, and a lock overlay of an icon above a label inset by
 * 5dp. The constructor builds the layers and applies the avatar's lock state. Owners later call
 * setIsLocked and setIsSelected to update the dimming, the overlay and the border color in place.
 * A tap goes to the callback interface: showUnlockView for a locked avatar, didTapAvatarImageView
 * otherwise.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAvatarImageView;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.models.HWMAvatar;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMRoundedImageView;

public class HWMAvatarImageView extends RelativeLayout {


    private HWMRoundedImageView roundedBorderImageView;
    private HWMRoundedImageView roundedImageView;
    private HWMAvatar avatar;
    private Context context;
    private HWMIAvatarImageView iAvatarImageView;
    private LinearLayout lockLayout;
    private float dp;

    /**
     * The avatar must not be null, because initView reads its image id and lock state without a
     * check.
     */
    public HWMAvatarImageView(Context context, HWMAvatar avatar, HWMIAvatarImageView iAvatarImageView) {
        super(context);

        this.avatar = avatar;
        this.context = context;
        this.iAvatarImageView = iAvatarImageView;
        this.initView();
    }

    private void initView() {

        this.dp = getResources().getDisplayMetrics().density;

        this.roundedBorderImageView = new HWMRoundedImageView(this.getContext());
        this.roundedBorderImageView.setBorderColor(ContextCompat.getColor(this.getContext(), R.color.HWMMessageColor));
        this.roundedBorderImageView.setBorderWidth((int)(3 * this.dp));
        this.roundedBorderImageView.setImageResource(R.drawable.icavatarwhite);
        LayoutParams iconBorderParams = HWMUtility.getCenterRelativeLayoutParams(this.context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(this.roundedBorderImageView, iconBorderParams);

        this.roundedImageView = new HWMRoundedImageView(this.getContext());
        this.roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The avatar's id is used directly as a drawable resource id.
        this.roundedImageView.setImageResource(this.avatar.getId());

        RelativeLayout.LayoutParams iconParams = HWMUtility.getCenterRelativeLayoutParams(this.context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 3dp margin matches the border width, so the avatar image sits inside the ring drawn
        // by the layer beneath.
        iconParams.setMargins((int)(3 * this.dp), (int)(3 * this.dp), (int)(3 * this.dp), (int)(3 * this.dp));
        this.addView(this.roundedImageView, iconParams);


        this.lockLayout = new LinearLayout(this.getContext());
        this.lockLayout.setOrientation(LinearLayout.VERTICAL);
        // Transparent so the dimmed avatar shows through behind the icon and label.
        this.lockLayout.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams lockLayoutParams = HWMUtility.getCenterRelativeLayoutParams(this.context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lockLayoutParams.setMargins((int)(5 * this.dp), (int)(5 * this.dp), (int)(5 * this.dp), (int)(5 * this.dp));
        this.addView(this.lockLayout, lockLayoutParams);

        HWMAutoResizeTextView lockIcon = new HWMAutoResizeTextView(this.getContext());
        lockIcon.setMaxLines(1);
        lockIcon.setSingleLine();
        lockIcon.setTextSize(25);
        lockIcon.setTextColor(ContextCompat.getColor(this.getContext(), R.color.darkgray2));
        lockIcon.setGravity(Gravity.CENTER);
        lockIcon.setText(R.string.fa_locked);
        lockIcon.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/fontawesome-webfont.ttf"));
        // The icon takes 65% of the overlay's height and the label below it takes 35%.
        LinearLayout.LayoutParams lockIconParams = HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), LayoutParams.MATCH_PARENT, 0, 0.65f, 0, 10, 0, 0);
        this.lockLayout.addView(lockIcon, lockIconParams);


        HWMAutoResizeTextView lockedLabel = new HWMAutoResizeTextView(this.getContext());
        lockedLabel.setMaxLines(1);
        lockedLabel.setSingleLine();
        lockedLabel.setTextSize(14);
        lockedLabel.setTextColor(ContextCompat.getColor(this.getContext(), R.color.darkgray2));
        lockedLabel.setGravity(Gravity.CENTER);
        lockedLabel.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/BrandonText-Medium.otf"));
        lockedLabel.setText(R.string.kLocked);
        LinearLayout.LayoutParams lockedLabelParams = HWMUtility.getLinearLayoutParamsWithMargins(this.getContext(), LayoutParams.MATCH_PARENT, 0, 0.35f, 0, 0, 0, 10);
        this.lockLayout.addView(lockedLabel, lockedLabelParams);


        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a callback, taps do nothing; a null avatar is treated as unlocked here.
                if (HWMAvatarImageView.this.iAvatarImageView != null) {
                    if (HWMAvatarImageView.this.avatar != null && !HWMAvatarImageView.this.avatar.isUnlocked())
                        HWMAvatarImageView.this.iAvatarImageView.showUnlockView(HWMAvatarImageView.this);
                    else
                        HWMAvatarImageView.this.iAvatarImageView.didTapAvatarImageView(HWMAvatarImageView.this);
                }
            }
        });

        // The lock state is applied once when building; a later unlock shows only after
        // setIsLocked is called.
        boolean isLocked = !this.avatar.isUnlocked();

        this.setIsLocked(isLocked);

    }

    /**
     * Locked shows the overlay and dims the avatar to 20% opacity. Unlocked removes the overlay
     * from layout with GONE and restores full opacity.
     */
    public void setIsLocked(boolean isLocked) {
        if (this.lockLayout != null)
            this.lockLayout.setVisibility(isLocked ? VISIBLE : GONE);
        if (this.roundedImageView != null) {
            this.roundedImageView.setAlpha(isLocked ? 0.2f : 1.0f);
        }
    }

    /**
     * Selection only swaps the border color between two color resources; it does not touch the
     * lock state.
     */
    public void setIsSelected(boolean isSelected) {
        if (this.roundedBorderImageView != null)
            this.roundedBorderImageView.setBorderColor(ContextCompat.getColor(this.getContext(), isSelected ? R.color.HWMGamePlayButtonBackgroundColor : R.color.HWMMessageColor));
    }

    public HWMAvatar getAvatar() {
        return this.avatar;
    }
}
