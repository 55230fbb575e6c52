/*
 * Plays rounds on the game screen and checks the 45-second clock, how typed answers are matched,
 * the coin jokers and the rewarded-ad offers. The clock runs on real time, so the tests sleep and
 * then idle the looper. The clock helper also sets the activity's private timeLeft and
 * startPlayingDate so the time left jumps. secondsShown and countRows read the results from the
 * screen texts.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.activities.HWMGamePlayActivity;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class GamePlayTest extends AppTestCase {

    @Test
    public void roundIsPlayedWithAnswersJokersAndExtraTimeThenSavedAndShown() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        ActivityController<HWMGameOverviewActivity> overview = TwoPlayers.openMatch(TwoPlayers.startAs(players.ann), "Bob");
        ActivityController<HWMGamePlayActivity> controller = TwoPlayers.play(overview.get());
        Activity play = controller.get();
        HWMSet set = TwoPlayers.match().getSet(0);
        JSONArray list = set.getQuestion().getAllAnswers();
        JSONObject first = list.getJSONObject(0), second = list.getJSONObject(1);

        // The 45 s clock runs.
        Thread.sleep(1200);
        AppDriver.idle();
        assertTrue(AppDriver.texts(play).toString(), secondsShown(play) < 45);

        TwoPlayers.answer(play, first.getString("DV"));
        // A found answer shows its points "P", with 1 when the list has none.
        assertTrue(AppDriver.texts(play).contains("+" + first.optInt("P", 1)));
        // With its first letter dropped, the answer is still accepted, and the list's own spelling
        // is shown.
        String nearSpelling = second.getString("DV").substring(1);
        TwoPlayers.answer(play, nearSpelling);
        AppDriver.find(play, second.getString("DV"));
        // A wrong answer stays on the screen, shown with a capital first letter.
        TwoPlayers.answer(play, "zzzz");
        AppDriver.find(play, "Zzzz");
        // Typing a found answer again in lower case adds nothing, so its text appears only once.
        TwoPlayers.answer(play, first.getString("DV").toLowerCase());
        assertEquals(1, Collections.frequency(AppDriver.texts(play), first.getString("DV")));

        // Time joker: 20 coins for 15 s.
        clock(play, 10);
        AppDriver.tap(play, "Time");
        Thread.sleep(1100);
        AppDriver.idle();
        assertEquals(180, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertTrue(AppDriver.texts(play).toString(), secondsShown(play) >= 23 && secondsShown(play) <= 25);
        // Leaving the app and coming back keeps the bought time.
        controller.pause().resume();
        Thread.sleep(1100);
        AppDriver.idle();
        assertTrue(AppDriver.texts(play).toString(), secondsShown(play) >= 22);

        // Answer joker: 30 coins for an answer of the list.
        AppDriver.tap(play, "Answer");
        assertEquals(150, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertEquals(3, countRows(play));

        // Time's up: the popup offers extra time for a rewarded ad.
        clock(play, 0);
        AppDriver.find(play, "Need more time?");
        AppDriver.tap(play, "Watch");
        AppDriver.idle(1100);
        assertTrue(AppDriver.texts(play).toString(), secondsShown(play) >= 28);
        assertFalse(AppDriver.texts(play).contains("Need more time?"));

        TwoPlayers.endRound(play);
        TwoPlayers.back(play, overview);
        // Ann has four answers stored: the two found ones, "Zzzz" and the joker's answer, but not
        // the repeated one.
        assertEquals(4, set.getSetAnswers().get(players.annUser.getUserObjectId()).size());
        assertFalse(set.shouldSynchronizeAnswers());
        AppDriver.find(overview.get(), second.getString("DV"));
        AppDriver.find(overview.get(), "Zzzz");
    }

    @Test
    public void jokersCostTheirCoinsAndWithoutThemAreOfferedForARewardedAd() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        ActivityController<HWMGameOverviewActivity> overview = TwoPlayers.openMatch(TwoPlayers.startAs(players.ann), "Bob");
        // Removing 180 coins leaves 20, enough for the Time joker alone.
        HWMUserManager.getInstance().removeCurrentUserFightCoins(180, false, false);
        Activity play = TwoPlayers.play(overview.get()).get();

        clock(play, 10);
        AppDriver.tap(play, "Time");
        Thread.sleep(1100);
        AppDriver.idle();
        assertEquals(0, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertTrue(secondsShown(play) >= 23);

        // At zero coins, Answer offers the ad instead, and watching it adds one answer row.
        AppDriver.tap(play, "Answer");
        AppDriver.find(play, "Need an answer?");
        assertEquals(0, countRows(play));
        AppDriver.tap(play, "Watch");
        AppDriver.idle();
        assertEquals(1, countRows(play));

        // A second Time with no coins opens the popup and adds no time; the popup is then closed
        // with fa_times.
        AppDriver.tap(play, "Time");
        AppDriver.find(play, "Need more time?");
        assertTrue(secondsShown(play) <= 25);
        assertEquals(0, HWMUserManager.getInstance().getCurrentUserFightCoins());
        AppDriver.tap(play, play.getString(R.string.fa_times));
        TwoPlayers.endRound(play);
    }

    /** Stands in for the wall clock of the round: the time left jumps to the given seconds. */
    static void clock(Activity play, double seconds) throws Exception {
        // Setting timeLeft alone is not enough, so the start date is also moved back by 45 −
        // seconds; for 10 s it moves 35 s into the past.
        java.lang.reflect.Field timeLeft = HWMGamePlayActivity.class.getDeclaredField("timeLeft");
        timeLeft.setAccessible(true);
        timeLeft.setDouble(play, seconds);
        java.lang.reflect.Field started = HWMGamePlayActivity.class.getDeclaredField("startPlayingDate");
        started.setAccessible(true);
        started.setLong(play, System.nanoTime() - (long) ((45 - seconds) * 1e9));
        // The short sleep and the idle let the timer tick and show the new time.
        Thread.sleep(100);
        AppDriver.idle();
    }

    /** The seconds on the timer bar: the first number shown. */
    static int secondsShown(Activity play) {
        for (String text : AppDriver.texts(play)) {
            // Returns the first text made only of digits; a round with no such text fails the
            // test.
            if (text.matches("\\d+")) return Integer.parseInt(text);
        }
        throw new AssertionError("no timer among " + AppDriver.texts(play));
    }

    /** The answers found: the rows with points. */
    static int countRows(Activity activity) {
        int rows = 0;
        for (String text : AppDriver.texts(activity)) {
            // Only "+" and a single digit count as a row, so "+10" would not match.
            if (text.matches("\\+\\d")) rows++;
        }
        return rows;
    }
}
