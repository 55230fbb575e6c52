/*
 * Stores one question round of a two-player match as a Parse "Set" object: the question, its
 * order, each player's answer list, per-player "results viewed" flags and a JSON string of theme
 * votes. Most methods read the two players from the transient match, so setMatch must be called
 * before answers, scores, winner or turn can be resolved; players are matched by object identity,
 * not by id. Scores come from the answer lists and feed calculateWinner. A one-time check against
 * the local greenDAO store finds pending local answers, copies them in for the current user, and
 * marks the set as needing synchronization.
 */
package com.torbenor.fightlist.models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.torbenor.fightlist.enums.HWMLanguageIdentifier;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.greendao.Match;
import com.torbenor.fightlist.managers.HWMAssiduityManager;
import com.torbenor.fightlist.managers.HWMBotManager;
import com.torbenor.fightlist.managers.HWMDatasManager;
import com.torbenor.fightlist.managers.HWMGreenDaoManager;
import com.torbenor.fightlist.managers.HWMLanguageManager;
import com.torbenor.fightlist.utility.HWMUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ParseClassName("Set")
public class HWMSet extends ParseObject implements Serializable {

    // Transient

    private boolean isSaving;
    /**
     * Local greenDAO record for this match and set, looked up once by
     * initShouldSynchronizeAnswers; non-null means the set has locally stored answers to push.
     */
    private Match matchToSynchronize;
    /**
     * Result of the last calculateWinner call; null covers a tie, no decision and not yet
     * calculated.
     */
    private HWMUser winner;
    /**
     * Owning match, never stored in Parse; without it most methods below return empty or false
     * results, and calculateWinner and addOpponentAnswers dereference it directly.
     */
    private HWMMatch match;
    /**
     * Makes the local store lookup happen at most once per instance, even when it finds nothing.
     */
    private boolean hasBeenCheckedForSynchronization;

    private ArrayList<Map<String, Object>> getAnswerUser1() {

        // The cast assumes the stored value is a list of maps; null is returned when the player
        // has not answered, which hasBeenAnsweredBy relies on.
        if (this.has("answerUser1"))
            return (ArrayList<Map<String, Object>>) this.get("answerUser1");
       
        return null;
    }
    private void setAnswerUser1(ArrayList<Map<String, Object>> answerUser1) {

        this.put("answerUser1", answerUser1);
    }
    private ArrayList<Map<String, Object>> getAnswerUser2() {

        if (this.has("answerUser2"))
            return (ArrayList<Map<String, Object>>) this.get("answerUser2");

        return null;
    }
    private void setAnswerUser2(ArrayList<Map<String, Object>> answerUser2) {

        this.put("answerUser2", answerUser2);
    }
    private Boolean getUser1HasViewResults() {

        // ParseObject.getBoolean yields false for a missing key, so a set created elsewhere
        // without the flag reads as not viewed.
        return this.getBoolean("user1HasViewResults");
    }
    private void setUser1HasViewResults(Boolean user1HasViewResults) {

        this.put("user1HasViewResults", user1HasViewResults);
    }
    private Boolean getUser2HasViewResults() {

        return this.getBoolean("user2HasViewResults");
    }
    private void setUser2HasViewResults(Boolean user2HasViewResults) {

        this.put("user2HasViewResults", user2HasViewResults);
    }
    public HWMQuestion getQuestion() {

        if (this.has("question"))
            return (HWMQuestion)this.getParseObject("question");

        return null;
    }
    public void setQuestion(HWMQuestion question) {

        this.put("question", question);
    }
    private String getThemeVotes() {

        if (this.has("themeVotes"))
            return this.getString("themeVotes");

        return null;
    }
    private void setThemeVotes(String themeVotes) {

        this.put("themeVotes", themeVotes);
    }
    public int getOrder() {

        // Defaults to 0 when unset, which getPlayer treats as an even order.
        if (this.has("order"))
            return this.getInt("order");

        return 0;
    }
    public void setOrder(int order) {

        this.put("order", order);
    }

    // Transient

