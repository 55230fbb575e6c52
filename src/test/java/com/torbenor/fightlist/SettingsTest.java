/*
 * Drives the settings tab as a new guest, on a tall screen so every list row is laid out and
 * tapRow can reach it. It checks that a username and a language change reach the server and that
 * Home restarts in the chosen locale. It also covers the rating overlay's two outcomes, the
 * one-time coins for each follow-us row, and whether the Notifications switch lets another
 * player's nudge reach this device. Server state is checked with onServer, which runs a query and
 * idles until its background find has filled the list.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseServer;
import com.torbenor.fightlist.activities.HWMFollowUsActivity;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.activities.HWMLanguageActivity;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;
import com.torbenor.fightlist.views.home.settings.HWMAppRatingView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The settings tab (a tall screen, so that every row of the list is laid out). */
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsTest extends AppTestCase {

    @Test
    public void usernameChangeThenLanguageRestartsHomeInIt() {
        HWMHomeActivity home = openSettings("ada");

        tapRow(home, "Username");
        AppDriver.type(home, "Bea");
        AppDriver.tap(home, "OK");
        AppDriver.find(home, "Bea");
        // Exactly one user on the server now has firstName Bea, so the Username row writes the
        // first name.
        assertEquals(1, onServer(HWMUser.class, "firstName", "Bea").size());

        tapRow(home, "Language");
        HWMLanguageActivity languages = AppDriver.follow(home, HWMLanguageActivity.class);
        tapRow(languages, "France");
        // The back button is found by the string resource it displays.
        AppDriver.tap(languages, languages.getString(R.string.fa_chevron_left)); // the top bar's back chevron
        assertTrue(languages.isFinishing());
        // Passes the finished language screen's result code and data to Home, as the system would.
        shadowOf(home).receiveResult(languages.getIntent(), shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        AppDriver.idle();

        // Home starts a new instance of itself, which picks up the new locale.
        HWMHomeActivity restarted = AppDriver.follow(home, HWMHomeActivity.class);
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", HWMUser.getParseCurrentUser().getLanguage());
        AppDriver.find(restarted, "Username"); // back on the settings tab, in English: the app has no French texts
    }

    @Test
    public void rateOneToThreeStarsSavesTheIssueFourAndFiveOpenTheStore() {
        HWMHomeActivity home = openSettings("ada");

        tapRow(home, "Rate the app");
        AppDriver.idle(1000);
        // Index 2 is the third star. At 1 to 3 stars, an issue choice is offered, and the chosen
        // issue is saved with the current user, without opening any activity.
        AppDriver.tap(stars(home).get(2));
        AppDriver.tap(home, "Too many bugs");
        List<ParseObject> ratings = onServer("AppRating", "issue", "TooManyBugs");
        assertEquals(1, ratings.size());
        assertEquals(HWMUser.getParseCurrentUser(), ratings.get(0).get("user"));
        assertNull(shadowOf(home).getNextStartedActivity());

        tapRow(home, "Rate the app");
        AppDriver.idle(1000);
        // Index 4 is the fifth star, which leads to the Rate button and the store page for this
        // package.
        AppDriver.tap(stars(home).get(4));
        AppDriver.tap(AppDriver.exactly(home, "Rate"));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.torbenor.fightlist", store.getDataString());
        assertEquals(1, onServer("AppRating", "osType", "android").size());
    }

    @Test
    public void eachFollowUsRowGivesFiveHundredCoinsOnceAndOpensThePage() {
        HWMHomeActivity home = openSettings("ada");
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();

        tapRow(home, "Follow us");
        HWMFollowUsActivity followUs = AppDriver.follow(home, HWMFollowUsActivity.class);
        tapRow(followUs, "Follow us on Twitter");
        // The first tap on the Twitter row credits 500 coins and opens the page.
        assertEquals(coins + 500, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertTrue(shadowOf(followUs).getNextStartedActivity().getDataString().contains("FightList_EN"));

        // A second tap still opens the page but credits nothing more. The Facebook row below then
        // gives its own 500, for 1000 in all.
        tapRow(followUs, "Follow us on Twitter");
        assertEquals(coins + 500, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertTrue(shadowOf(followUs).getNextStartedActivity().getDataString().contains("FightList_EN"));

        tapRow(followUs, "Follow us on Facebook");
        assertEquals(coins + 1000, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertTrue(shadowOf(followUs).getNextStartedActivity().getDataString().contains("183150822024666"));
    }

    /** With the Notifications switch off on Bob's device, Ann's nudge reaches none of his installations; on again, it reaches his. */
    @Test
    public void notificationsSwitchDecidesWhetherPushesReachTheDevice() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        TwoPlayers.playTurn(players.ann, "Bob", 1, false);
        // The switch starts on, so the first pass turns it off and expects no target, and the
        // second turns it back on and expects Bob's installation.
        for (boolean on : new boolean[] {false, true}) {
            HWMHomeActivity home = TwoPlayers.startAs(players.bob);
            String bobsDevice = ParseInstallation.getCurrentInstallation().getString("installationId");
            AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings);
            View row = AppDriver.exactly(home, "Notifications");
            while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
            List<View> inRow = new ArrayList<>();
            AppDriver.collect(row, inRow, false);
            // The first Switch in the row; get() fails the test if the row has none.
            Switch notifications = (Switch) inRow.stream().filter(view -> view instanceof Switch).findFirst().get();
            assertEquals(!on, notifications.isChecked());
            notifications.performClick();

            home = TwoPlayers.startAs(players.ann);
            HWMUserPreferences.getInstance().remove("LAST_WIZZ_DATE_MATCH" + TwoPlayers.match().getMatchObjectId()); // an hour since the last nudge
            home.wizz(TwoPlayers.match(), null);
            List<JSONObject> pushes = ParseServer.sentPushes();
            // Reads the most recent push the server recorded and compares its installations list
            // as JSON text.
            assertEquals(on ? "[\"" + bobsDevice + "\"]" : "[]", pushes.get(pushes.size() - 1).getJSONArray("installations").toString());
        }
    }

    /** A new guest on Home, the first-game tutorial skipped, then the settings tab (the tab bar's last item). */
    private static HWMHomeActivity openSettings(String name) {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial(name);
        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings);
        AppDriver.find(home, "Settings");
        return home;
    }

    /** Taps the list row that shows the text, as a tap on a list item does. */
    private static void tapRow(Activity activity, String text) {
        View row = AppDriver.find(activity, text);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        AppDriver.clickListItem(list, list.getPositionForView(row));
    }

    /** The five stars of the rating overlay, in order. */
    private static List<View> stars(Activity activity) {
        List<View> stars = new ArrayList<>();
        boolean inRating = false;
        for (View view : AppDriver.views(activity)) {
            // Once the rating view is met in traversal order, inRating stays true, so only image
            // views after it that have a touch listener count as stars.
            inRating |= view instanceof HWMAppRatingView;
            if (inRating && view instanceof ImageView && shadowOf(view).getOnTouchListener() != null) stars.add(view);
        }
        assertEquals(5, stars.size());
        return stars;
    }

    private static <T extends ParseObject> List<T> onServer(Class<T> type, String key, Object value) {
        return find(ParseQuery.getQuery(type).whereEqualTo(key, value));
    }

    private static List<ParseObject> onServer(String className, String key, Object value) {
        return find(ParseQuery.getQuery(className).whereEqualTo(key, value));
    }

    private static <T extends ParseObject> List<T> find(ParseQuery<T> query) {
        List<T> found = new ArrayList<>();
        // Stays empty if the callback has not run by the end of idle().
        query.findInBackground((objects, e) -> found.addAll(objects));
        AppDriver.idle();
        return found;
    }
}
