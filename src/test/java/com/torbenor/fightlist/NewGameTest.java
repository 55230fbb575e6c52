package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.activities.HWMGamePlayActivity;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.activities.HWMLanguageActivity;
import com.torbenor.fightlist.activities.HWMNewGameActivity;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar.HWMHomeTabbarPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

public class NewGameTest extends AppTestCase {

    /** Random with no open match creates one with five questions in the player's language; another player's Random joins it as user2. */
    @Test
    public void randomCreatesAnOpenMatchThatAnotherPlayerJoins() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        HWMNewGameActivity newGame = openNewGame(home);
        AppDriver.tap(newGame, "Random opponent");

        HWMMatch created = HWMLocalCache.getInstance().retrieveMatch();
        assertNotNull("saved on the server", created.getObjectId());
        assertSame(ada, created.getUser1());
        assertNull(created.getUser2());
        assertEquals(ada.getLanguage(), created.getMatchLanguage());
        for (int i = 0; i < 5; i++) {
            assertEquals("us players get the English lists", "en", created.getSet(i).getQuestion().getLang());
        }
        assertEquals(2, shadowOf(newGame).getResultCode());
        overviewAndRoundOneOpen(newGame);

        HWMNewGameActivity otherNewGame = openNewGame(AppDriver.signUpOtherGuest("bob"));
        AppDriver.tap(otherNewGame, "Random opponent");
        HWMMatch joined = HWMLocalCache.getInstance().retrieveMatch();
        assertSame(created, joined);
        assertSame(ada, joined.getUser1());
        assertSame(HWMUser.getParseCurrentUser(), joined.getUser2());
        assertEquals(1, shadowOf(otherNewGame).getResultCode());
        overviewAndRoundOneOpen(otherNewGame);
    }

    /** Random leaves out the open matches of current opponents: Bob, who challenged Ada, gets a match of his own; Cid joins Ada's. */
    @Test
    public void randomDoesNotJoinACurrentOpponentsOpenMatch() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        AppDriver.tap(openNewGame(home), "Random opponent");
        HWMMatch adasOpenMatch = HWMLocalCache.getInstance().retrieveMatch();

        AppDriver.signUpOtherGuest("bob");
        AppDriver.createMatch(ada);
        home = AppDriver.follow(AppDriver.launch(), HWMHomeActivity.class);
        assertEquals(List.of(ada.getObjectId()), HWMUserManager.getInstance().getCurrentOpponentsIds());
        AppDriver.tap(openNewGame(home), "Random opponent");
        assertNotSame(adasOpenMatch, HWMLocalCache.getInstance().retrieveMatch());

        HWMUserPreferences.getInstance().remove("CURRENT_OPPONENTS"); // Cid's device has recorded no opponents
        AppDriver.tap(openNewGame(AppDriver.signUpOtherGuest("cid")), "Random opponent");
        assertSame(adasOpenMatch, HWMLocalCache.getInstance().retrieveMatch());
    }

    /** In a language picked in Settings > Language: after the restart in Deutschland, Random creates a match of five German questions, and round one shows its German title. */
    @Test
    public void randomInAnotherLanguageGetsQuestionsInIt() {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarSettings);
        AppDriver.tapRow(home, "Language");
        HWMLanguageActivity languages = AppDriver.follow(home, HWMLanguageActivity.class);
        AppDriver.tapRow(languages, "Deutschland");
        AppDriver.tap(languages, languages.getString(R.string.fa_chevron_left)); // the top bar's back chevron
        shadowOf(home).receiveResult(languages.getIntent(), shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        AppDriver.idle();
        home = AppDriver.follow(home, HWMHomeActivity.class);
        AppDriver.tapTab(home, HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarHome);
        HWMNewGameActivity newGame = openNewGame(home);
        AppDriver.tap(newGame, "Random opponent");

        HWMMatch created = HWMLocalCache.getInstance().retrieveMatch();
        assertEquals("de", created.getMatchLanguage());
        for (int i = 0; i < 5; i++) {
            assertEquals("de", created.getSet(i).getQuestion().getLang());
        }
        String title = created.getSet(0).getQuestion().getQuestionTitle();
        assertTrue(title, Arrays.asList("Planeten des Sonnensystems", "Farben des Regenbogens", "Monate des Jahres", "Monate des Jahres mit 31 Tagen",
                "Schachfiguren", "Kontinente", "Wochentage").contains(title));
        AppDriver.exactly(overviewAndRoundOneOpen(newGame), title);
    }

    /** The search finds a player after the pause; Add makes a friend who is still one next time; Challenge opens a match, then the same unfinished one. */
    @Test
    public void searchAddThenChallengeAPlayer() {
        AppDriver.signUpGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        HWMHomeActivity home = AppDriver.signUpOtherGuest("bob");
        HWMUser bob = HWMUser.getParseCurrentUser();
        HWMNewGameActivity newGame = openNewGame(home);

        AppDriver.type(newGame, "ad");
        AppDriver.idle(600);
        assertFalse("no search before the pause", AppDriver.texts(newGame).contains("Ada"));
        AppDriver.idle(200);
        assertTrue(AppDriver.texts(newGame).contains("Ada"));
        AppDriver.tap(newGame, "Add friend");
        assertTrue(HWMUserManager.getInstance().getFriends().contains(ada.getObjectId()));

        newGame = reopenNewGame(home, newGame);
        List<String> texts = AppDriver.texts(newGame);
        assertTrue(texts.toString(), texts.indexOf("MY FRIENDS") < texts.indexOf("Ada") && texts.contains("Challenge"));
        AppDriver.tap(newGame, "Challenge");
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        assertSame(bob, match.getUser1());
        assertSame(ada, match.getUser2());
        assertEquals("a new match", 2, shadowOf(newGame).getResultCode());
        AppDriver.follow(newGame, HWMGamePlayActivity.class);

        newGame = reopenNewGame(home, newGame);
        AppDriver.tap(newGame, "Challenge");
        assertSame("the unfinished match they share", match, HWMLocalCache.getInstance().retrieveMatch());
        assertEquals(1, shadowOf(newGame).getResultCode());
    }

    /** The Fight List ID Ada copies on her Stats tab, pasted into Bob's search, finds her; a tap on her row challenges her. */
    @Test
    public void searchByACopiedIdFindsThePlayerToChallenge() {
        HWMHomeActivity adasHome = AppDriver.signUpGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        AppDriver.tapTab(adasHome, HWMHomeTabbarPage.HWMHomeTabbarStats);
        AppDriver.tap(adasHome, "Copy link");
        ClipboardManager clipboard = (ClipboardManager) adasHome.getSystemService(Context.CLIPBOARD_SERVICE);

        HWMNewGameActivity newGame = openNewGame(AppDriver.signUpOtherGuest("bob"));
        AppDriver.type(newGame, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppDriver.idle(800);
        AppDriver.tap(newGame, "Ada");
        assertSame(ada, HWMLocalCache.getInstance().retrieveMatch().getUser2());
        assertEquals("a new match", 2, shadowOf(newGame).getResultCode());
    }

    /** A swipe on a friend's row uncovers Remove; the friend leaves the list, also the next time it opens. */
    @Test
    public void swipeRemovesAFriend() {
        AppDriver.signUpGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        HWMHomeActivity home = AppDriver.signUpOtherGuest("bob");
        HWMUserManager.getInstance().addNewFriend(ada.getObjectId(), false);
        HWMNewGameActivity newGame = openNewGame(home);

        View row = AppDriver.withTouchListener(AppDriver.find(newGame, "Ada"));
        swipeLeft(row);
        assertTrue("Remove uncovered", row.getX() < 0);
        AppDriver.tap(newGame, "Remove");
        assertFalse(AppDriver.texts(newGame).contains("Ada"));

        newGame = reopenNewGame(home, newGame);
        assertFalse(AppDriver.texts(newGame).contains("Ada"));
    }

    private static HWMNewGameActivity openNewGame(HWMHomeActivity home) {
        AppDriver.tap(home, "New game");
        return AppDriver.follow(home, HWMNewGameActivity.class);
    }

    /** Closes New game with the back arrow's finish, hands Home its result, and opens New game again. */
    private static HWMNewGameActivity reopenNewGame(HWMHomeActivity home, HWMNewGameActivity newGame) {
        newGame.finish();
        ShadowActivity closed = shadowOf(newGame);
        shadowOf(home).receiveResult(newGame.getIntent(), closed.getResultCode(), closed.getResultIntent());
        AppDriver.idle();
        return openNewGame(home);
    }

    /** New game asked for the overview, then round one on top of it; both open. Round one is returned. */
    private static HWMGamePlayActivity overviewAndRoundOneOpen(HWMNewGameActivity newGame) {
        assertTrue(newGame.isFinishing());
        HWMGamePlayActivity play = AppDriver.follow(newGame, HWMGamePlayActivity.class);
        assertEquals(0, play.getIntent().getIntExtra("setIndex", -1));
        AppDriver.follow(newGame, HWMGameOverviewActivity.class);
        return play;
    }

    /** A finger drags the row to the left, slowly enough to count as a swipe, and lets it settle. */
    private static void swipeLeft(View row) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 20, 0));
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 20, 0));
        AppDriver.idle(500);
    }
}
