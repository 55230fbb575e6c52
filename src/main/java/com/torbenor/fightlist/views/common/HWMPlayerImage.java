/*
 * Draws a circular user picture: a round initials label sits behind an HWMRoundedImageView that
 * shows a cached bitmap, a downloaded Parse profile picture or a default drawable. A first-name
 * strip below and a plus badge can be added. Both constructors call init, which builds the views
 * and then resolves the picture through setImage(HWMUser) and setImage(String, ParseFile). That
 * lookup reads HWMLocalCache first and shows whatever bytes it holds. For users other than the
 * current one, it downloads the Parse file in the background when the cached file id differs. The
 * imageRequest token is shared by these calls, so a slow download applies its bitmap only if no
 * newer lookup has started since.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMAvatarsManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.Map;

/**
 * Player image to represent a webservice user
 */
public class HWMPlayerImage extends RelativeLayout {

    private HWMRoundedImageView roundedImageView;
    private TextView initialsTextView;
    private HWMAutoResizeTextView userFirstNameLabel;
    /**
     * Side length in pixels of the initials circle. When a border is shown the photo is drawn 4 dp
     * smaller, which leaves a 2 dp ring of the initials background visible.
     */
    private int imageSize;
    private float dp;
    private boolean shouldDisplayBorder = false;
    /**
     * Identity of the most recent picture lookup. The download callback compares it by reference,
     * and it is cleared when the user is null.
     */
    private Object imageRequest;

    /**
     * Initials come from HWMUtility.getInitials even when user is null. A null first name later
     * shows the kUnknownFirstName string.
     */
    public HWMPlayerImage(Context context, HWMUser user,
            int imageSize, int initialsBackground, int initialsTextColor,
            boolean shouldDisplayBorder, boolean shouldDisplayFirstname) {
        super(context);
        this.imageSize = imageSize;
        String initials = HWMUtility.getInitials(user);
        String firstName = null;
        if (user != null) {
            firstName = user.getFirstName();
        }
        init(initials,
                user,
                initialsBackground,
                initialsTextColor,
                shouldDisplayBorder,
                shouldDisplayFirstname,
                firstName);
    }

    /**
     * Builds an id-only picture with no initials text, border or name strip. init first shows the
     * default icon through setImage(HWMUser) with a null user, and setImage(userId, null) then
     * replaces it with the cached image or an avatar.
     */
    public HWMPlayerImage(Context context,
            String userId,
            int imageSize,
            int initialsBackground,
            int initialsTextColor) {
        super(context);
        this.imageSize = imageSize;
        init("",
                null,
                initialsBackground,
                initialsTextColor,
                false,
                false,
                null);
        setImage(userId, null);
    }

