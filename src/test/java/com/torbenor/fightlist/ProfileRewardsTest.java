/*
 * Signs up a guest past the tutorial and drives Home through AppDriver to check two things: that
 * an avatar or a picked photo is stored as the user's profile picture on the server and drawn in
 * Home's header, and that daily rewards, the rewarded-ad multiplier, the two spin wheels and the
 * assiduity bonus change the coins as expected. backgroundAndBack pauses and resumes the same
 * activity so the app runs its becoming-active path. Dates the reward logic reads are set directly
 * in HWMUserPreferences before that. Finished rounds from round() feed HWMAssiduityManager's count
 * when their answers are marked viewed. Wheel tests draw one frame before tapping SPIN, then poll
 * the coins against the wall clock until the prize lands.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.managers.HWMAssiduityManager;
import com.torbenor.fightlist.managers.HWMAvatarsManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.models.HWMAvatar;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMPlayerImage;
import com.torbenor.fightlist.views.common.HWMRoundedImageView;
import com.torbenor.fightlist.views.home.home.HWMAvatarImageView;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Profile picture and rewards, from Home. Real graphics, so that pictures can be compared. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileRewardsTest extends AppTestCase {

    // Profile picture

    @Test
    public void lockedAvatarUnlockedForCoinsBecomesTheUploadedProfilePicture() {
        // A new guest holds 200 coins, as the third test asserts, so the 400 added below bring the
        // total to 600.
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        HWMUserManager.getInstance().addCurrentUserFightCoins(400, false, true); // 600 coins
        // Index 4 is the fifth avatar tile. The test relies on it still being locked, which the
        // next line checks.
        HWMAvatar avatar = HWMAvatarsManager.getInstance().getAvatars().get(4);
        assertFalse(avatar.isUnlocked());

        AppDriver.tap(profilePicture(home));
        AppDriver.tap(home, "Choose an avatar");
        AppDriver.tap(avatarTiles(home).get(4));
        // Unlocking costs 500 coins: 600 - 500 leaves the 100 asserted next.
        AppDriver.tap(AppDriver.exactly(home, "Unlock"));
        assertEquals(100, HWMUserManager.getInstance().getCurrentUserFightCoins());
        AppDriver.find(home, "Avatar unlocked!");
        AppDriver.tap(AppDriver.exactly(home, "Close"));
        // Closing the confirmation returns to the grid. The same tile, now unlocked, is tapped
        // again, and OK picks it as the picture.
        AppDriver.tap(avatarTiles(home).get(4));
        AppDriver.tap(AppDriver.exactly(home, "OK"));

        // avatar.getId() serves as a raw resource id, so the expected bitmap is that resource
        // decoded. sameAs then compares size, config and every pixel.
        assertUploadedAndShown(home, BitmapFactory.decodeStream(home.getResources().openRawResource(avatar.getId())));
        AppDriver.exactly(home, "100"); // the header's coins
    }

    @Test
    public void pickedPhotoBecomesTheUploadedProfilePicture() throws Exception {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        // A 30 by 20 bitmap filled with one opaque colour. PNG is lossless, so what the app
        // decodes from these bytes can match the photo with sameAs.
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver hands these PNG bytes to whoever opens the uri, as the
        // media store would.
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        AppDriver.tap(profilePicture(home));
        AppDriver.tap(home, "Photo");
        // Tapping Photo starts a chooser instead of opening an image directly. The test answers it
        // with RESULT_OK and the uri, as a gallery would.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // Lets the decoding and the upload finish before the checks.
        AppDriver.idle();

        assertUploadedAndShown(home, photo);
    }

    @Test
    public void lockedAvatarIsNotUnlockedWithoutFiveHundredCoins() {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        // 200 coins is below the 500 an unlock costs.
        assertEquals(200, HWMUserManager.getInstance().getCurrentUserFightCoins());
        HWMAvatar avatar = HWMAvatarsManager.getInstance().getAvatars().get(5);

        AppDriver.tap(profilePicture(home));
        AppDriver.tap(home, "Choose an avatar");
        AppDriver.tap(avatarTiles(home).get(5));
        AppDriver.find(home, "Unlock this avatar");
        // Close leaves the prompt without unlocking, so the coins, the lock and the prompt's text
        // are all checked afterwards.
        AppDriver.tap(AppDriver.exactly(home, "Close"));

        assertEquals(200, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertFalse(avatar.isUnlocked());
        assertFalse(AppDriver.texts(home).contains("Unlock this avatar"));
    }

    // Rewards

    @Test
    public void dailyRewardOnBecomingActiveIsCollectedOnceADay() {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        // Moves the account's recorded creation ten minutes back before the app comes back to the
        // foreground, after which the daily bonus is expected to show.
        accountMadeMinutesAgo(10);

        backgroundAndBack(home);
        AppDriver.find(home, "DAILY BONUS");
        AppDriver.tap(AppDriver.exactly(home, "COLLECT"));
        // Leaves time for the collection to finish before the coins are read.
        AppDriver.idle(3000);
        assertEquals(210, HWMUserManager.getInstance().getCurrentUserFightCoins()); // day one: 10
        assertFalse(AppDriver.texts(home).contains("DAILY BONUS"));

        // A second return on the same day must not offer the bonus again, since today's reward is
        // already collected.
        backgroundAndBack(home);
        assertFalse(AppDriver.texts(home).contains("DAILY BONUS"));
    }

    @Test
    public void rewardedAdTriplesTheDailyRewardAndTheVideoWheelGivesItsSlicesCoins() {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        HWMUserManager.getInstance().setHasSeenGrpdPopup(true); // consent answered, outside France: ads run
        backgroundAndBack(home); // the ad service starts
        accountMadeMinutesAgo(10);
        backgroundAndBack(home); // a rewarded ad loads, the daily reward shows

        // x3 stands in place of COLLECT and runs the rewarded ad that the return above loaded.
        AppDriver.tap(AppDriver.exactly(home, "x3"));
        AppDriver.idle(3000);
        assertEquals(230, HWMUserManager.getInstance().getCurrentUserFightCoins()); // 3 x 10

        AppDriver.tap(home, "Free coins");
        // The same label reads SPIN before the spin and the won slice's coins after it. It is
        // kept, so it can be read once the wheel stops.
        TextView wheelLabel = AppDriver.exactly(home, "SPIN");
        drawFrame(home); // the wheel lays out its slices while it is drawn
        AppDriver.tap(wheelLabel);
        long giveUp = System.currentTimeMillis() + 15000; // the wheel slows down on the wall clock
        // Stops at the first change to the coins, or after 15 seconds. The label is then parsed as
        // a whole number, so the test fails if it shows anything else.
        while (HWMUserManager.getInstance().getCurrentUserFightCoins() == 230 && System.currentTimeMillis() < giveUp) {
            AppDriver.idle(10);
        }
        int slice = Integer.parseInt(wheelLabel.getText().toString());
        AppDriver.idle(3000);
        // For example, a 50-coin slice gives 230 + 50 = 280.
        assertEquals(230 + slice, HWMUserManager.getInstance().getCurrentUserFightCoins());
        AppDriver.find(home, "Next video");
    }

    @Test
    public void dailyRewardCountsTheCollectedDaysBeforeTodayUpToTheFirstGap() {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        accountMadeMinutesAgo(10);
        // Marks the reward collected 1, 2 and 4 days ago, leaving day 3 as a gap, under keys built
        // from the date as dd_MM_yyyy. Counting back from yesterday, 2 days are found before the
        // gap and day 4 is ignored, so today is day three: 3 x 10 = 30 coins on top of 200.
        for (int daysAgo : new int[]{1, 2, 4}) {
            HWMUserPreferences.getInstance().saveBoolean("dailyRewardCollectedKey_" + new SimpleDateFormat("dd_MM_yyyy").format(HWMUtility.addDayToDate(new Date(), -daysAgo)), true);
        }

        backgroundAndBack(home);
        AppDriver.tap(AppDriver.exactly(home, "COLLECT"));
        AppDriver.idle(3000);
        assertEquals(230, HWMUserManager.getInstance().getCurrentUserFightCoins()); // day three: 30
    }

    @Test
    public void assiduityBonusAfterFiveWonRoundsViewedSpinsTheGiftWheelThenWaitsADay() {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        HWMUser me = HWMUser.getParseCurrentUser();
        // Won 3 to 1 against the opponent, so it counts toward the bonus.
        HWMSet firstWin = round(3, 1);
        firstWin.setAnswerHasBeenViewedBy(me, true);
        firstWin.setAnswerHasBeenViewedBy(me, true); // viewed again: counted once
        round(1, 2).setAnswerHasBeenViewedBy(me, true); // lost: not counted
        // Three more won rounds, each a new set, bring the count to 1 + 3 = 4.
        for (int i = 0; i < 3; i++) round(2, 0).setAnswerHasBeenViewedBy(me, true);
        assertEquals(4, HWMAssiduityManager.getInstance().assiduityCount);
        // The fifth won round completes the bonus. Switching to Settings and back to Home lets
        // Home show the Loyalty bonus.
        round(2, 0).setAnswerHasBeenViewedBy(me, true);
        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings);
        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome);

        AppDriver.tap(home, "Loyalty bonus");
        // Gives the gift wheel time to appear before its label is looked up.
        AppDriver.idle(1000);
        TextView wheelLabel = AppDriver.exactly(home, "SPIN");
        drawFrame(home);
        AppDriver.tap(wheelLabel);
        long giveUp = System.currentTimeMillis() + 15000;
        // The baseline here is 200, because no daily reward is collected in this test.
        while (HWMUserManager.getInstance().getCurrentUserFightCoins() == 200 && System.currentTimeMillis() < giveUp) {
            AppDriver.idle(10);
        }
        int slice = Integer.parseInt(wheelLabel.getText().toString());
        AppDriver.idle(3000);
        assertEquals(200 + slice, HWMUserManager.getInstance().getCurrentUserFightCoins());

        // Once the bonus has been taken, a won round adds nothing until the day's wait ends.
        round(2, 0).setAnswerHasBeenViewedBy(me, true);
        assertEquals(0, HWMAssiduityManager.getInstance().assiduityCount); // no count during the day's wait
    }

    @Test
    public void assiduityBonusCollectedAMonthAgoDoesNotStopTheCount() {
        AppDriver.signUpGuestPastTutorial("ada");
        // 30 days in milliseconds is 2,592,000,000, which overflows int, so the L suffix keeps the
        // product a long.
        HWMUserPreferences.getInstance().saveLong("bonusAvailabilityDate", System.currentTimeMillis() - 30 * 86400000L);
        round(2, 0).setAnswerHasBeenViewedBy(HWMUser.getParseCurrentUser(), true);
        round(2, 0).setAnswerHasBeenViewedBy(HWMUser.getParseCurrentUser(), true);
        // Both won rounds count, so an availability date a month old does not block the count.
        assertEquals(2, HWMAssiduityManager.getInstance().assiduityCount);
    }

    // helpers

    /** The account's creation as this device recorded it at sign-up, moved back in time. */
    private static void accountMadeMinutesAgo(int minutes) {
        // The L suffix keeps minutes * 60000 in long arithmetic.
        HWMUserPreferences.getInstance().saveLong("currentUserCreationDate", System.currentTimeMillis() - minutes * 60000L, false);
    }

    /** The app goes to the background for longer than an activity change takes, then comes back. */
    private static void backgroundAndBack(Activity activity) {
        // Instrumentation drives onPause and onResume on the same activity, so no new Home is
        // created.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        AppDriver.idle(3000);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppDriver.idle(1000);
    }

    /** Draws the screen once, as the device does before the player can tap what it shows. */
    private static void drawFrame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Renders into an offscreen bitmap the size of the window. The decor view must be laid out
        // first, since createBitmap rejects a width or height of 0.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A round of a match against another player, both answers in, with the given points. */
    private static HWMSet round(int myPoints, int theirPoints) {
        HWMMatch match = new HWMMatch();
        match.setUser1(HWMUser.getParseCurrentUser());
        // The opponent is only a pointer with the id "opponent01", never saved or fetched.
        match.setUser2(ParseObject.createWithoutData(HWMUser.class, "opponent01"));
        HWMSet set = new HWMSet();
        set.setMatch(match);
        // Each player gets one correct answer whose point is the given score, so the higher score
        // wins the round.
        set.addAnswer(answers(myPoints), match.getUser1());
        set.addAnswer(answers(theirPoints), match.getUser2());
        return set;
    }

    private static ArrayList<Map<String, Object>> answers(int points) {
        ArrayList<Map<String, Object>> answers = new ArrayList<>();
        Map<String, Object> answer = new HashMap<>();
        answer.put("correct", true);
        // The point is stored as a String, the way the game records it.
        answer.put("point", String.valueOf(points));
        answers.add(answer);
        return answers;
    }

    /** The player's own picture in Home's profile header. */
    private static HWMPlayerImage profilePicture(Activity activity) {
        return AppDriver.find(activity, HWMPlayerImage.class);
    }

    private static List<HWMAvatarImageView> avatarTiles(Activity activity) {
        List<HWMAvatarImageView> tiles = new ArrayList<>();
        // Tiles are kept in the traversal order of AppDriver.views, which the tests index into (4
        // and 5).
        for (View view : AppDriver.views(activity)) {
            if (view instanceof HWMAvatarImageView) tiles.add((HWMAvatarImageView) view);
        }
        return tiles;
    }

    /** The picture is the player's file on the server, and Home's profile header shows it. */
    private static void assertUploadedAndShown(Activity home, Bitmap expected) {
        HWMUser user = HWMUser.getParseCurrentUser();
        List<HWMUser> withPicture = new ArrayList<>();
        // Finds every user with a profilePicture set. Exactly one is expected, and it must be the
        // current user's own instance, not merely an equal one.
        ParseQuery.getQuery(HWMUser.class).whereExists("profilePicture").findInBackground((users, e) -> withPicture.addAll(users));
        AppDriver.idle();
        assertEquals(1, withPicture.size());
        assertTrue(withPicture.get(0) == user);
        // The file's bytes on the server are decoded and compared pixel by pixel with the expected
        // bitmap.
        Bitmap stored = BitmapFactory.decodeStream(new ByteArrayInputStream(fileData(user)));
        assertTrue(stored.sameAs(expected));

        for (View view : AppDriver.views(home)) {
            // Only a rounded image whose direct parent is the header's player image counts. The
            // first one found decides, and finding none fails with the error below.
            if (view instanceof HWMRoundedImageView && view.getParent() == profilePicture(home)) {
                assertTrue(((BitmapDrawable) ((HWMRoundedImageView) view).getDrawable()).getBitmap().sameAs(expected));
                return;
            }
        }
        throw new AssertionError("no picture in the profile header");
    }

    private static byte[] fileData(HWMUser user) {
        // A one-element array lets the callback hand back the bytes. It stays null if the callback
        // has not run by the end of idle().
        byte[][] data = new byte[1][];
        user.getProfilePicture().getDataInBackground((bytes, e) -> data[0] = bytes);
        AppDriver.idle();
        return data[0];
    }
}
