/*
 * Checks the game's rules directly on models and managers, with questions and sign-ups served by
 * the Parse server the tests run against. It covers matching typed text to a question's
 * propositions, a set's score per player, stats written and then read back by initStats, and the
 * local store of a round's answers. The helpers fetch a question by title, render its closest
 * propositions as one string, sign players up so the last becomes the current user, and build
 * answer maps the way the game records them.
 */
package com.torbenor.fightlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.managers.HWMBotManager;
import com.torbenor.fightlist.managers.HWMGreenDaoManager;
import com.torbenor.fightlist.managers.HWMUserStatsManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMQuestion;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the game rests on: answer matching, a set's score, the stats JSON, the local match store. */
public class RulesTest extends AppTestCase {

    // Answer matching: a question from the stand-in server, its answers prepared as the game does.

    @Test
    public void typedAnswerMatchesExactNearOtherSpellingOrNothing() {
        HWMQuestion rainbow = question("Colours of the rainbow");
        HWMQuestion planets = question("Planets of the solar system");
        // Each result reads as the proposition, its points if it has any, and "wrong " in front if
        // incorrect. The same question thus yields "Indigo 2" for an exact match and "Red" for one
        // differing only in case and spaces.
        assertEquals("[Indigo 2]", closest(rainbow, "indigo"));
        assertEquals("[Red]", closest(rainbow, "  RED "));
        assertEquals("[Jupiter]", closest(planets, "Jupitr"));
        assertEquals("[Violet]", closest(rainbow, "purple"));
        // A typed answer can match an incorrect proposition, which is returned with the "wrong"
        // prefix, not as an empty result.
        assertEquals("[wrong pluto]", closest(planets, "Pluto"));
    }

    @Test
    public void typedAnswerAsCloseToTwoAnswersMatchesBoth() {
        // "juny" is taken to be as close to June as to July, so both come back in list order.
        assertEquals("[June, July]", closest(question("Months of the year"), "juny"));
    }

    // A set's score: each correct answer adds its point, 1 without one; wrong answers add nothing.

    @Test
    public void setScoreAddsThePointsOfCorrectAnswers() {
        HWMUser opponent = player("bob", "Bob");
        HWMUser me = player("ada", "Ada");
        HWMMatch match = HWMMatch.getMatch(me, opponent);
        HWMSet set = HWMSet.getSet(match, question("Colours of the rainbow"), 0);
        set.setMatch(match);
        // Indigo scores 2, Red (correct, with no point) scores 1, and the wrong pluto scores 0,
        // for 3 in all.
        set.addAnswer(answers(answer("Indigo", true, "2"), answer("Red", true, null), answer("pluto", false, null)), me);
        // Violet scores 3, and Blue's point given as the text "null" counts as 1. Red is wrong, so
        // its 2 adds nothing: 3 + 1 = 4.
        set.addAnswer(answers(answer("Violet", true, "3"), answer("Blue", true, "null"), answer("Red", false, "2")), opponent);

        HashMap<String, Integer> scores = set.getSetScores();
        assertEquals(Integer.valueOf(3), scores.get(me.getUserObjectId()));
        assertEquals(Integer.valueOf(4), scores.get(opponent.getUserObjectId()));
    }

    // Stats: written escaped into the user's stats, read back by initStats.

