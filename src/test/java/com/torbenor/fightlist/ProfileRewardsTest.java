package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.managers.HWMAvatarsManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMAvatar;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.common.HWMPlayerImage;
import com.torbenor.fightlist.views.common.HWMRoundedImageView;
import com.torbenor.fightlist.views.home.home.HWMAvatarImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J19 profile picture and J20 rewards, from Home. Real graphics, so that pictures can be compared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileRewardsTest {

    // J19

    @Test
    public void lockedAvatarUnlockedForCoinsBecomesTheUploadedProfilePicture() {
        HWMHomeActivity home = home("ada");
        HWMUserManager.getInstance().addCurrentUserFightCoins(400, false, true); // 600 coins
        HWMAvatar avatar = HWMAvatarsManager.getInstance().getAvatars().get(4);
        assertFalse(avatar.isUnlocked());

        AppDriver.tap(profilePicture(home));
        AppDriver.tap(home, "Choose an avatar");
        AppDriver.tap(avatarTiles(home).get(4));
        AppDriver.tap(exactly(home, "Unlock"));
        assertEquals(100, HWMUserManager.getInstance().getCurrentUserFightCoins());
        AppDriver.find(home, "Avatar unlocked!");
        AppDriver.tap(exactly(home, "Close"));
        AppDriver.tap(avatarTiles(home).get(4));
        AppDriver.tap(exactly(home, "OK"));

        assertUploadedAndShown(home, BitmapFactory.decodeStream(home.getResources().openRawResource(avatar.getId())));
        exactly(home, "100"); // the header's coins
    }

    @Test
    public void pickedPhotoBecomesTheUploadedProfilePicture() throws Exception {
        HWMHomeActivity home = home("ada");
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        AppDriver.tap(profilePicture(home));
        AppDriver.tap(home, "Photo");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        AppDriver.idle();

        assertUploadedAndShown(home, photo);
    }

    @Test
    public void lockedAvatarIsNotUnlockedWithoutFiveHundredCoins() {
        HWMHomeActivity home = home("ada");
        assertEquals(200, HWMUserManager.getInstance().getCurrentUserFightCoins());
        HWMAvatar avatar = HWMAvatarsManager.getInstance().getAvatars().get(5);

        AppDriver.tap(profilePicture(home));
        AppDriver.tap(home, "Choose an avatar");
        AppDriver.tap(avatarTiles(home).get(5));
        AppDriver.find(home, "Unlock this avatar");
        AppDriver.tap(exactly(home, "Close"));

        assertEquals(200, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertFalse(avatar.isUnlocked());
        assertFalse(AppDriver.texts(home).contains("Unlock this avatar"));
    }

    // helpers

    /** A new guest on Home with the first-game tutorial skipped. */
    private static HWMHomeActivity home(String name) {
        HWMHomeActivity home = AppDriver.signUpGuest(name);
        AppDriver.tap(home, "Skip");
        return home;
    }

    /** The player's own picture in Home's profile header. */
    private static HWMPlayerImage profilePicture(Activity activity) {
        for (View view : AppDriver.views(activity)) {
            if (view instanceof HWMPlayerImage) return (HWMPlayerImage) view;
        }
        throw new AssertionError("no profile picture");
    }

    private static List<HWMAvatarImageView> avatarTiles(Activity activity) {
        List<HWMAvatarImageView> tiles = new ArrayList<>();
        for (View view : AppDriver.views(activity)) {
            if (view instanceof HWMAvatarImageView) tiles.add((HWMAvatarImageView) view);
        }
        return tiles;
    }

    private static View exactly(Activity activity, String text) {
        for (View view : AppDriver.views(activity)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        }
        throw new AssertionError("no view shows exactly \"" + text + "\" among " + AppDriver.texts(activity));
    }

    /** The picture is the player's file on the server, and Home's profile header shows it. */
    private static void assertUploadedAndShown(Activity home, Bitmap expected) {
        HWMUser user = HWMUser.getParseCurrentUser();
        List<HWMUser> withPicture = new ArrayList<>();
        ParseQuery.getQuery(HWMUser.class).whereExists("profilePicture").findInBackground((users, e) -> withPicture.addAll(users));
        AppDriver.idle();
        assertEquals(1, withPicture.size());
        assertTrue(withPicture.get(0) == user);
        Bitmap stored = BitmapFactory.decodeStream(new ByteArrayInputStream(fileData(user)));
        assertTrue(stored.sameAs(expected));

        for (View view : AppDriver.views(home)) {
            if (view instanceof HWMRoundedImageView && view.getParent() == profilePicture(home)) {
                assertTrue(((BitmapDrawable) ((HWMRoundedImageView) view).getDrawable()).getBitmap().sameAs(expected));
                return;
            }
        }
        throw new AssertionError("no picture in the profile header");
    }

    private static byte[] fileData(HWMUser user) {
        byte[][] data = new byte[1][];
        user.getProfilePicture().getDataInBackground((bytes, e) -> data[0] = bytes);
        AppDriver.idle();
        return data[0];
    }
}
