package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.parse.ParseInstallation;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseServer;
import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.activities.HWMNewGameActivity;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMUserStatsManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Give up, nudge and match notifications, from the Home of a player whose match waits on Ada, or between Ann and Bob (TwoPlayers). */
public class MatchActionsTest extends AppTestCase {

    private HWMUser opponent;
    private HWMMatch match;

    /** Bob, behind 0-1, gives up from Home: the match is done for both, Ann is told, and her victory counts once when she opens it. */
    @Test
    public void swipeGiveUpMovesTheMatchToDoneAndTellsTheOpponent() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        TwoPlayers.playTurn(players.ann, "Bob", 1, true);
        TwoPlayers.playTurn(players.bob, "Ann", 1, false);
        HWMHomeActivity home = TwoPlayers.startAs(players.bob);
        swipeOpen(home, "Ann");
        tapRowAction(home, "Give up");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(500);

        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.toString(), texts.contains("Finished games"));
        assertFalse(texts.toString(), texts.contains("Your turn"));
        match = TwoPlayers.match();
        assertEquals(HWMMatchState.HWMMatchDone, match.getCurrentUserState());
        assertEquals(HWMMatchState.HWMMatchDone, match.getOpponentUserState());
        opponent = players.annUser;
        assertPushToOpponent("5");
        assertEquals(1485, players.bobUser.getRankingPoints());

        home = TwoPlayers.startAs(players.ann);
        for (int i = 0; i < 2; i++) {
            Activity overview = TwoPlayers.openMatch(home, "Bob").get();
            AppDriver.find(overview, "VICTORY");
            assertEquals(1, HWMUserStatsManager.getInstance().victories);
            assertEquals("won against Bob at 1485", 1514, players.annUser.getRankingPoints());
            overview.onBackPressed();
            shadowOf(home).receiveResult(overview.getIntent(), shadowOf(overview).getResultCode(), shadowOf(overview).getResultIntent());
            AppDriver.idle(500);
        }
    }

    @Test
    public void nudgeOncePerHourThenTheRefusalTellsTheWait() throws Exception {
        HWMHomeActivity home = joinAdasMatch();
        swipeOpen(home, "Ada");
        tapRowAction(home, "Nudge");
        assertEquals("You nudged Ada!", ShadowToast.getTextOfLatestToast());
        assertPushToOpponent("6");

        AppDriver.idle(500);
        swipeOpen(home, "Ada");
        tapRowAction(home, "Nudge");
        assertTrue(AppDriver.texts(home).toString(),
                AppDriver.texts(home).stream().anyMatch(t -> t.startsWith("You already nudged this player. Try again in 60 min")));
        assertEquals(1, ParseServer.sentPushes().size());
    }

    /** The one-hour rule: 58 minutes after the last nudge the wait left is shown; after 61 the nudge goes out. */
    @Test
    public void nudgeIsAllowedAgainOnlyAfterAnHour() throws Exception {
        HWMHomeActivity home = joinAdasMatch();
        String key = "LAST_WIZZ_DATE_MATCH" + match.getMatchObjectId();

        HWMUserPreferences.getInstance().saveLong(key, System.currentTimeMillis() - 58 * 60 * 1000);
        home.wizz(match, null);
        AppDriver.idle();
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).contains("You already nudged this player. Try again in 2 min."));
        assertEquals(0, ParseServer.sentPushes().size());

        HWMUserPreferences.getInstance().saveLong(key, System.currentTimeMillis() - 61 * 60 * 1000);
        home.wizz(match, null);
        AppDriver.idle();
        assertPushToOpponent("6");
    }

    /** A player behind on points who gives up is marked plainly done; a player level or ahead is marked as having given up. */
    @Test
    public void giveUpMarksOnlyAPlayerWhoIsNotBehindAsGivingUp() throws Exception {
        HWMHomeActivity home = joinAdasMatch();
        HWMUser me = HWMUser.getParseCurrentUser();
        HWMSet firstSet = match.getFirstSet();
        firstSet.addAnswer(answers(true), opponent);
        firstSet.addAnswer(answers(), me);

        match.giveUp(home);
        assertEquals(HWMMatchState.HWMMatchDone, match.getCurrentUserState());

        firstSet.addAnswer(answers(), opponent);
        match.setCurrentUserState(HWMMatchState.HWMMatchPlaying);
        match.giveUp(home);
        assertEquals(HWMMatchState.HWMMatchDoneGiveUp, match.getCurrentUserState());
    }

    @Test
    public void pushThatAdaGaveUpMovesTheMatchToDone() throws Exception {
        HWMHomeActivity home = joinAdasMatch();
        // On Ada's device: she gives up and the match is saved.
        match.setOpponentUserState(HWMMatchState.HWMMatchDoneGiveUp);
        match.setCurrentUserState(HWMMatchState.HWMMatchDone);
        match.saveInBackground();
        AppDriver.idle();
        assertTrue(AppDriver.texts(home).contains("Their turn"));

        deliverPush(new JSONObject().put("alert", "Ada gave up").put("notificationType", "5").put("matchId", match.getMatchObjectId()));

        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.toString(), texts.contains("Finished games"));
        assertFalse(texts.toString(), texts.contains("Their turn"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Ada gave up")));
    }

    /**
     * Ann's first round sends Bob a challenge push; delivered to his device's receiver as the push service would, it
     * reaches his open Home, and the notification it posts opens the match.
     */
    @Test
    public void playedRoundsPushReachesTheOpponentsDeviceAndItsNotificationOpensTheMatch() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        TwoPlayers.playTurn(players.ann, "Bob", 1, false);
        HWMHomeActivity home = TwoPlayers.startAs(players.bob);
        JSONObject push = ParseServer.sentPushes().get(ParseServer.sentPushes().size() - 1);
        assertEquals("[\"" + ParseInstallation.getCurrentInstallation().getString("installationId") + "\"]", push.getJSONArray("installations").toString());

        deliverPush(push.getJSONObject("data"));
        assertTrue(AppDriver.texts(home).toString(), GameOverviewTest.isListedUnder(home, "Your turn", "Ann"));

        List<Notification> posted = shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(push.getJSONObject("data").getString("alert"), posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        HWMHomeActivity opened = Robolectric.buildActivity(HWMHomeActivity.class, tapped).setup().get();
        AppDriver.idle();
        Intent overview = shadowOf(opened).getNextStartedActivity();
        assertEquals(HWMGameOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(TwoPlayers.match().getMatchObjectId(), overview.getStringExtra("matchId"));
    }

    // --- helpers ---

    /** The push intent the push service delivers to the app's receiver on this device. */
    private static void deliverPush(JSONObject data) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data.toString()));
        AppDriver.idle();
    }

    /**
     * Ada, a new guest, opens a random match; then the app's log-out signs a second guest up (as on a second device),
     * who joins Ada's match through New game, Random. Returns the second player's Home, where the match waits on Ada.
     */
    private HWMHomeActivity joinAdasMatch() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        opponent = HWMUser.getParseCurrentUser();
        AppDriver.tap(home, "Skip");
        randomMatch(home);
        home.logoutUser(true);
        AppDriver.idle();
        assertTrue(HWMUser.getParseCurrentUser() != opponent);
        randomMatch(home);
        match = HWMLocalCache.getInstance().retrieveMatch();
        assertTrue(match.getUser1() == opponent && match.getUser2() == HWMUser.getParseCurrentUser());
        assertTrue(AppDriver.texts(home).contains("Their turn"));
        return home;
    }

    /** New game, Random opponent; the result of New game comes back to Home. */
    private static void randomMatch(HWMHomeActivity home) {
        AppDriver.tap(home, "New game");
        Intent started = shadowOf(home).peekNextStartedActivity();
        HWMNewGameActivity newGame = AppDriver.follow(home, HWMNewGameActivity.class);
        AppDriver.tap(newGame, "Random opponent");
        shadowOf(home).receiveResult(started, shadowOf(newGame).getResultCode(), shadowOf(newGame).getResultIntent());
        AppDriver.idle();
    }

    /** A finger drags the row showing the text to the left for longer than a tap, which slides its actions open. */
    private static void swipeOpen(HWMHomeActivity home, String text) throws InterruptedException {
        View row = AppDriver.withTouchListener(AppDriver.find(home, text));
        float width = row.getWidth();
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width * 0.9f, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width * 0.1f, 10, 0));
        Thread.sleep(150); // the row reads the wall clock: a touch of 100 ms or less is a tap
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width * 0.1f, 10, 0));
        AppDriver.idle(400);
        assertEquals(-width, row.getX(), 1f);
    }

    /** A quick tap on the opened row's action showing the text. */
    private static void tapRowAction(HWMHomeActivity home, String text) {
        View action = (View) AppDriver.find(home, text).getParent();
        View actions = AppDriver.withTouchListener(action);
        float x = action.getLeft() + action.getWidth() / 2f;
        actions.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        actions.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        AppDriver.idle();
    }

    private void assertPushToOpponent(String notificationType) throws Exception {
        List<JSONObject> pushes = ParseServer.sentPushes();
        JSONObject push = pushes.get(pushes.size() - 1);
        assertEquals(notificationType, push.getJSONObject("data").getString("notificationType"));
        assertEquals(match.getMatchObjectId(), push.getJSONObject("data").getString("matchId"));
        assertTrue(push.getJSONObject("where").toString(), push.getJSONObject("where").toString().contains(opponent.getObjectId()));
    }

    private static ArrayList<Map<String, Object>> answers(boolean... correct) {
        ArrayList<Map<String, Object>> answers = new ArrayList<>();
        for (boolean c : correct) answers.add(Collections.singletonMap("correct", c));
        return answers;
    }
}