    private void init(String initials,
            HWMUser user,
            int initialsBackground,
            int initialsTextColor,
            boolean shouldDisplayBorder,
            boolean shouldDisplayFirstname,
            Object firstName) {
        this.dp = HWMConstants.getDp(getContext());

        // Clipping is turned off so that child content may draw past this layout's bounds.
        setClipToPadding(false);
        setClipChildren(false);

        initialsTextView = new TextView(getContext());
        initialsTextView.setText(initials);
        initialsTextView.setTextColor(ContextCompat.getColor(getContext(), initialsTextColor));
        initialsTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Light.otf"));
        initialsTextView.setGravity(Gravity.CENTER);
        initialsTextView.setTextSize(18);
        setInitialsBackgroundColor(initialsBackground);
        RelativeLayout.LayoutParams initialsParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        initialsParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(initialsTextView, initialsParams);

        roundedImageView = new HWMRoundedImageView(getContext());
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundedImageView.setImageResource(R.drawable.icuser);

        this.shouldDisplayBorder = shouldDisplayBorder;
        // For example, imageSize 120 px with dp 2.0 and a border gives a 112 px photo centered
        // over the 120 px circle.
        int photoSize = this.imageSize - (shouldDisplayBorder ? (int) (dp * 4) : 0);
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(photoSize, photoSize);
        photoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(roundedImageView, photoParams);

        // With a name strip, both circles move to the top with a 15 dp margin. The photo gets 17
        // dp when bordered so that it stays centered inside the ring. A 30 dp strip is pinned 5 dp
        // above the bottom.
        if (shouldDisplayFirstname) {
            initialsParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            initialsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            initialsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            initialsParams.topMargin = (int) (15 * dp);

            photoParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            photoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            photoParams.topMargin = (int) ((15 + (shouldDisplayBorder ? 2 : 0)) * dp);

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setClipToPadding(false);
            relativeLayout.setClipChildren(false);
            RelativeLayout.LayoutParams firstNameStripParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (30 * dp));
            firstNameStripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            firstNameStripParams.bottomMargin = (int) (5 * dp);
            addView(relativeLayout, firstNameStripParams);

            userFirstNameLabel = new HWMAutoResizeTextView(getContext());
            userFirstNameLabel.setText(firstName != null ? firstName.toString() : getContext().getString(R.string.kUnknownFirstName));
            userFirstNameLabel.setGravity(Gravity.CENTER);
            userFirstNameLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            userFirstNameLabel.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
            userFirstNameLabel.setSingleLine(true);
            userFirstNameLabel.setMaxLines(1);
            userFirstNameLabel.setTextSize(20f);
            userFirstNameLabel.setMinTextSize(8);
            userFirstNameLabel.setEllipsize(TextUtils.TruncateAt.END);
            userFirstNameLabel.setPadding(0, (int) (-10 * dp), 0, 0);
            relativeLayout.addView(userFirstNameLabel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // This runs last because setImage needs roundedImageView to exist already.
        setImage(user);
    }

    private void setInitialsBackgroundColor(int initialsBackground) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), initialsBackground));
        // A corner radius of half the side turns the square label into a circle, for example 60
        // for a 120 px side.
        gradientDrawable.setCornerRadius((float) (imageSize / 2.0));
        initialsTextView.setBackground(gradientDrawable);
    }

    /**
     * Refreshes the picture and the initials, and the first name only when the strip was built.
     * Starting a new lookup makes any pending download for the previous user drop its bitmap.
     */
    public void setUser(HWMUser user) {
        setImage(user);
        if (initialsTextView != null) {
            initialsTextView.setText(HWMUtility.getInitials(user));
        }
        if (userFirstNameLabel != null) {
            String firstName = null;
            if (user != null) {
                firstName = user.getFirstName();
            }
            userFirstNameLabel.setText(firstName != null ? firstName : getContext().getString(R.string.kUnknownFirstName));
        }
    }

    private void setImage(HWMUser user) {
        if (user != null) {
            setImage(user.getUserObjectId(), user.getProfilePicture());
        } else {
            // Clearing the token makes any in-flight download for an earlier user drop its result.
            imageRequest = null;
            setImage(R.drawable.icuser);
        }
    }

    private void setImage(String userId, ParseFile profilePictureParseFile) {
        // A fresh object per call gives each lookup a unique identity. The download callback
        // captures it as request.
        final Object request = new Object();
        imageRequest = request;
        try {
            // An empty id falls back to the default icon. A null id throws here and is only logged
            // by the catch below.
            if (userId.isEmpty()) {
                setImage(R.drawable.icuser);
            } else {
                byte[] imageData = null;
                // The cached map may hold image bytes under image and the source file id under
                // parseFileId, and either key may be absent.
                Map<String, Object> userImage = HWMLocalCache.getInstance().retrieveImage(userId);
                String cachedParseFileId = null;
                if (userImage != null) {
                    if (userImage.containsKey("image")) {
                        imageData = (byte[]) userImage.get("image");
                    }
                    if (userImage.containsKey("parseFileId")) {
                        cachedParseFileId = (String) userImage.get("parseFileId");
                    }
                } else {
                    setImage(R.drawable.icuser);
                }
                // Cached bytes are shown at once, even if a newer file is about to download, so
                // the view is not left on the default icon meanwhile.
                if (imageData != null) {
                    setImage(HWMUtility.convertBytesToBitmap(imageData));
                } else {
                    setImage(R.drawable.icuser);
                }
                // For the signed-in user the cache is the only source, with no download and no
                // avatar fallback. A null current user throws and is logged by the catch.
                HWMUser currentUser = HWMUser.getParseCurrentUser();
                if (!userId.equals(currentUser.getUserObjectId())) {
                    if (profilePictureParseFile != null) {
                        // The file id is the part of the file name before the first underscore.
                        // For example, abc_photo.jpg gives abc.
                        String[] parseFileNameSplited = profilePictureParseFile.getName().split("_");
                        String parseFileId = "";
                        if (parseFileNameSplited.length > 0) {
                            parseFileId = parseFileNameSplited[0];
                        }
                        // A download starts only when there is no cache entry, no bytes, no stored
                        // id, or the stored id differs from the current file's. An unchanged
                        // picture is therefore not fetched again.
                        if (userImage == null || imageData == null || cachedParseFileId == null || !cachedParseFileId.equals(parseFileId)) {
                            String finalParseFileId = parseFileId;
                            profilePictureParseFile.getDataInBackground(new GetDataCallback() {
                                public void done(byte[] data, ParseException e) {
                                    if (e == null) {
                                        //saveImage in GreenDao
                                        String key = String.format("%s:%s", userId, finalParseFileId);
                                        HWMUtility.saveImageInGreenDao(key, data);
                                        Bitmap downloadedImage = HWMUtility.convertBytesToBitmap(data);
                                        // The reference check skips the bitmap if another lookup
                                        // started after this one, but the data has still been
                                        // saved. Failed downloads are ignored, which keeps the
                                        // cached or default image.
                                        if (downloadedImage != null && request == imageRequest) {
                                            setImage(downloadedImage);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // No profile picture, so setting the default avatar
                        int avatarIndex = HWMAvatarsManager.getInstance().getAvatar(userId);
                        // Users without a Parse file get the value HWMAvatarsManager returns for
                        // userId, which is passed on to setImage(int).
                        setImage(avatarIndex);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("FightList", e.toString());
        }
    }

    /**
     * Overload that keeps the initials label visible.
     */
    public void setImageResource(int imageId, int color, int squareSize) {
        setImageResource(imageId, color, squareSize, true);
    }

    /**
     * Shrinks the photo by squareSize, plus 4 dp when bordered, so the initials circle shows
     * around it. For example, imageSize 120 with squareSize 40 and no border gives an 80 px icon.
     * SRC_IN paints every opaque pixel of the drawable in color. Only the width and height change,
     * so the position rules set in init still apply.
     */
    public void setImageResource(int imageId, int color, int squareSize, boolean shouldDisplayInitials) {
        if (roundedImageView != null) {
            roundedImageView.setVisibility(View.VISIBLE);
            initialsTextView.setVisibility(shouldDisplayInitials ? View.VISIBLE : View.GONE);
            setImage(imageId);
            roundedImageView.setColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_IN);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roundedImageView.getLayoutParams();
            layoutParams.height = imageSize - squareSize - (shouldDisplayBorder ? (int) (dp * 4) : 0);
            layoutParams.width = imageSize - squareSize - (shouldDisplayBorder ? (int) (dp * 4) : 0);
            roundedImageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides the photo so that the initials circle alone shows an icon-font glyph, with
     * fontAwesomeId read as a string resource. roundedImageView stays hidden until
     * setImageResource makes it visible again.
     */
    public void setIconTitle(int fontAwesomeId, int textColor, int backgroundColor) {
        if (roundedImageView != null) {
            roundedImageView.setVisibility(View.GONE);
        }
        if (initialsTextView != null) {
            initialsTextView.setTextSize(24);
            initialsTextView.setText(fontAwesomeId);
            setInitialsBackgroundColor(backgroundColor);
            initialsTextView.setTextColor(ContextCompat.getColor(getContext(), textColor));
            initialsTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
        }
    }

    /**
     * A null bitmap, for example from bytes that could not be decoded, leaves the current image
     * unchanged.
     */
    public void setImage(Bitmap bmp) {
        if (bmp != null) {
            roundedImageView.setImageBitmap(bmp);
        }
    }

    /**
     * Clears the drawable but leaves the view's visibility as it was.
     */
    public void removeImage() {
        if (roundedImageView != null) {
            roundedImageView.setImageDrawable(null);
        }
    }

    public void setImage(int id) {
        roundedImageView.setImageResource(id);
    }

    /**
     * plusButtonSize is in dp. A white circle of that size sits at the bottom-right, 3 dp up and 6
     * dp in, and holds a gray circle 0.86 times its size whose radius of 0.43 keeps it round. For
     * example, size 20 gives a 17.2 dp inner circle with a 10 sp glyph.
     */
    public void addPlusIcon(int plusButtonSize) {
        // Add a plus button on the image
        RelativeLayout floatingPlusButton = new RelativeLayout(getContext());
        HWMUtility.setRoundedBackground(getContext(), floatingPlusButton, R.color.white, (int) (plusButtonSize / 2.0 * dp));
        RelativeLayout.LayoutParams plusButtonParams = new RelativeLayout.LayoutParams((int) (plusButtonSize * dp), (int) (plusButtonSize * dp));
        plusButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        plusButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        plusButtonParams.bottomMargin = (int) (3 * dp);
        plusButtonParams.rightMargin = (int) (6 * dp);
        addView(floatingPlusButton, plusButtonParams);
        TextView floatingPlusLabel = new TextView(getContext());
        floatingPlusLabel.setSoundEffectsEnabled(false);
        floatingPlusLabel.setText(R.string.fa_plus);
        floatingPlusLabel.setTextSize((int) (plusButtonSize * 0.5));
        floatingPlusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        HWMUtility.setRoundedBackground(getContext(), floatingPlusLabel, R.color.gray_light2, (int) (0.43 * plusButtonSize * dp));
        floatingPlusLabel.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
        floatingPlusLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams plusLabelParams = new RelativeLayout.LayoutParams((int) (plusButtonSize * 0.86 * dp), (int) (plusButtonSize * 0.86 * dp));
        plusLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        floatingPlusButton.addView(floatingPlusLabel, plusLabelParams);
    }
}
