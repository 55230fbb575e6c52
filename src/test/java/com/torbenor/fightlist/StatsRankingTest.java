package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.activities.HWMGamePlayActivity;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.activities.HWMStatsActivity;
import com.torbenor.fightlist.adapters.HWMRankingAdapter;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.interfaces.HWMILogin;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMLoginManager;
import com.torbenor.fightlist.managers.HWMMatchManager;
import com.torbenor.fightlist.managers.HWMRankingManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserStatsManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar.HWMHomeTabbarPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stats tab, another player's stats, Ranking tab, and the Elo update they show. */
public class StatsRankingTest extends AppTestCase {

    @Test
    public void statsTabShowsOwnStatsAfterADoneMatchAndCopyIdPutsTheIdOnTheClipboard() {
        HWMUser bob = playDoneMatch()[1];
        HWMHomeActivity home = AppDriver.follow(AppDriver.launch(), HWMHomeActivity.class);
        AppDriver.tapTab(home, HWMHomeTabbarPage.HWMHomeTabbarStats);

        AppDriver.find(home, "ID: " + bob.getUserObjectId());
        AppDriver.tap(home, "Copy link");
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(bob.getUserObjectId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        String stats = String.join("|", rowTexts(list(home)));
        assertTrue(stats, stats.contains("|1|Matches won|"));
        // Each of Bob's five rounds: answers worth 1, 2 and 3 points (right, rare, super rare) and one wrong.
        assertTrue(stats, stats.contains("|3.0|Correct answers|1.0|Rare answers|1.0|Super rare answers|"));
        // The win moved Bob from 1500 to 1515, the top of the ranking the Ranking view saw at start.
        assertTrue(stats, stats.contains("|RANKING|Top 1%|") && stats.contains("|1515|OPPONENTS|"));
        assertTrue(stats, stats.endsWith("|OPPONENTS|You beat most|Beats you most"));
    }

    @Test
    public void opponentInAStatsCellOpensTheirStatsAndChallengeGoesHomeToPlayThem() {
        HWMUser ada = playDoneMatch()[0];
        HWMHomeActivity home = AppDriver.follow(AppDriver.launch(), HWMHomeActivity.class);
        AppDriver.tapTab(home, HWMHomeTabbarPage.HWMHomeTabbarStats);
        rowTexts(list(home)); // scrolls down to the opponents cell

        AppDriver.tap(home, "You beat most");
        HWMStatsActivity stats = AppDriver.follow(home, HWMStatsActivity.class);
        assertEquals(ada.getUserObjectId(), stats.getIntent().getStringExtra("userObjectId"));
        List<String> texts = AppDriver.texts(stats);
        assertTrue(texts.toString(), texts.contains("Ada") && texts.contains("Challenge"));
        assertEquals(Arrays.asList("0", "Matches won"), texts.subList(texts.indexOf("Matches won") - 1, texts.indexOf("Matches won") + 1));

        AppDriver.tap(stats, "Challenge");
        assertTrue(stats.isFinishing());
        shadowOf(home).receiveResult(stats.getIntent(), shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());
        AppDriver.idle();

        // The new match's overview opens with its first round on top.
        assertEquals(HWMGamePlayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HWMGameOverviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        assertEquals(ada, match.getOpponentUser());
        assertEquals(HWMMatchState.HWMMatchPlaying, match.getCurrentUserState());
    }

    @Test
    public void rankingTabRanksByEloSwitchesPagesAddsASearchedFriendRefreshesAndOpensTheirStats() {
        HWMUser ada = playDoneMatch()[0];
        HWMHomeActivity home = AppDriver.follow(AppDriver.launch(), HWMHomeActivity.class);
        AppDriver.tapTab(home, HWMHomeTabbarPage.HWMHomeTabbarRanking);
        ViewPager pager = AppDriver.find(home, ViewPager.class);
        ListView friendsList = listIn((ViewGroup) pager.getChildAt(0));
        ListView generalList = listIn((ViewGroup) pager.getChildAt(1));

        AppDriver.tap(home, "GENERAL");
        assertEquals(1, pager.getCurrentItem());
        // Bob's win moved him from 1500 to 1515, above Ada.
        assertEquals(Arrays.asList("1", "B", "Bob", "1515", "2", "A", "Ada", "1500"), rankingRows(generalList));
        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());

        AppDriver.type(home, "ada");
        AppDriver.idle(700);
        AppDriver.tap(home, "Add friend");
        assertEquals(Collections.singletonList(ada.getUserObjectId()), HWMUserManager.getInstance().getFriends());
        AppDriver.type(home, "");
        pullToRefresh((SwipeRefreshLayout) pager.getChildAt(0));
        assertEquals(Arrays.asList("1", "B", "Bob", "1515", "2", "A", "Ada", "1500"), rankingRows(friendsList));

        tapRow(friendsList, "Ada");
        HWMStatsActivity stats = AppDriver.follow(home, HWMStatsActivity.class);
        assertEquals(ada.getUserObjectId(), stats.getIntent().getStringExtra("userObjectId"));
        assertTrue(AppDriver.texts(stats).toString(), AppDriver.texts(stats).contains("Ada"));
    }

    @Test
    public void friendsRefreshWithNoFriendsStopsTheSpinner() {
        HWMHomeActivity home = AppDriver.signUpGuestPastTutorial("ada");
        AppDriver.tapTab(home, HWMHomeTabbarPage.HWMHomeTabbarRanking);
        pullToRefresh((SwipeRefreshLayout) AppDriver.find(home, ViewPager.class).getChildAt(0));
    }

    @Test
    public void eloUpdateMovesTheCurrentPlayersPointsByResultAndExpectedScore() {
        HWMUser ada = signUp("ada");
        HWMUser bob = signUp("bob");
        HWMMatch match = AppDriver.createMatch(ada);
        HWMRankingManager ranking = HWMRankingManager.getInstance();

        // A win between equal ratings gives half the K factor.
        ranking.updateRanking(finish(match, 1500, "2", 1500, "1", HWMMatchState.HWMMatchDone), true, false);
        assertEquals(1515, bob.getRankingPoints());
        // A loss of the stronger player: 1600 + 30 * (0 - 0.76) = 1577.2, floored.
        ranking.updateRanking(finish(match, 1600, "1", 1400, "2", HWMMatchState.HWMMatchDone), true, false);
        assertEquals(1577, bob.getRankingPoints());
        // A draw of the weaker player: 1400 + 30 * (0.5 - 0.24) = 1407.8, floored.
        ranking.updateRanking(finish(match, 1400, "1", 1600, "1", HWMMatchState.HWMMatchDone), true, false);
        assertEquals(1407, bob.getRankingPoints());
        // An opponent's give-up names no winner and leaves the points alone.
        ranking.updateRanking(finish(match, 1500, "1", 1500, "2", HWMMatchState.HWMMatchDoneGiveUp), true, false);
        assertEquals(1500, bob.getRankingPoints());
        assertEquals(1500, ada.getRankingPoints());
    }

    // ---- players and matches

    private static final HWMILogin NO_LOGIN = new HWMILogin() {
        public void onSuccess(boolean newUser) { }
        public void onError(boolean cancelled) { }
    };

    private static HWMUser signUp(String name) {
        HWMLoginManager.getInstance().signUpGuestUser(RuntimeEnvironment.getApplication(), name, NO_LOGIN);
        AppDriver.idle();
        return HWMUser.getParseCurrentUser();
    }

    /**
     * Ada and Bob, two guests of this device, play a five-round match through HWMMatchManager.save, each on their
     * turn as the play screen saves a round. Bob scores more in every round and wins; he is the stored guest at the end.
     */
    private static HWMUser[] playDoneMatch() {
        HWMHomeActivity home = AppDriver.signUpGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        String[] adaCredentials = AppDriver.storedGuestCredentials();
        HWMUser bob = signUp("bob");
        String[] bobCredentials = AppDriver.storedGuestCredentials();

        logIn(adaCredentials);
        HWMMatch match = AppDriver.createMatch(bob);
        // Turns: Ada round 1; Bob rounds 1 and 2; Ada 2 and 3; Bob 3 and 4; Ada 4 and 5; Bob 5.
        int[][] turns = {{0}, {0, 1}, {1, 2}, {2, 3}, {3, 4}, {4}};
        for (int turn = 0; turn < turns.length; turn++) {
            boolean adaPlays = turn % 2 == 0;
            logIn(adaPlays ? adaCredentials : bobCredentials);
            for (int round : turns[turn]) {
                HWMMatchManager.save(match, match.getSet(round), adaPlays ? answers("1", "1") : answers("1", "2", "3"), null, home);
                AppDriver.idle();
            }
        }
        assertEquals(HWMMatchState.HWMMatchDone, match.getCurrentUserState());
        return new HWMUser[] {ada, bob};
    }

    /** The other player's turn on their device: they are logged in and their stats loaded, as Home does at its start. */
    private static void logIn(String[] credentials) {
        HWMUser.logInInBackground(credentials[0], credentials[1], null);
        AppDriver.idle();
        HWMUserStatsManager.getInstance().initStats();
    }

    /** A round's answers as the play screen records them: one right answer per given point value, then a wrong one. */
    private static ArrayList<Map<String, Object>> answers(String... points) {
        ArrayList<Map<String, Object>> answers = new ArrayList<>();
        for (String point : points) {
            HashMap<String, Object> answer = new HashMap<>();
            answer.put("proposition", "answer " + answers.size());
            answer.put("correct", true);
            answer.put("point", point);
            answers.add(answer);
        }
        HashMap<String, Object> wrong = new HashMap<>();
        wrong.put("proposition", "wrong");
        wrong.put("correct", false);
        answers.add(wrong);
        return answers;
    }

    /** The current player's match, finished: every round answered by both, scored by one answer worth the given points. */
    private static HWMMatch finish(HWMMatch match, int myPoints, String myAnswerPoint, int opponentPoints, String opponentAnswerPoint, HWMMatchState opponentState) {
        HWMUser me = HWMUser.getParseCurrentUser(), opponent = match.getOpponentUser();
        me.setRankingPoints(myPoints);
        opponent.setRankingPoints(opponentPoints);
        for (int round = 0; round < 5; round++) {
            match.getSet(round).addAnswer(answers(myAnswerPoint), me);
            match.getSet(round).addAnswer(answers(opponentAnswerPoint), opponent);
        }
        match.setCurrentUserState(HWMMatchState.HWMMatchDone);
        match.setOpponentUserState(opponentState);
        return match;
    }

    // ---- screen helpers

    private static ListView listIn(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof ListView) return (ListView) page.getChildAt(i);
        }
        throw new AssertionError("no list");
    }

    private static ListView list(Activity activity) {
        return AppDriver.find(activity, ListView.class);
    }

    /** The texts of every row of the list in order, scrolling through it as a user would. */
    private static List<String> rowTexts(ListView list) {
        Map<Integer, List<String>> rows = new TreeMap<>();
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            AppDriver.idle(100);
            for (int child = 0; child < list.getChildCount(); child++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(child), texts);
                rows.put(list.getFirstVisiblePosition() + child, texts);
            }
        }
        List<String> all = new ArrayList<>();
        for (List<String> texts : rows.values()) all.addAll(texts);
        return all;
    }

    /** The texts of the player rows of a ranking list on screen (rank, initial, name, points). */
    private static List<String> rankingRows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int child = 0; child < list.getChildCount(); child++) {
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + child) instanceof HWMRankingAdapter.HWMRankingDefaultCell) {
                collectTexts(list.getChildAt(child), texts);
            }
        }
        return texts;
    }

    /** A tap on the list row that shows the text: the list reports it to its item click listener. */
    private static void tapRow(ListView list, String text) {
        for (int child = 0; child < list.getChildCount(); child++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(child), texts);
            if (texts.contains(text)) {
                AppDriver.clickListItem(list, list.getFirstVisiblePosition() + child);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void collectTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) into.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** A finger dragged across the view, from one fraction of its width to another. */
    private static void swipe(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX * view.getWidth(), y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = (fromX + (toX - fromX) * step / 10f) * view.getWidth();
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, toX * view.getWidth(), y, 0));
        AppDriver.idle(1000);
    }

    /**
     * A finger pulling the list down. The layout starts its spinner animation; Robolectric runs view animations
     * but never calls View.onAnimationEnd, which the framework calls after the last frame and which is where the
     * spinner reports the refresh: that call is made here.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        float x = layout.getWidth() / 2f;
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int step = 1; step <= 10; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, 10 + step * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, 610, 0));
        AppDriver.idle(1000);
        assertTrue(layout.isRefreshing());
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof ListView)) ReflectionHelpers.callInstanceMethod(layout.getChildAt(i), "onAnimationEnd");
        }
        AppDriver.idle();
        assertFalse(layout.isRefreshing());
    }
}
