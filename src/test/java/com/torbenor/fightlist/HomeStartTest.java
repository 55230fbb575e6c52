/*
 * Checks how Home starts: from a friend link that the package manager resolves, and for a new
 * player, whose tutorials must not come back once dismissed. openLink builds Home from the
 * resolved intent. openNewGame keeps the started intent in newGameIntent so the New game screen's
 * result can be handed back to Home by hand.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.activities.HWMGamePlayActivity;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.activities.HWMNewGameActivity;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** How Home starts: from a friend's link, and for a new player with the first-time tutorials. */
public class HomeStartTest extends AppTestCase {

    private static final String HOME_TUTORIAL = "Tap here to start your first game!";
    private static final String SEARCH_TUTORIAL = "Find your friends by their username and challenge them!";

    @Test
    public void linkWithAnIdShowsTheNewFriendCardToAddThenChallenge() {
        HWMHomeActivity adasHome = AppDriver.signUpGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        adasHome.logoutUser(true); // the app's log-out signs a new guest up: the player who opens Ada's link
        AppDriver.idle();

        // A link carrying a known user's ID shows the "New friend" card.
        HWMHomeActivity home = openLink("fightlist://friend?ID=" + ada.getObjectId());
        AppDriver.find(home, "New friend");

        AppDriver.tap(home, "Add friend");
        // Adding the friend puts Ada's object id in the friend list, and Challenge then saves a
        // new match in the local cache.
        assertTrue(HWMUserManager.getInstance().getFriends().contains(ada.getObjectId()));

        AppDriver.tap(home, "Challenge");
        AppDriver.idle();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        Intent roundOne = shadowOf(home).getNextStartedActivity(); // round one opens on top of the match overview
        Intent overview = shadowOf(home).getNextStartedActivity();
        assertEquals(HWMGamePlayActivity.class.getName(), roundOne.getComponent().getClassName());
        assertEquals(HWMGameOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(match.getMatchObjectId(), overview.getStringExtra("matchId"));
        // The opponent must be the same Ada instance, not an equal copy.
        assertTrue(match.getOpponentUser() == ada);
        assertFalse(AppDriver.texts(home).contains("New friend"));

        // An unknown ID shows no card.
        assertFalse(AppDriver.texts(openLink("fightlist://friend?ID=unknownId")).contains("New friend"));
    }

    /** Starts the activity the package manager resolves the link to, as a browser opening it would. */
    private HWMHomeActivity openLink(String link) {
        // Resolving the link with BROWSABLE and MATCH_DEFAULT_ONLY checks the manifest's intent
        // filter the way a browser's request would.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(HWMHomeActivity.class.getName(), target.name);
        // setClassName changes the view intent itself, so the resolved target is started with its
        // link data still attached.
        HWMHomeActivity home = Robolectric.buildActivity(HWMHomeActivity.class,
                view.setClassName(target.packageName, target.name)).setup().get();
        // Waits 1 s so the link's lookup can finish before texts are read.
        AppDriver.idle(1000);
        return home;
    }

    @Test
    public void newPlayerSeesTheHomeTutorialUntilSkippedAndTheSearchTutorialOnce() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        assertTrue(AppDriver.texts(home).contains(HOME_TUTORIAL));
        // Skip hides the home tutorial, and a new Home started later must not show it again.
        AppDriver.tap(home, "Skip");
        assertFalse(AppDriver.texts(home).contains(HOME_TUTORIAL));

        HWMNewGameActivity newGame = openNewGame(home);
        AppDriver.tap(newGame, SEARCH_TUTORIAL); // a tap anywhere on the dimmed screen closes it
        assertFalse(AppDriver.texts(newGame).contains(SEARCH_TUTORIAL));
        // The cancel result goes back against the intent that started New game.
        shadowOf(home).receiveResult(newGameIntent, Activity.RESULT_CANCELED, new Intent()); // back to Home

        // The search tutorial appears only on the first visit to New game.
        assertFalse(AppDriver.texts(openNewGame(home)).contains(SEARCH_TUTORIAL));
        HWMHomeActivity nextStart = Robolectric.buildActivity(HWMHomeActivity.class).setup().get();
        AppDriver.idle(1000);
        assertFalse(AppDriver.texts(nextStart).contains(HOME_TUTORIAL));
    }

    /**
     * Set by openNewGame so the test can pass the same intent back to Home in receiveResult.
     */
    private Intent newGameIntent;

    private HWMNewGameActivity openNewGame(HWMHomeActivity home) {
        AppDriver.tap(home, "New game");
        // The intent is peeked rather than taken, so it stays queued for follow.
        newGameIntent = shadowOf(home).peekNextStartedActivity();
        HWMNewGameActivity newGame = AppDriver.follow(home, HWMNewGameActivity.class);
        AppDriver.idle(1000);
        return newGame;
    }
}