    @Test
    public void statsSurviveWritingAndReadingBack() {
        HWMUser opponent = player("zoe", "Zoë Łucja");
        HWMUser me = player("ada", "Ada");
        HWMUserStatsManager stats = HWMUserStatsManager.getInstance();
        stats.initStats();
        HWMMatch match = HWMMatch.getMatch(me, opponent);
        // The opponent's automatic give-up ends the match. It is then counted as a win here.
        match.setUser2State(HWMMatchState.HWMMatchDoneAutomaticGiveUp);

        // The same win is recorded twice, with initStats reading back in between, so victories
        // reach 2 only if the first write survived the reload.
        stats.getStatsFromMatchDone(match, true, RuntimeEnvironment.getApplication(), true);
        stats.initStats();
        stats.getStatsFromMatchDone(match, true, RuntimeEnvironment.getApplication(), true);
        // Per the assertions below, the correct answer without a point counts as right, the one
        // with a point counts as rare, and the wrong one counts as wrong, each once, in one set.
        stats.getStatsFromSetDone(null, answers(answer("Red", true, null), answer("Indigo", true, "2"), answer("pluto", false, null)));
        // Lets the stats save finish before initStats reads them back.
        AppDriver.idle();
        stats.initStats();

        String opponentId = opponent.getUserObjectId();
        Object victoriesAgainstOpponent = stats.victoriesAgainstOpponent.get(opponentId);
        assertEquals(2, stats.victories);
        // Cast to Number so the check holds whatever numeric type reading back produces.
        assertEquals(2, ((Number) victoriesAgainstOpponent).intValue());
        // A name with non-ASCII letters checks that escaping and reading back return it unchanged.
        assertEquals("Zoë Łucja", stats.opponentsFirstNames.get(opponentId));
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(stats.setsPlayed, stats.rightAnswers, stats.rareAnswers, stats.wrongAnswers));
    }

    // The local store of a round's answers: written when the round starts and ends, read back by the set, deleted once saved.

    @Test
    public void roundAnswersStoredLocallyComeBackToTheSetUntilDeleted() {
        HWMUser me = player("ada", "Ada");
        HWMMatch match = HWMMatch.getMatch(me, HWMBotManager.getInstance().getNewBotUser(RuntimeEnvironment.getApplication()));
        HWMSet set = HWMSet.getSet(match, question("Colours of the rainbow"), 0);
        set.setMatch(match);
        HWMGreenDaoManager store = HWMGreenDaoManager.getInstance();
        String matchId = match.getMatchObjectId();
        String setId = set.getSetObjectId();

        // One row for this set with no answers, a second row for another set of the same match,
        // then an update of the first row with the answers as JSON.
        store.insertOrUpdateMatch(matchId, setId, null, null);
        store.insertOrUpdateMatch(matchId, "other set", null, null);
        store.insertOrUpdateMatch(matchId, setId, new Gson().toJson(answers(answer("Indigo", true, "2"))), null);

        HWMSet reloaded = new HWMSet();
        reloaded.setLocalObjectId(setId);
        reloaded.setMatch(match);
        // The new set finds the stored row through its local id. It reports that answers need
        // synchronizing and scores from the stored answers: Indigo's 2.
        assertTrue(reloaded.shouldSynchronizeAnswers());
        assertEquals("Indigo", reloaded.getSetAnswers().get(me.getUserObjectId()).get(0).get("proposition"));
        assertEquals(Integer.valueOf(2), reloaded.getSetScores().get(me.getUserObjectId()));

        // Deleting this set's row leaves the other set's row, which still has no answers, and a
        // fresh set then finds nothing to synchronize.
        store.deleteMatch(matchId, setId, null);
        assertNull(store.GetMatch(matchId, setId));
        assertNull(store.GetMatch(matchId, "other set").getCurrentSetAnswers());
        HWMSet again = new HWMSet();
        again.setLocalObjectId(setId);
        again.setMatch(match);
        assertFalse(again.shouldSynchronizeAnswers());
    }

    // Helpers

    /** The stand-in server's question on the list of that name, without a filter. */
    private static HWMQuestion question(String title) {
        List<HWMQuestion> found = new ArrayList<>();
        ParseQuery<HWMQuestion> query = ParseQuery.getQuery(HWMQuestion.class);
        // Includes datas and filter so they arrive with each question; getFilter is read below.
        query.include("datas");
        query.include("filter");
        query.findInBackground((objects, e) -> found.addAll(objects));
        AppDriver.idle();
        List<String> titles = new ArrayList<>();
        for (HWMQuestion question : found) {
            titles.add(question.getQuestionTitle());
            // Only a question with no filter is chosen. If none has the title, the error lists
            // every title found to help diagnose.
            if (question.getFilter() == null && title.equals(question.getQuestionTitle())) {
                return question;
            }
        }
        throw new AssertionError("no question \"" + title + "\" among " + titles);
    }

    /** What the game makes of a typed answer: each proposition, "wrong" before it if incorrect, its points after it. */
    private static String closest(HWMQuestion question, String typed) {
        JSONArray answers = question.getAllAnswers();
        List<String> result = new ArrayList<>();
        for (JSONObject proposition : question.getClosestPropositionList(typed, answers)) {
            result.add((proposition.optBoolean("correct") ? "" : "wrong ") + proposition.optString("proposition")
                    + (proposition.has("point") ? " " + proposition.optString("point") : ""));
        }
        return result.toString();
    }

    /** A signed-up player; the last one signed up is the current user. */
    private static HWMUser player(String username, String firstName) {
        HWMUser user = new HWMUser();
        user.setUsername(username);
        user.setPassword("secret");
        user.setFirstName(firstName);
        // No callback is passed, so idle() waits for the sign-up, and the next line checks it made
        // this user current.
        user.signUpInBackground(null);
        AppDriver.idle();
        assertEquals(user, ParseUser.getCurrentUser());
        return user;
    }

    /** An answer as the game records it. */
    private static HashMap<String, Object> answer(String proposition, boolean correct, String point) {
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("proposition", proposition);
        answer.put("correct", correct);
        // A null point leaves the key out, unlike the text "null", which the score test sends on
        // purpose.
        if (point != null) {
            answer.put("point", point);
        }
        return answer;
    }

    @SafeVarargs
    private static ArrayList<Map<String, Object>> answers(Map<String, Object>... answers) {
        // Copied into an ArrayList so the list can be changed, which the fixed-size list from
        // Arrays.asList cannot be.
        return new ArrayList<>(Arrays.asList(answers));
    }
}