    public boolean isSaving() {

        return isSaving;
    }
    public void setIsSaving(boolean isSaving) {

        this.isSaving = isSaving;
    }
    public HWMUser getWinner() {

        return winner;
    }
    public void setWinner(HWMUser winner) {

        this.winner = winner;
    }
    public HWMMatch getMatch() {

        return match;
    }
    public void setMatch(HWMMatch match) {

        this.match = match;
    }
    private Match getMatchToSynchronize() {

        // Runs the one-time lookup first so callers never see a field that has not been filled
        // yet.
        initShouldSynchronizeAnswers();
        return matchToSynchronize;
    }
    public void setMatchToSynchronize(Match matchToSynchronize) {

        this.matchToSynchronize = matchToSynchronize;
    }

    /**
     * Builds an unsaved set for the given match and question with both viewed flags false; match
     * and question may be null, in which case no ACL is set or no question data is registered.
     */
    public static HWMSet getSet(HWMMatch match, HWMQuestion question, int order) {

        HWMSet set = new HWMSet();

        if ((match != null) && (match.isAgainstBotUser())) {
            // Bot matches get a generated local id, which getSetObjectId returns in place of the
            // server objectId.
            String localObjectId = String.format("set:%s", HWMUtility.getUniqueString());
            set.setLocalObjectId(localObjectId);
        }

        set.setQuestion(question);
        set.setOrder(order);
        set.setUser1HasViewResults(false);
        set.setUser2HasViewResults(false);

        if (match != null) {
            ParseACL parseACL = new ParseACL();

            HWMUser user1 = match.getUser1();
            if (user1 != null) {
                parseACL.setReadAccess(user1, true);
                parseACL.setWriteAccess(user1, true);
            }

            HWMUser user2 = match.getUser2();
            // A bot second player gets no ACL entry, so only human players can read or write the
            // set.
            if ((user2 != null) && (!user2.isBot())) {
                parseACL.setReadAccess(user2, true);
                parseACL.setWriteAccess(user2, true);
            }

            set.setACL(parseACL);
        }

        if (question != null)
            HWMDatasManager.getInstance().add(question.getDatas());

        return set;
    }
    public String getSetObjectId() {

        String objectId = null;

        // The match decides which id is used; for a non-bot match this is the Parse objectId,
        // which stays null until the object has been saved.
        if ((match != null) && (match.isAgainstBotUser()))
            objectId = this.getLocalObjectId();
        else
            objectId = this.getObjectId();

        return objectId;
    }
    public String getLocalObjectId() {

        if (this.has("localObjectId"))
            return this.getString("localObjectId");

        return null;
    }
    public void setLocalObjectId(String localObjectId) {

        this.put("localObjectId", localObjectId);
    }
    public Date getBotAnswersDate() {

        if (this.has("botAnswersDate"))
            return this.getDate("botAnswersDate");

        return null;
    }
    public void setBotAnswersDate(Date date) {

        // Null removes the key so that has() turns false and the getter returns null again.
        if (date == null)
            this.remove("botAnswersDate");
        else
            this.put("botAnswersDate", date);
    }
    /**
     * Compares the current user with the opponent, keyed by user object id; if either user is null
     * the old winner stays. Both scores present: higher wins, equal gives null, e.g. 3 vs 2 gives
     * the current user. Only one score present counts only when the match ended normally without a
     * give-up, or was given up automatically; then that player wins only with a score above 0,
     * e.g. current 2 and opponent missing gives the current user, current 0 gives null.
     */
    public void calculateWinner() {

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        HWMUser opponentUser = match.getOpponentUser();

        if ((currentUser != null) && (opponentUser != null)) {
            // A player who has not answered has no key here, so a null score means "no answer",
            // not zero.
            HashMap<String, Integer> scores = this.getSetScores();

            Integer currentUserScore = scores.get(currentUser.getUserObjectId());
            Integer opponentUserScore = scores.get(opponentUser.getUserObjectId());

            if ((currentUserScore != null) && (opponentUserScore != null)) {
                if (currentUserScore > opponentUserScore)
                    winner = currentUser;
                else if (currentUserScore < opponentUserScore)
                    winner = opponentUser;
                else
                    winner = null;
            }
            else if ((currentUserScore != null) || (opponentUserScore != null)) {
                if ((match.hasBeenNormallyDone() && !match.hasBeenGivenUp()) || match.hasBeenAutomaticallyGivenUp()) {
                    HWMUser result = null;

                    if ((currentUserScore != null) && (currentUserScore > 0))
                        result = currentUser;
                    else if ((opponentUserScore != null) && (opponentUserScore > 0))
                        result = opponentUser;

                    winner = result;
                }
                else {
                    winner = null;
                }
            }
            else {
                winner = null;
            }
        }
    }
    /**
     * Keyed by each player's user object id; players with no answer list are left out rather than
     * given an empty entry.
     */
    public HashMap<String, ArrayList<Map<String, Object>>> getSetAnswers() {

        HashMap<String, ArrayList<Map<String, Object>>> answers = new HashMap<String, ArrayList<Map<String, Object>>>();

        if (match != null) {
            HWMUser user1 = match.getUser1();
            if (user1 != null) {
                ArrayList<Map<String, Object>> user1Answers = getAnswerUser1();

                if (user1Answers != null)
                    answers.put(user1.getUserObjectId(), user1Answers);
            }
            HWMUser user2 = match.getUser2();
            if (user2 != null) {
                ArrayList<Map<String, Object>> user2Answers = getAnswerUser2();

                if (user2Answers != null)
                    answers.put(user2.getUserObjectId(), user2Answers);
            }
        }
        return answers;
    }
    /**
     * Uses the same keys as getSetAnswers and omits players without answers, which lets
     * calculateWinner tell "no answer" from a score of 0.
     */
    public HashMap<String, Integer> getSetScores() {

        HashMap<String, Integer> scores = new HashMap<String, Integer>();

        if (match != null) {
            HWMUser user1 = match.getUser1();
            if (user1 != null) {
                ArrayList<Map<String, Object>> user1Answers = getAnswerUser1();

                if (user1Answers != null)
                    scores.put(user1.getUserObjectId(), computeScoreAnswers(user1Answers));
            }
            HWMUser user2 = match.getUser2();
            if (user2 != null) {
                ArrayList<Map<String, Object>> user2Answers = getAnswerUser2();

                if (user2Answers != null)
                    scores.put(user2.getUserObjectId(), computeScoreAnswers(user2Answers));
            }
        }
        return scores;
    }
    /**
     * Adds points only for answers whose "correct" value reads as true. A usable "point" value
     * adds that integer, otherwise the answer adds 1. Example: [{correct:true, point:"3"},
     * {correct:true}, {correct:false, point:"5"}] gives 3 + 1 = 4.
     */
    private Integer computeScoreAnswers(ArrayList<Map<String, Object>> answers) {

        Integer score = 0;

        for (Map<String, Object> answer : answers) {
            // Going through String.valueOf accepts both Boolean and string values; a missing key
            // becomes "null", which parses to false.
            Boolean correct = Boolean.valueOf(String.valueOf(answer.get("correct")));

            if (correct) {
                boolean increaseAwardedPoints = true;

                if (answer.get("point") != null) {
                    String awardedPointsString = null;
                    String currentValue = answer.get("point").toString();

                    if (currentValue != null) {
                        awardedPointsString = currentValue.trim();

                        // Blank, "null" and "undefined" fall back to the 1 point below; any other
                        // text must be an integer or Integer.valueOf throws NumberFormatException
                        // out of the method.
                        if (!awardedPointsString.isEmpty() && !awardedPointsString.equals("null") && !awardedPointsString.equals("undefined")) {
                            score += Integer.valueOf(awardedPointsString);
                            increaseAwardedPoints = false;
                        }
                    }
                    else {
                        increaseAwardedPoints = false;
                    }
                }
                if (increaseAwardedPoints)
                    score++;
            }
        }
        return score;
    }
    public boolean hasBeenAnsweredBy(HWMUser user) {

        boolean hasBeenAnswered = false;

        if (match != null) {
            // Reference comparison: another instance of the same user returns false.
            if (((user == match.getUser1()) && (getAnswerUser1() != null)) || ((user == match.getUser2()) && (getAnswerUser2() != null)))
                hasBeenAnswered = true;
        }
        return hasBeenAnswered;
    }
    public void addAnswer(ArrayList<Map<String, Object>> answers, HWMUser user) {

        addAnswer(answers, user, false);
    }
    /**
     * Stores the list for whichever player the user is by identity; a user matching neither player
     * stores nothing. With shouldUpdateDatas, counters are added to a pointer-only HWMDatas object
     * named by the question's data id, with a suffix picked from the question's language, e.g.
     * American English with 5 answers, 3 correct adds 1 to nPlayed_US, 5 to nAnswers_US and 3 to
     * nRightAnswers_US. This method does not save that object.
     */
    public void addAnswer(ArrayList<Map<String, Object>> answers, HWMUser user, boolean shouldUpdateDatas) {

        if (match != null) {
            if (user == match.getUser1())
                setAnswerUser1(answers);
            else if (user == match.getUser2())
                setAnswerUser2(answers);

            if (shouldUpdateDatas == true) {
                HWMQuestion question = getQuestion();

                if (question != null) {
                    HWMDatas datas = question.getDatas();

                    if (datas != null) {
                        String objectId = datas.getObjectId();

                        if (objectId != null) {
                            HWMDatas datasToUdpate = HWMDatas.createWithoutData(HWMDatas.class, objectId);

                            if (datasToUdpate != null) {
                                String suffix = "";
                                String language = question.getLang();

                                if (language != null) {
                                    HWMLanguageIdentifier langId = HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(language);

                                    if (langId == HWMLanguageIdentifier.HWMLanguageAmericanEnglish)
                                        suffix = "_US";
                                    else if (langId == HWMLanguageIdentifier.HWMLanguageBritishEnglish)
                                        suffix = "_UK";
                                }
                                datasToUdpate.increment("nPlayed" + suffix);
                                datasToUdpate.increment("nAnswers" + suffix, answers.size());

                                int rightAnswers = 0;

                                for (Map<String, Object> answer : answers) {
                                    Object correct = answer.get("correct");

                                    // Correctness is read from the value's text here, so "true"
                                    // and Boolean true count alike and a missing value does not
                                    // count.
                                    if ((correct != null) && Boolean.parseBoolean(correct.toString()))
                                        rightAnswers++;
                                }
                                datasToUdpate.increment("nRightAnswers" + suffix, rightAnswers);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns false when the match is unset or the user is neither player.
     */
    public boolean answerHasBeenViewedBy(HWMUser user) {

        boolean hasAnswerBeenViewed = false;

        if (match != null) {
            if (user == match.getUser1())
                hasAnswerBeenViewed = getUser1HasViewResults();
            else if (user == match.getUser2())
                hasAnswerBeenViewed = getUser2HasViewResults();
        }
        return hasAnswerBeenViewed;
    }
    /**
     * Gives whose turn the set is. If neither has answered, the order decides: even goes to the
     * first player, odd to the second, e.g. order 3 goes to the second player. If one has
     * answered, the other plays. If both have answered, null.
     */
    public HWMUser getPlayer() {

        if (match == null)
            return null;

        boolean isSetAnsweredByUser1 = hasBeenAnsweredBy(match.getUser1());
        boolean isSetAnsweredByUser2 = hasBeenAnsweredBy(match.getUser2());

        if (!isSetAnsweredByUser1 && !isSetAnsweredByUser2) {
            return (this.getOrder() % 2 == 0) ? match.getUser1() : match.getUser2();
        }
        else if (isSetAnsweredByUser1 && !isSetAnsweredByUser2) {
            return match.getUser2();
        }
        else if (!isSetAnsweredByUser1) {
            return match.getUser1();
        }
        return null;
    }
    /**
     * Requires both players to be set and both to have answer lists, even empty ones.
     */
    public boolean isDone() {

        return ((match != null) && (match.getUser1() != null) && (match.getUser2() != null) &&
                (hasBeenAnsweredBy(match.getUser1())) && (hasBeenAnsweredBy(match.getUser2())));
    }
    /**
     * Only the first viewing has an effect; when loadWinner is set, the winner is recalculated
     * then, and a win by the current user increments assiduity once for this set.
     */
    public void setAnswerHasBeenViewedBy(HWMUser user, boolean loadWinner) {

        if ((match != null) && (!this.answerHasBeenViewedBy(user))) {
            if (loadWinner) {
                this.calculateWinner();

                if ((winner != null) && (winner == HWMUser.getParseCurrentUser()))
                    HWMAssiduityManager.getInstance().incrementAssiduity();
            }
            if (user == match.getUser1())
                this.setUser1HasViewResults(true);
            else if (user == match.getUser2())
                this.setUser2HasViewResults(true);
        }
    }
    public void setAnswerHasNotBeenViewedBy(HWMUser user) {

        if ((match != null) && (this.answerHasBeenViewedBy(user))) {
            if (user == match.getUser1())
                this.setUser1HasViewResults(false);
            else if (user == match.getUser2())
                this.setUser2HasViewResults(false);
        }
    }
    /**
     * org.json's get throws when the user has no key, which is caught and logged so the vote stays
     * null and the result is false.
     */
    public boolean themeHasBeenVotedBy(HWMUser user) {

        String themeVotes = this.getThemeVotes();
        Object vote = null;

        if ((themeVotes == null) || (themeVotes.isEmpty()) || (user == null))
            return false;

        try
        {
            JSONObject json = new JSONObject(themeVotes);
            vote = json.get(user.getUserObjectId());
        }
        catch (Exception e)
        {
            Log.d("FightList", e.toString());
        }
        return vote != null;
    }
    /**
     * The counter suffix comes from the preferred app language, not the question's language as in
     * addAnswer. Vote 0 counts as boring and 1 as funny; any other value updates no counter but is
     * still written into the theme votes. The theme votes are only written when the question has
     * data attached.
     */
    public void setThemeHasBeenVotedBy(HWMUser user, int vote) {

        if (user != null) {
            HWMQuestion question = this.getQuestion();

            if (question != null) {
                HWMDatas datas = question.getDatas();

                if (datas != null) {
                    String objectId = datas.getObjectId();

                    if (objectId != null) {
                        HWMDatas datasToUdpate = HWMDatas.createWithoutData(HWMDatas.class, objectId);

                        if (datasToUdpate != null) {
                            String suffix = "";
                            HWMLanguage language = HWMLanguageManager.getInstance().getPreferredLanguage();

                            if (language.languageIdentifier == HWMLanguageIdentifier.HWMLanguageAmericanEnglish)
                                suffix = "_US";
                            else if (language.languageIdentifier == HWMLanguageIdentifier.HWMLanguageBritishEnglish)
                                suffix = "_UK";

                            if (vote == 0)
                                datasToUdpate.increment("boringVotes3" + suffix);
                            else if (vote == 1)
                                datasToUdpate.increment("funnyVotes3" + suffix);
                        }
                    }
                    String themeVotes = this.getThemeVotes();
                    JSONObject json = null;

                    try
                    {
                        if ((themeVotes == null) || (themeVotes.isEmpty()))
                            json = new JSONObject();
                        else
                            json = new JSONObject(themeVotes);

                        // Any earlier vote from the same user is overwritten, not added to.
                        json.put(user.getUserObjectId(), vote);
                        this.setThemeVotes(json.toString());
                    }
                    catch (Exception e)
                    {
                        Log.d("FightList", e.toString());
                    }
                }
            }
        }
    }
    /**
     * Moves only the theme vote from one user id to the other; answer lists are stored by player
     * slot and are not touched.
     */
    public void replaceUser(HWMUser from, HWMUser to) {

        if (this.themeHasBeenVotedBy(from)) {
            try
            {
                JSONObject json = new JSONObject(this.getThemeVotes());
                json.put(to.getUserObjectId(), json.get(from.getUserObjectId()));
                json.remove(from.getUserObjectId());
                this.setThemeVotes(json.toString());
            }
            catch (Exception e)
            {
                Log.d("FightList", e.toString());
            }
        }
    }

    // SYNCHRONIZATION METHODS

    public boolean shouldSynchronizeAnswers() {

        initShouldSynchronizeAnswers();
        return ((!isSaving) && (matchToSynchronize != null));
    }
    public void initShouldSynchronizeAnswers() {

        if ((!hasBeenCheckedForSynchronization) && (match != null)) {
            // The lookup key is the match id plus getSetObjectId, so bot sets are found by their
            // local id.
            matchToSynchronize = HWMGreenDaoManager.getInstance().GetMatch(match.getMatchObjectId(), this.getSetObjectId());
            // Set before addAnswersIfNeeded because that method reaches getMatchToSynchronize,
            // which calls back into this method; with the flag already true the nested call
            // returns at once.
            hasBeenCheckedForSynchronization = true;
            addAnswersIfNeeded();
        }
    }
    /**
     * Copies locally stored answers for the current user onto the set, only if the user has no
     * answers yet. Unparsable or missing JSON becomes an empty list, so the user still counts as
     * having answered afterwards.
     */
    private void addAnswersIfNeeded() {

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        Match matchToSync = this.getMatchToSynchronize();

        if ((currentUser != null) && (matchToSync != null)) {
            if (!hasBeenAnsweredBy(currentUser)) {
                String answers = matchToSync.getCurrentSetAnswers();

                ArrayList<Map<String, Object>> answersArray = new ArrayList<Map<String, Object>>();

                if (answers != null) {
                    try
                    {
                        // The TypeToken keeps the generic element type so Gson builds a list of
                        // maps instead of its default types.
                        TypeToken<ArrayList<Map<String, Object>>> token = new TypeToken<ArrayList<Map<String, Object>>>() {};
                        Gson gson = new Gson();
                        answersArray = gson.fromJson(answers, token.getType());
                    }
                    catch (Exception e)
                    {
                        Log.d("FightList", e.toString());
                        answersArray = null;
                    }
                }
                if (answersArray == null)
                    answersArray = new ArrayList<Map<String, Object>>();

                addAnswer(answersArray, currentUser);
            }
        }
    }
    public boolean isValid() {

        return (this.getQuestion() != null);
    }
    /**
     * When the set with order 4 still has pending local answers, a Done state for the current user
     * goes back to Playing until those answers are synchronized.
     */
    void restoreCoherency() {

        if (this.shouldSynchronizeAnswers() && (this.getOrder() == 4)) {
            if (match.getCurrentUserState() == HWMMatchState.HWMMatchDone)
                match.setCurrentUserState(HWMMatchState.HWMMatchPlaying);
        }
    }
    /**
     * True only when a question exists but its data, or the data's answers, are not loaded.
     */
    public boolean shouldFetchDatas() {

        HWMQuestion question = this.getQuestion();

        if (question == null)
            return false;

        HWMDatas datas = question.getDatas();

        return ((datas == null) || (datas.getAnswers() == null));
    }
    /**
     * Fills in the opponent's answers from the bot manager, based on the first player's answers to
     * this question. The opponent gets an empty list when no opponent exists, the first player has
     * no answers, or the bot manager returns null, so the set can still be completed.
     */
    public void addOpponentAnswers() {

        HWMUser opponentUser = match.getOpponentUser();

        if ((opponentUser == null) || (getAnswerUser1() == null)) {
            addAnswer(new ArrayList<Map<String, Object>>(), opponentUser);

            return;
        }
        ArrayList<Map<String, Object>> answers = HWMBotManager.getInstance().getRandomAnswers(getAnswerUser1(), getQuestion());

        if (answers != null)
            addAnswer(answers, opponentUser);
        else
            addAnswer(new ArrayList<Map<String, Object>>(), opponentUser);
    }
}
