package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.ParseQuery;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestCase {

    /** Matches on the server appear under your turn, their turn and done after a pull to refresh. */
    @Test
    public void pullToRefreshFillsTheThreeSections() {
        HWMUser bob = player("Bob"), cleo = player("Cleo"), dan = player("Dan");
        HWMHomeActivity home = AppDriver.signUpOtherGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        assertFalse(AppDriver.texts(home).contains("Your turn"));

        newMatchAgainst(bob);
        HWMMatch waiting = newMatchAgainst(cleo);
        waiting.getFirstSet().addAnswer(new ArrayList<>(), ada);
        waiting.saveInBackground();
        HWMMatch done = newMatchAgainst(dan);
        done.setUser1State(HWMMatchState.HWMMatchDone);
        done.setUser2State(HWMMatchState.HWMMatchDone);
        done.saveInBackground();
        AppDriver.idle();

        pullToRefresh(home);
        // What shows, then what shows once the list is scrolled to its end.
        List<String> texts = AppDriver.texts(home);
        ListView list = AppDriver.find(home, ListView.class);
        list.setSelection(list.getCount() - 1);
        AppDriver.idle();
        texts.addAll(AppDriver.texts(home));
        int yourTurn = texts.indexOf("Your turn"), theirTurn = texts.indexOf("Their turn"), finished = texts.indexOf("Finished games");
        assertTrue(texts.toString(), yourTurn >= 0 && yourTurn < indexOf(texts, "Bob") && indexOf(texts, "Bob") < theirTurn);
        assertTrue(texts.toString(), theirTurn < indexOf(texts, "Cleo") && indexOf(texts, "Cleo") < finished);
        assertTrue(texts.toString(), finished < indexOf(texts, "Dan"));

        // The server's answer is kept in the local datastore, which the next Home reads first.
        List<HWMMatch> pinned = new ArrayList<>();
        ParseQuery<HWMMatch> local = ParseQuery.getQuery(HWMMatch.class);
        local.fromLocalDatastore();
        local.findInBackground((matches, e) -> pinned.addAll(matches));
        AppDriver.idle();
        assertEquals(3, pinned.size());
    }

    /** The turn rules behind the sections (HWMHomeView: current player is me = your turn, the opponent = their turn, none = done). */
    @Test
    public void turnsAlternateAndFinishedMatchesHaveNoCurrentPlayer() {
        HWMUser bob = player("Bob");
        AppDriver.signUpOtherGuest("ada");
        HWMUser ada = HWMUser.getParseCurrentUser();
        HWMMatch match = newMatchAgainst(bob);

        assertSame("user1 opens round one", ada, match.getCurrentPlayer());
        match.getSet(0).addAnswer(new ArrayList<>(), ada);
        assertSame(bob, match.getCurrentPlayer());
        match.getSet(0).addAnswer(new ArrayList<>(), bob);
        assertSame("user2 opens round two", bob, match.getCurrentPlayer());
        match.getSet(1).addAnswer(new ArrayList<>(), bob);
        assertSame(ada, match.getCurrentPlayer());

        for (int i = 1; i < 5; i++) {
            match.getSet(i).addAnswer(new ArrayList<>(), ada);
            match.getSet(i).addAnswer(new ArrayList<>(), bob);
        }
        assertNull("all rounds played", match.getCurrentPlayer());
        assertFalse("your turn again until the last result is seen", match.hasCurrentUserSeeLastSetAnswer());
        match.getSet(4).setAnswerHasBeenViewedBy(ada, false);
        assertTrue(match.hasCurrentUserSeeLastSetAnswer());

        HWMMatch givenUp = newMatchAgainst(bob);
        givenUp.setUser1State(HWMMatchState.HWMMatchDoneGiveUp);
        assertTrue(givenUp.isCurrentUserStateDone());
        assertNull(givenUp.getCurrentPlayer());
    }

    /** Signs up a player with plain Parse calls; the player becomes the current user. */
    static HWMUser player(String name) {
        HWMUser user = new HWMUser();
        user.setUsername(name.toLowerCase());
        user.setPassword("secret");
        user.setFirstName(name);
        user.signUpInBackground(null);
        AppDriver.idle();
        return user;
    }

    /** A new match of the current user against the opponent, built and saved by the app's match manager. */
    static HWMMatch newMatchAgainst(HWMUser opponent) {
        HWMMatch made = AppDriver.createMatch(opponent);
        assertTrue(made != null && made.getObjectId() != null);
        return made;
    }

    private static int indexOf(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) return i;
        }
        return -1;
    }

    /** Drags the list down from its top, as a finger pulling to refresh, and lets the spinner's animation finish. */
    private static void pullToRefresh(Activity activity) {
        SwipeRefreshLayout layout = AppDriver.find(activity, SwipeRefreshLayout.class);
        float x = layout.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 610; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue("the pull starts the spinner", layout.isRefreshing());
        // Robolectric draws no frames, so the spinner's view animation never ends by itself: end it as a frame would.
        View spinner = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) spinner = layout.getChildAt(i);
        }
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppDriver.idle(1000);
        assertFalse("the answer stops the spinner", layout.isRefreshing());
    }
}
