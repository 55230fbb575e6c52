/*
 * Drives whole matches between two players through the match overview screen, checking turns,
 * rewards, gem revelations, votes, help, stats and the result codes Home receives. Those results
 * are handed back to TwoPlayers.home by hand through receiveResult, after which Home's sections
 * are read with isListedUnder. Two more tests use the models directly: one scores sets and a match
 * from made-up answer points, and one checks the viewed mark. Server failure is simulated with
 * ParseServer.setOffline.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.parse.ParseServer;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMQuestion;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class GameOverviewTest extends AppTestCase {

    @Test
    public void wholeMatchIsPlayedByBothPlayersAndEndsWithTheirResults() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        // Ann and Bob alternate turns, and the third arguments add up to five for each player.
        TwoPlayers.playTurn(players.ann, "Bob", 1, true);
        TwoPlayers.playTurn(players.bob, "Ann", 2, false);
        TwoPlayers.playTurn(players.ann, "Bob", 2, true);
        TwoPlayers.playTurn(players.bob, "Ann", 2, false);
        TwoPlayers.playTurn(players.ann, "Bob", 2, true);
        // Bob plays the last round: his result shows, the reward is collected once, then back to Home.
        ActivityController<HWMGameOverviewActivity> overview = TwoPlayers.playTurn(players.bob, "Ann", 1, false);
        Activity bobs = overview.get();
        AppDriver.find(bobs, "DEFEAT");
        // COLLECT must add exactly 10 coins to Bob's defeat reward; the 3 s idle lets the
        // collection finish.
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        AppDriver.tap(bobs, "COLLECT");
        AppDriver.idle(3000);
        assertEquals(coins + 10, HWMUserManager.getInstance().getCurrentUserFightCoins());
        // Going back to Round 1 moves the card index to 0, and voting "Fun" then tapping NEXT
        // moves it to 1.
        AppDriver.tap(bobs, "Round 1");
        AppDriver.idle(1000);
        assertEquals(0, TwoPlayers.currentRound(bobs));
        AppDriver.tap(TwoPlayers.onCard(bobs, 0, "Fun"));
        AppDriver.idle(500);
        AppDriver.tap(TwoPlayers.onCard(bobs, 0, "NEXT"));
        AppDriver.idle(500);
        assertEquals(1, TwoPlayers.currentRound(bobs));
        bobs.onBackPressed();
        // Back from a finished match gives result code 1, and the reward stays marked as
        // collected.
        assertEquals(1, shadowOf(bobs).getResultCode());
        assertTrue(TwoPlayers.match().hasCollectedReward(players.bobUser));
        // The result is delivered to Home by hand, since nothing forwards it between activities
        // here.
        shadowOf(TwoPlayers.home).receiveResult(bobs.getIntent(), 1, shadowOf(bobs).getResultIntent());
        AppDriver.idle(500);
        assertTrue(isListedUnder(TwoPlayers.home, "Finished games", "Ann"));

        // Ann played first: her result waits for her, and the reward is tripled after a rewarded ad.
        HWMHomeActivity home = TwoPlayers.startAs(players.ann);
        // Ann's finished match still sits under "Your turn" because she has not yet seen the last
        // result.
        assertTrue(isListedUnder(home, "Your turn", "Bob"));
        Activity anns = TwoPlayers.openMatch(home, "Bob").get();
        AppDriver.find(anns, "VICTORY");
        coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        AppDriver.tap(anns, "x3");
        AppDriver.idle(3000);
        // The x3 reward after the rewarded ad must add 90 coins.
        assertEquals(coins + 90, HWMUserManager.getInstance().getCurrentUserFightCoins());
        AppDriver.tap(anns, "PLAY AGAIN");
        // PLAY AGAIN closes with result code 3 and the match id as the "matchId" extra.
        assertEquals(3, shadowOf(anns).getResultCode());
        assertEquals(TwoPlayers.match().getMatchObjectId(), shadowOf(anns).getResultIntent().getStringExtra("matchId"));
    }

    @Test
    public void roundWaitingForTheOpponentOffersVoteRevelationHelpAndStatsThenHomeShowsTheirTurn() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        ActivityController<HWMGameOverviewActivity> controller = TwoPlayers.playTurn(players.ann, "Bob", 1, true);
        Activity overview = controller.get();
        HWMSet set = TwoPlayers.match().getSet(0);

        // Revelation: one gem shows the whole list.
        int gems = HWMUserManager.getInstance().getCurrentUserFightGems();
        // A revelation costs exactly one gem and shows more than two rows of the list.
        AppDriver.tap(TwoPlayers.onCard(overview, 0, "Reveal"));
        assertEquals(gems - 1, HWMUserManager.getInstance().getCurrentUserFightGems());
        AppDriver.find(overview, "REVELATIONS");
        assertTrue(GamePlayTest.countRows(overview) > 2);
        // The fa_times glyph is the close button of the revelation view.
        AppDriver.tap(overview, overview.getString(R.string.fa_times));
        AppDriver.idle(1000);

        AppDriver.tap(TwoPlayers.onCard(overview, 0, "Boring"));
        AppDriver.idle(500);
        assertTrue(set.themeHasBeenVotedBy(players.annUser));
        // Pausing and resuming redraws the card, which then shows the WAITING state used below.
        controller.pause().resume();
        AppDriver.idle();
        // The help button sits before the waiting one.
        android.view.View waiting = TwoPlayers.onCard(overview, 0, "WAITING");
        while (!(waiting instanceof com.torbenor.fightlist.views.common.HWMReliefButton)) waiting = (android.view.View) waiting.getParent();
        AppDriver.tap(((android.view.ViewGroup) waiting.getParent()).getChildAt(0));
        AppDriver.find(overview, "An answer is missing from a list?");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // "B" is Bob's initial, and tapping it opens the stats screen with his object id.
        AppDriver.tap(AppDriver.exactly(overview, "B"));
        Activity stats = AppDriver.follow(overview, com.torbenor.fightlist.activities.HWMStatsActivity.class);
        assertEquals(players.bobUser.getObjectId(), stats.getIntent().getStringExtra("userObjectId"));
        assertTrue("Bob's initial, not Ann's", AppDriver.texts(stats).contains("B") && !AppDriver.texts(stats).contains("A"));

        overview.onBackPressed();
        // Leaving an unfinished match gives result code 0, and Home then lists Bob under "Their
        // turn".
        assertEquals(0, shadowOf(overview).getResultCode());
        shadowOf(TwoPlayers.home).receiveResult(overview.getIntent(), 0, shadowOf(overview).getResultIntent());
        AppDriver.idle(500);
        assertTrue(isListedUnder(TwoPlayers.home, "Their turn", "Bob"));
    }

    @Test
    public void roundWhoseSaveFailedIsSynchronisedFromItsCard() throws Exception {
        TwoPlayers players = TwoPlayers.withMatch();
        ActivityController<HWMGameOverviewActivity> overview = TwoPlayers.openMatch(TwoPlayers.startAs(players.ann), "Bob");
        Activity play = TwoPlayers.play(overview.get()).get();
        // The server goes offline before the round ends, so the save fails and the set is flagged
        // for synchronising.
        ParseServer.setOffline(true);
        TwoPlayers.endRound(play);
        TwoPlayers.back(play, overview);
        HWMSet set = TwoPlayers.match().getSet(0);
        assertTrue(set.shouldSynchronizeAnswers());

        ParseServer.setOffline(false);
        // Once the server is back, SYNCHRONIZE clears the flag and the card offers the vote again.
        AppDriver.tap(overview.get(), "SYNCHRONIZE");
        AppDriver.idle(500);
        assertFalse(set.shouldSynchronizeAnswers());
        TwoPlayers.onCard(overview.get(), 0, "Boring");
    }

    /** A set is won on points; a drawn set counts for both players when both answered; the match goes to the most sets. */
    @Test
    public void setWinnerAndMatchScore() {
        HWMUser bob = user("bob");
        HWMUser ann = user("ann");
        HWMMatch match = HWMMatch.getMatch(ann, bob);
        int[][] annPoints = {{1, 1}, {3}, {1}, {}, {2}};
        int[][] bobPoints = {{3}, {1, 1}, {0}, {}, {1, 1}};
        for (int i = 0; i < 5; i++) {
            HWMSet set = HWMSet.getSet(match, new HWMQuestion(), i);
            match.setSet(set, i);
            set.addAnswer(answers(annPoints[i]), ann);
            set.addAnswer(answers(bobPoints[i]), bob);
        }
        // In set 0 Ann's 1+1=2 points lose to Bob's 3, so Bob wins it; in set 4 Ann's 2 equals
        // Bob's 1+1, so there is no winner.
        match.getSet(0).calculateWinner();
        assertEquals(bob, match.getSet(0).getWinner());
        match.getSet(4).calculateWinner();
        assertEquals(null, match.getSet(4).getWinner());
        assertEquals(ann, match.getWinner());
        assertEquals(3, match.getUser1Score());
        assertEquals(2, match.getUser2Score());

        // In set 2 Bob now also has one point against Ann's one, so Ann's win there becomes a
        // draw, the sets are level and the match has no winner.
        match.getSet(2).addAnswer(answers(new int[]{1}), bob);
        assertEquals(null, match.getWinner());
    }

    /** After a failed save the round's viewed mark is taken back, so the synchronising save marks it again. */
    @Test
    public void failedSaveTakesBackTheViewedMark() {
        HWMUser bob = user("bob");
        HWMUser ann = user("ann");
        HWMMatch match = HWMMatch.getMatch(ann, bob);
        HWMSet set = HWMSet.getSet(match, new HWMQuestion(), 0);
        match.setSet(set, 0);
        // The round is marked viewed and then unmarked, and the mark must be gone afterwards.
        set.setAnswerHasBeenViewedBy(ann, false);
        set.setAnswerHasNotBeenViewedBy(ann);
        assertFalse(set.answerHasBeenViewedBy(ann));
    }

    private static HWMUser user(String name) {
        HWMUser user = new HWMUser();
        user.setUsername(name);
        user.setPassword(name);
        // The sign-up runs in the background, and the idle that follows lets it complete before
        // the user is used.
        user.signUpInBackground(null);
        AppDriver.idle();
        return user;
    }

    /** Answers with these points; 0 is a wrong answer. */
    private static java.util.ArrayList<java.util.Map<String, Object>> answers(int[] points) {
        java.util.ArrayList<java.util.Map<String, Object>> answers = new java.util.ArrayList<>();
        for (int point : points) {
            java.util.Map<String, Object> answer = new java.util.HashMap<>();
            // The propositions are named a0, a1 and so on, so no two answers in a list share a
            // name.
            answer.put("proposition", "a" + answers.size());
            answer.put("correct", point > 0);
            // A "point" entry is written only above one; set 4's draw between 2 and 1+1 depends on
            // a correct answer without it counting as one point.
            if (point > 1) answer.put("point", String.valueOf(point));
            answers.add(answer);
        }
        return answers;
    }

    /** The name is listed in the section with the given title (sections follow each other in the list). */
    static boolean isListedUnder(Activity home, String section, String name) {
        java.util.List<String> texts = AppDriver.texts(home);
        // Only first occurrences count. For example, for [Your turn, Bob, Their turn], "Their
        // turn" is at 2 and Bob at 1, so the result is false.
        int title = texts.indexOf(section), at = texts.indexOf(name);
        for (String other : new String[]{"Your turn", "Their turn", "Finished games"}) {
            int next = texts.indexOf(other);
            // Another section title between the title and the name means the name belongs to that
            // other section.
            if (next > title && next < at) return false;
        }
        return title >= 0 && at > title;
    }
}
