/*
 * Models one match between two users as a Parse object holding five sets, two player states,
 * reward and ranking flags, a message and a language, each under a fixed string key. The two
 * scores live only in memory and are refilled by calculateMatchScore. Matches against a bot are
 * pinned to the local datastore under a generated local id, and other matches are saved to the
 * server; isAgainstBotUser picks the path. Round, turn and synchronization checks walk the sets
 * from index 0 upward, comparing each set with the next one. Users are compared by reference with
 * HWMUser.getParseCurrentUser(), and checkValidity runs initLocalVariable before validating.
 */
package com.torbenor.fightlist.models;

import android.content.Context;

import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.parse.boltsinternal.Task;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.interfaces.HWMIValidity;
import com.torbenor.fightlist.managers.HWMLanguageManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers this subclass for the Parse class "Match", so objects of that class are read and
 * written through these accessors.
 */
@ParseClassName("Match")
public class HWMMatch extends ParseObject implements Serializable {

    /**
     * The scores are not stored on the object; they are 0 until calculateMatchScore runs and
     * reflect only the last call.
     */
    private int mUser1Score;
    private int mUser2Score;

    /**
     * Only the constructor assigns this flag, to false, and only getTestingPurposeOnly reads it.
     */
    private boolean mIsForTestingPurposeOnly;

    public HWMMatch() {

        mUser1Score = 0;
        mUser2Score = 0;

        mIsForTestingPurposeOnly = false;
    }

    // User1

    public HWMUser getUser1() {

        return (has("user1") ? (HWMUser)getParseObject("user1") : null);
    }

    public void setUser1(HWMUser user) {

        // A null user is written as JSONObject.NULL rather than null, so the key still receives a
        // value.
        put("user1", user != null ? user : JSONObject.NULL);
    }

    // User2

    public HWMUser getUser2() {

        return (has("user2") ? (HWMUser)getParseObject("user2") : null);
    }

    public void setUser2(HWMUser user) {

        put("user2", user != null ? user : JSONObject.NULL);
    }

    // First Set

    public HWMSet getFirstSet() {

        // Each set is stored under its own key (firstSet through fifthSet) and cast back on read;
        // a missing key yields null.
        return (has("firstSet") ? (HWMSet)get("firstSet") : null);
    }

    public void setFirstSet(HWMSet set) {

        put("firstSet", set);
    }

    // Second Set

    public HWMSet getSecondSet() {

        return (has("secondSet") ? (HWMSet)get("secondSet") : null);
    }

    public void setSecondSet(HWMSet set) {

        put("secondSet", set);
    }

    // Third Set

    public HWMSet getThirdSet() {

        return (has("thirdSet") ? (HWMSet)get("thirdSet") : null);
    }

    public void setThirdSet(HWMSet set) {

        put("thirdSet", set);
    }

    // Fourth Set

    public HWMSet getFourthSet() {

        return (has("fourthSet") ? (HWMSet)get("fourthSet") : null);
    }

    public void setFourthSet(HWMSet set) {

        put("fourthSet", set);
    }

    // Fifth Set

    public HWMSet getFifthSet() {

        return (has("fifthSet") ? (HWMSet)get("fifthSet") : null);
    }

    public void setFifthSet(HWMSet set) {

        put("fifthSet", set);
    }

    // Latest message

    public String getLatestMessage() {

        return (has("latestMessage") ? getString("latestMessage") : null);
    }

    public void setLatestMessage(String message) {

        put("latestMessage", message);
    }

    // User1 State

    public HWMMatchState getUser1State() {

        // The state is stored as an int and read back as an index into values(), while
        // setUser1State writes state.value, so each constant's value must equal its ordinal. A
        // missing key reads as HWMMatchPlaying.
        return (has("user1State") ? HWMMatchState.values()[(int)get("user1State")] : HWMMatchState.HWMMatchPlaying);
    }

    public void setUser1State(HWMMatchState state) {

        put("user1State", state.value);
    }

    // User2 State

    public HWMMatchState getUser2State() {

        return (has("user2State") ? HWMMatchState.values()[(int)get("user2State")] : HWMMatchState.HWMMatchPlaying);
    }

    public void setUser2State(HWMMatchState state) {

        put("user2State", state.value);
    }

    // Match language

    public String getMatchLanguage() {

        return (has("matchLanguage") ? getString("matchLanguage") : null);
    }

    public void setMatchLanguage(String language) {

        put("matchLanguage", language);
    }

    // Has User1 collected reward

    public boolean hasUser1CollectedReward() {

        // A missing key counts as false; the same pattern holds for the other boolean flags below.
        return (has("hasUser1CollectedReward") && getBoolean("hasUser1CollectedReward"));
    }

    public void setUser1HasCollectedReward(boolean flag) {

        put("hasUser1CollectedReward", flag);
    }

    // Has User2 collected reward

    public boolean hasUser2CollectedReward() {

        return (has("hasUser2CollectedReward") && getBoolean("hasUser2CollectedReward"));
    }

    public void setUser2HasCollectedReward(boolean flag) {

        put("hasUser2CollectedReward", flag);
    }

    // Has User1 computed ranking and stats

    public boolean hasUser1ComputedRankingAndStats() {

        return (has("hasUser1ComputedRankingAndStats") && getBoolean("hasUser1ComputedRankingAndStats"));
    }

    public void setUser1HasComputedRankingAndStats(boolean flag) {

        put("hasUser1ComputedRankingAndStats", flag);
    }

    // Has User2 computed ranking and stats

    public boolean hasUser2ComputedRankingAndStats() {

        return (has("hasUser2ComputedRankingAndStats") && getBoolean("hasUser2ComputedRankingAndStats"));
    }

    public void setUser2HasComputedRankingAndStats(boolean flag) {

        put("hasUser2ComputedRankingAndStats", flag);
    }

    // Is OnBoarding

    public boolean isOnBoarding() {

        return (has("isOnBoarding") && getBoolean("isOnBoarding"));
    }

    public void setIsOnBoarding(boolean flag) {

        put("isOnBoarding", flag);
    }

    // User1 Score

    public int getUser1Score() {

        // Valid only after calculateMatchScore; otherwise 0 or the result of an earlier call.
        return mUser1Score;
    }

    // User2 Score

    public int getUser2Score() {

        return mUser2Score;
    }

    // Is only for testing

    public boolean getTestingPurposeOnly() {

        return mIsForTestingPurposeOnly;
    }

    // ====================

    public static HWMMatch getMatch(HWMUser user1, HWMUser user2) {

        // Returns null when user1 is null or both arguments are the same object. A bot opponent
        // gets a "match:"-prefixed unique local id, because bot matches are only pinned and never
        // receive a server objectId; getMatchObjectId returns this id for them.
        if (user1 != null && (user1 != user2)) {
            HWMMatch match = new HWMMatch();
            if (user2 != null && user2.isBot()) {
                match.setLocalObjectId(String.format("match:%s", HWMUtility.getUniqueString()));
            }
            match.setUser1(user1);
            match.setUser2(user2);
            match.setIsOnBoarding(false);
            // The creator starts in HWMMatchPlaying and the opponent in HWMMatchNotStarted; the
            // language comes from user1, or from the preferred language when user1 has none.
            match.setUser1State(HWMMatchState.HWMMatchPlaying);
            match.setUser2State(HWMMatchState.HWMMatchNotStarted);
            match.setLatestMessage("");
            match.setMatchLanguage(user1.getLanguage() != null ? user1.getLanguage() : HWMLanguageManager.getInstance().getPreferredLanguage().lang);
            return match;
        }
        return null;
    }

    // ===============

    @Override public Task<Void> pinInBackground() {

        // Stamps localUpdateAt before pinning, so getLastUpdatedDate for bot matches reflects the
        // last pin.
        setLocalUpdateAt(Calendar.getInstance().getTime());
        return super.pinInBackground();
    }

    public Task<Void> saveMatchInBackground() {

        // Bot matches stay in the local datastore; every other match is saved to the server.
        if (isAgainstBotUser()) {
            return pinInBackground();
        }
        else {
            return saveInBackground();
        }
    }

    public void saveMatchInBackground(final SaveCallback callback) {

        if (isAgainstBotUser()) {
            // The callback overload of pinInBackground is not overridden here, so the timestamp
            // has to be set explicitly before it.
            setLocalUpdateAt(Calendar.getInstance().getTime());
            pinInBackground(callback);
        }
        else {
            saveInBackground(callback);
        }
    }

    /**
     * Bot matches use the generated local id; other matches use the server objectId.
     */
    public String getMatchObjectId() {

        if (isAgainstBotUser()) {
            return getLocalObjectId();
        }
        else {
            return getObjectId();
        }
    }

    // Local Object ID

    public String getLocalObjectId() {

        return (has("localObjectId") ? getString("localObjectId") : null);
    }

    public void setLocalObjectId(String localObjectId) {

        put("localObjectId", localObjectId);
    }

    // Local Update at

    public Date getLocalUpdateAt() {

        return (has("localUpdateAt") ? getDate("localUpdateAt") : null);
    }

    public void setLocalUpdateAt(Date date) {

        put("localUpdateAt", date);
    }

    // ===============

    public void setSet(HWMSet set, int index) {

        // The set is linked back to this match even when index is outside 0 to 4, where the switch
        // stores nothing.
        set.setMatch(this);

        switch(index) {

            case 0:

                setFirstSet(set);
                break;

            case 1:

                setSecondSet(set);
                break;

            case 2:

                setThirdSet(set);
                break;

            case 3:

                setFourthSet(set);
                break;

            case 4:

                setFifthSet(set);
                break;

            default:

                break;
        };
    }

    /**
     * Returns null for an unset slot or any index outside 0 to 4. Callers rely on this when they
     * read getSet(i+1) after the last set.
     */
    public HWMSet getSet(int index) {

        HWMSet set = null;

        switch(index) {

            case 0:

                set = getFirstSet();
                break;

            case 1:

                set = getSecondSet();
                break;

            case 2:

                set = getThirdSet();
                break;

            case 3:

                set = getFourthSet();
                break;

            case 4:

                set = getFifthSet();
                break;

            default:

                break;
        };
        return set;
    }

    /**
     * All or nothing: if any of the five sets is missing the result is null, so a non-null list
     * always has exactly five entries.
     */
    public ArrayList<HWMSet> getArrayOfSets() {

        HWMSet set1 = getFirstSet();
        HWMSet set2 = getSecondSet();
        HWMSet set3 = getThirdSet();
        HWMSet set4 = getFourthSet();
        HWMSet set5 = getFifthSet();

        if (set1 != null && set2 != null && set3 != null && set4 != null && set5 != null) {

            ArrayList<HWMSet> array = new ArrayList<>();
            array.add(set1);
            array.add(set2);
            array.add(set3);
            array.add(set4);
            array.add(set5);
            return array;
        }
        return null;
    }

    /**
     * Returns the index of the first set that is unfinished or still waiting for synchronization.
     * It returns APPLICATION_ROUNDS when the current user is done or no set qualifies.
     */
    public int getCurrentRound() {

        if (isCurrentUserStateDone()) {
            return HWMConstants.APPLICATION_ROUNDS;
        }

        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {

            HWMSet set = getSet(i);
            if (set != null) {

                HWMSet followingSet = getSet(i+1);
                // A finished set that needs synchronization still counts as the current round when
                // it is the last set (following set null). It also counts when the next set is
                // played by someone other than the current user and the opponent has not answered
                // this set. Example: set 0 done and needing sync, set 1 played by the opponent,
                // opponent has not answered set 0 → round 0.
                if (!set.isDone() || (set.shouldSynchronizeAnswers() && ((followingSet != null && (followingSet.getPlayer() != HWMUser.getParseCurrentUser()) && !set.hasBeenAnsweredBy(getOpponentUser())) || followingSet == null))) {
                    return i;
                }
            }
        }
        return HWMConstants.APPLICATION_ROUNDS;
    }

    /**
     * Runs the same scan as getCurrentRound, but the synchronization check comes before isDone. A
     * pending sync therefore returns the current user, and otherwise the player of the first
     * unfinished set. Returns null when the current user is done or no set qualifies.
     */
    public HWMUser getCurrentPlayer() {

        if (isCurrentUserStateDone()) {
            return null;
        }

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {

            HWMSet set = getSet(i);
            if (set != null) {

                HWMSet followingSet = getSet(i+1);
                if (set.shouldSynchronizeAnswers() && ((followingSet != null && (followingSet.getPlayer() != currentUser) && !set.hasBeenAnsweredBy(getOpponentUser())) || followingSet == null)) {

                    // we need synchronization
                    return currentUser;
                }

                if (!set.isDone()) {

                    return set.getPlayer();
                }
            }
        }
        return null;
    }

    public HWMUser getOpponentUser() {

        // Compares by reference: when user1 is not the current user object, including when the
        // current user is neither player, user1 is returned.
        return (getUser1() == HWMUser.getParseCurrentUser() ? getUser2() : getUser1());
    }

    /**
     * Counts points over sets 0 to maxNumberOfSetsDone-1. A set winner gets one point. A set with
     * no winner gives both users a point only if both have a non-empty answer list. Example: user1
     * wins set 0 and set 1 has no winner with both answered, maxNumberOfSetsDone 2 → 2 to 1.
     */
    public void calculateMatchScore(int maxNumberOfSetsDone) {

        mUser1Score = 0;
        mUser2Score = 0;

        HWMUser user1 = getUser1();
        HWMUser user2 = getUser2();

        for (int i = 0; i < maxNumberOfSetsDone; i++) {

            HWMSet set = getSet(i);
            if (set != null) {

                // calculateWinner must run before getWinner, so the winner reflects the set's
                // current answers.
                set.calculateWinner();
                HWMUser winner = set.getWinner();
                if (winner == user1) {
                    mUser1Score += 1;
                }
                else if (winner == user2) {
                    mUser2Score += 1;
                }
                else {

                    HashMap<String, ArrayList<Map<String, Object>>> answers = set.getSetAnswers();
                    // Answers are keyed by user object id; a null user or a missing entry means
                    // that side has no answers.
                    ArrayList<Map<String, Object>> user1Answers = (user1 != null ? answers.get(user1.getUserObjectId()) : null);
                    ArrayList<Map<String, Object>> user2Answers = (user2 != null ? answers.get(user2.getUserObjectId()) : null);
                    if ((user1Answers != null && user1Answers.size() > 0) && (user2Answers != null && user2Answers.size() > 0)) {
                        mUser1Score += 1;
                        mUser2Score += 1;
                    }
                }
            }
        }
    }

    public HWMMatchState getCurrentUserState() {

        HWMMatchState state;
        // When the current user is not user1, including when they are neither player, user2's
        // state is used.
        if (getUser1() == HWMUser.getParseCurrentUser()) {
            state = getUser1State();
        }
        else {
            state = getUser2State();
        }
        return state;
    }

    public void setCurrentUserState(HWMMatchState state) {

        if (getUser1() == HWMUser.getParseCurrentUser()) {
            setUser1State(state);
        }
        else {
            setUser2State(state);
        }
    }

    public HWMMatchState getOpponentUserState() {

        HWMMatchState state;
        // Identifies the opponent through getOpponentUser, so when the current user is neither
        // player the opponent resolves to user1.
        if (getUser1() == getOpponentUser()) {
            state = getUser1State();
        }
        else {
            state = getUser2State();
        }
        return state;
    }

    public void setOpponentUserState(HWMMatchState state) {

        if (getUser1() == getOpponentUser()) {
            setUser1State(state);
        }
        else {
            setUser2State(state);
        }
    }

    public void giveUp(Context context) {

        // Only rounds already reached are scored, so unplayed sets add nothing.
        int round = getCurrentRound();
        HWMUser currentUser = HWMUser.getParseCurrentUser();

        calculateMatchScore(round);

        int currentUserScore = (getUser1() == currentUser ? mUser1Score : mUser2Score);
        int opponentUserScore = (getUser2() == currentUser ? mUser1Score : mUser2Score);

        // A trailing player gets plain HWMMatchDone, otherwise HWMMatchDoneGiveUp; e.g. 1–2 →
        // Done, while 2–1 or 1–1 → DoneGiveUp. The opponent is always set to HWMMatchDone, and
        // getWinner returns null whenever either state is DoneGiveUp.
        HWMMatchState state = (currentUserScore < opponentUserScore ? HWMMatchState.HWMMatchDone : HWMMatchState.HWMMatchDoneGiveUp);
        setCurrentUserState(state);
        setOpponentUserState(HWMMatchState.HWMMatchDone);
        // For bot matches the pending bot-answer notification is removed, since no further bot
        // answers should arrive.
        if (isAgainstBotUser()) {
            HWMUtility.unnotifyUserForBotAnswers(context, this);
        }
    }

    public void giveUpAutomatically(Context context) {

        // The user whose turn it is gets HWMMatchDoneAutomaticGiveUp and the other gets
        // HWMMatchDone. When getCurrentPlayer matches neither user, both states are left
        // unchanged.
        HWMUser playerOfLastUnansweredSet = getCurrentPlayer();
        if (playerOfLastUnansweredSet == getUser1()) {
            setUser1State(HWMMatchState.HWMMatchDoneAutomaticGiveUp);
            setUser2State(HWMMatchState.HWMMatchDone);
        }
        else if (playerOfLastUnansweredSet == getUser2()) {
            setUser1State(HWMMatchState.HWMMatchDone);
            setUser2State(HWMMatchState.HWMMatchDoneAutomaticGiveUp);
        }
        if (isAgainstBotUser()) {
            HWMUtility.unnotifyUserForBotAnswers(context, this);
        }
    }

    public Date getLastUpdatedDate() {

        // Bot matches report the local pin time. Other matches report the later of the match's
        // updatedAt and the newest set's updatedAt.
        if (isAgainstBotUser()) {
            return getLocalUpdateAt();
        }
        else {
            Date dateMatch = getUpdatedAt();
            ArrayList<HWMSet> sets = getArrayOfSets();
            if (sets != null && !sets.isEmpty()) {
                // Sorts newest first; pairs with a missing date compare as equal, so the first
                // element is the newest only when all dates are present.
                sets.sort(new Comparator<HWMSet>() {
                    @Override
                    public int compare(HWMSet set1, HWMSet set2) {
                        if (set1 != null && set2 != null && set1.getUpdatedAt() != null && set2.getUpdatedAt() != null) {
                            return set2.getUpdatedAt().compareTo(set1.getUpdatedAt());
                        }
                        return 0;
                    }
                });
                HWMSet set = sets.get(0);
                if (set != null) {
                    Date dateSet = set.getUpdatedAt();
                    // The set date is used when it is not earlier than the match date.
                    if (dateSet != null && !dateMatch.after(dateSet)) {
                        dateMatch = dateSet;
                    }
                }
            }
            return dateMatch;
        }
    }

    /**
     * Precedence matters: an automatic give-up decides the winner outright, then a manual give-up
     * by either side means no winner, and only after that does the score over reached rounds
     * decide. A tied score returns null.
     */
    public HWMUser getWinner() {

        if (getCurrentUserState() == HWMMatchState.HWMMatchDoneAutomaticGiveUp) {
            return getOpponentUser();
        }
        if (getOpponentUserState() == HWMMatchState.HWMMatchDoneAutomaticGiveUp) {
            return HWMUser.getParseCurrentUser();
        }
        if (getOpponentUserState() == HWMMatchState.HWMMatchDoneGiveUp || getCurrentUserState() == HWMMatchState.HWMMatchDoneGiveUp) {
            return null;
        }

        int round = getCurrentRound();
        calculateMatchScore(round);

        if (mUser1Score > mUser2Score) {
            return getUser1();
        }
        if (mUser1Score < mUser2Score) {
            return getUser2();
        }
        return null;
    }

    /**
     * Sets fetched from the server may lack their match link, so it is restored. Each set's
     * synchronization flag is also recomputed, which shouldSynchronizeAnswers reads in the round,
     * player and sync checks.
     */
    public void initLocalVariable() {

        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {

            HWMSet set = getSet(i);
            if (set != null) {

                if (set.getMatch() == null) {
                    set.setMatch(this);
                }
                set.initShouldSynchronizeAnswers();
            }
        }
    }

    /**
     * A finished match reports false even if one of its sets is still saving.
     */
    public boolean isSaving() {

        if (isCurrentUserStateDone()) {
            return false;
        }

        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {

            HWMSet set = getSet(i);
            if (set != null && set.isSaving()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same synchronization condition as getCurrentRound, without the unfinished-set case.
     */
    public boolean isMatchNeedSynchronization() {

        if (isCurrentUserStateDone()) {
            return false;
        }

        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {

            HWMSet set = getSet(i);
            if (set != null) {

                HWMSet followingSet = getSet(i+1);
                if (set.shouldSynchronizeAnswers() && ((followingSet != null && (followingSet.getPlayer() != HWMUser.getParseCurrentUser()) && !set.hasBeenAnsweredBy(getOpponentUser())) || followingSet == null)) {

                    // we need synchronization
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares by reference; only the first matching slot is replaced, and nothing changes when
     * oldUser matches neither user.
     */
    public void replaceUser(HWMUser oldUser, HWMUser newUser) {

        if (getUser1() == oldUser) {
            setUser1(newUser);
        }
        else if (getUser2() == oldUser) {
            setUser2(newUser);
        }
    }

    /**
     * initLocalVariable runs first so that set links and sync flags are in place before isValid
     * and shouldBeAutomaticallyGivenUp read them.
     */
    public void checkValidity(HWMIValidity validity) {

        initLocalVariable();
        checkValidity(validity, 0);
    }

    /**
     * On success the callback receives true, iteration > 0 and the automatic give-up check. An
     * invalid non-bot match is refetched once and rechecked whatever the fetch error. A bot match,
     * or one still invalid after the refetch, reports false with true as the second argument.
     */
    private void checkValidity(final HWMIValidity validity, final int iteration) {

        if (isValid()) {
            if (validity != null) {
                validity.onCompletion(true, iteration > 0, shouldBeAutomaticallyGivenUp());
            }
        }
        else {
            if (iteration < 1 && !isAgainstBotUser()) {
                fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject match, ParseException e) {
                        checkValidity(validity, iteration + 1);
                    }
                });
            }
            else {
                if (validity != null) {
                    validity.onCompletion(false, true, shouldBeAutomaticallyGivenUp());
                }
            }
        }
    }

    /**
     * Requires user1 and all five sets to be present and each valid; user2 is not checked.
     */
    public boolean isValid() {

        if (getUser1() == null) {
            return false;
        }

        ArrayList<HWMSet> sets = getArrayOfSets();
        if (sets != null && sets.size() >= HWMConstants.APPLICATION_ROUNDS) {

            for (HWMSet set : sets) {

                if (set == null || !set.isValid()) {
                    return false;
                }
            }
        }
        else {
            return false;
        }
        return true;
    }

    public boolean isCurrentUserStateDone() {

        HWMMatchState state = getCurrentUserState();
        return (state == HWMMatchState.HWMMatchDone || state == HWMMatchState.HWMMatchDoneGiveUp || state == HWMMatchState.HWMMatchDoneAutomaticGiveUp);
    }

    public boolean isOpponentUserStateDone() {

        HWMMatchState state = getOpponentUserState();
        return (state == HWMMatchState.HWMMatchDone || state == HWMMatchState.HWMMatchDoneGiveUp || state == HWMMatchState.HWMMatchDoneAutomaticGiveUp);
    }

    /**
     * Walks the sets from the fifth back to the first. Once a user is seen to have answered a
     * later set, each earlier set they have not answered gets an empty answer list, so answered
     * sets run without gaps from set 0. Example: user1 answered set 3 but not set 1 → set 1 gets
     * an empty list, and set 4 stays unanswered.
     */
    public void restoreCoherency() {

        final HWMUser user1 = getUser1();
        final HWMUser user2 = getUser2();

        boolean hasUser1AnsweredCurrentQuestion = false;
        boolean hasUser2AnsweredCurrentQuestion = false;

        for (int i = 4; i >= 0; i--) {

            HWMSet set = getSet(i);
            if (set != null) {

                if (user1 != null) {

                    if (hasUser1AnsweredCurrentQuestion && !set.hasBeenAnsweredBy(user1)) {
                        set.addAnswer(new ArrayList<Map<String, Object>>(), user1);
                    }
                    else if (!hasUser1AnsweredCurrentQuestion && set.hasBeenAnsweredBy(user1)) {
                        hasUser1AnsweredCurrentQuestion = true;
                    }
                }
                if (user2 != null) {

                    if (hasUser2AnsweredCurrentQuestion && !set.hasBeenAnsweredBy(user2)) {
                        set.addAnswer(new ArrayList<Map<String, Object>>(), user2);
                    }
                    else if (!hasUser2AnsweredCurrentQuestion && set.hasBeenAnsweredBy(user2)) {
                        hasUser2AnsweredCurrentQuestion = true;
                    }
                }
            }
        }

        // After the per-user filling, the fifth set repairs its own state.
        HWMSet lastSet = getFifthSet();
        if (lastSet != null) {
            lastSet.restoreCoherency();
        }
    }

    public boolean hasCurrentUserSeeLastSetAnswer() {

        HWMSet lastSet = getFifthSet();
        // False when the fifth set is missing; otherwise asks that set whether the current user
        // has viewed its answer.
        return (lastSet != null) && lastSet.answerHasBeenViewedBy(HWMUser.getParseCurrentUser());
    }

    /**
     * Bot matches and matches never saved (no createdAt) are never given up automatically.
     * Otherwise the result is true when all five sets exist and the newest set update is more than
     * seven days old. Example: newest update eight days ago → true, six days ago → false.
     */
    private boolean shouldBeAutomaticallyGivenUp() {

        if (isAgainstBotUser() || getCreatedAt() == null) {
            return false;
        }

        ArrayList<HWMSet> sets = getArrayOfSets();
        if (sets != null && !sets.isEmpty()) {
            sets.sort(new Comparator<HWMSet>() {
                @Override
                public int compare(HWMSet set1, HWMSet set2) {
                    if (set1 != null && set2 != null) {
                        Date updateDate1 = set1.getUpdatedAt();
                        Date updateDate2 = set2.getUpdatedAt();
                        if (updateDate1 != null && updateDate2 != null) {
                            return updateDate2.compareTo(updateDate1);
                        }
                    }
                    return 0;
                }
            });
            HWMSet set = sets.get(0);
            if (set != null) {
                Calendar referenceDate = Calendar.getInstance();
                referenceDate.setTime(new Date());
                referenceDate.add(Calendar.DAY_OF_YEAR, -7);
                Date updatedDate = set.getUpdatedAt();
                if (updatedDate != null && updatedDate.before(referenceDate.getTime())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean shouldComputeRankingAndStats() {

        HWMSet firstSet = getFirstSet();
        if (firstSet == null) {
            return false;
        }
        HWMSet secondSet = getSecondSet();
        // The first set must be done. When it needs synchronization, the second set must also
        // exist and either be played by the current user or the opponent must have answered the
        // first set.
        return firstSet.isDone() && (!firstSet.shouldSynchronizeAnswers() || ((secondSet == null || (secondSet.getPlayer() == HWMUser.getParseCurrentUser()) || firstSet.hasBeenAnsweredBy(getOpponentUser())) && secondSet != null));
    }

    public boolean hasBeenAutomaticallyGivenUp() {

        // True when exactly one side has an automatic give-up and the other is plain Done, in
        // either order.
        return (getUser1State() == HWMMatchState.HWMMatchDoneAutomaticGiveUp && getUser2State() == HWMMatchState.HWMMatchDone) || (getUser1State() == HWMMatchState.HWMMatchDone && getUser2State() == HWMMatchState.HWMMatchDoneAutomaticGiveUp);
    }

    public boolean hasBeenNormallyDone() {

        return (getUser1State() == HWMMatchState.HWMMatchDone && getUser2State() == HWMMatchState.HWMMatchDone);
    }

    public boolean hasBeenGivenUp() {

        // Both sides must be done and the last finished set must come before the fifth. If no set
        // is done the index stays 0, so that case also counts as given up. Example: sets 0 to 2
        // done → index 2 → true.
        if (isCurrentUserStateDone() && isOpponentUserStateDone()) {

            int lastAnsweredIndex = 0;
            for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {

                HWMSet set = getSet(i);
                if (set != null && set.isDone()) {
                    lastAnsweredIndex = i;
                }
            }
            if (lastAnsweredIndex < 4) { // TODO change hardcoded value
                return true;
            }
        }
        return false;
    }

    public boolean hasCollectedReward(HWMUser user) {

        boolean rewardHasBeenCollected = false;
        // A user matching neither player reads as not collected; the setter below ignores such a
        // user.
        if (user == getUser1()) {
            rewardHasBeenCollected = hasUser1CollectedReward();
        }
        else if (user == getUser2()) {
            rewardHasBeenCollected = hasUser2CollectedReward();
        }
        return rewardHasBeenCollected;
    }

    public void setHasCollectedReward(HWMUser user, boolean flag) {

        if (user == getUser1()) {
            setUser1HasCollectedReward(flag);
        }
        else if (user == getUser2()) {
            setUser2HasCollectedReward(flag);
        }
    }

    public boolean hasComputedRankingAndStats(HWMUser user) {

        boolean rankingAndStatsHaveBeenComputed = false;
        // Same rule as the reward flags: a user matching neither player reads as false and is
        // ignored by the setter.
        if (user == getUser1()) {
            rankingAndStatsHaveBeenComputed = hasUser1ComputedRankingAndStats();
        }
        else if (user == getUser2()) {
            rankingAndStatsHaveBeenComputed = hasUser2ComputedRankingAndStats();
        }
        return rankingAndStatsHaveBeenComputed;
    }

    public void setHasComputedRankingAndStats(HWMUser user, boolean flag) {

        if (user == getUser1()) {
            setUser1HasComputedRankingAndStats(flag);
        }
        else if (user == getUser2()) {
            setUser2HasComputedRankingAndStats(flag);
        }
    }

    public boolean isAgainstBotUser() {

        // Depends on getOpponentUser, so it follows the same reference comparison against the
        // current user.
        HWMUser opponentUser = getOpponentUser();
        return opponentUser != null && opponentUser.isBot();
    }

    public boolean isAgainstFriendUser() {

        // An absent or empty friend list, a missing opponent or a bot opponent all give false;
        // otherwise the opponent's user object id is looked up in the list.
        List<String> friendIds = HWMUserManager.getInstance().getFriends();
        if (friendIds != null && !friendIds.isEmpty()) {

            HWMUser opponententUser = getOpponentUser();
            if (opponententUser != null && !opponententUser.isBot()) {
                return (friendIds.contains(opponententUser.getUserObjectId()));
            }
        }
        return false;
    }

    public boolean addOpponentAnswersIfNeeded(Context context) {

        Calendar date = Calendar.getInstance();
        boolean hasChanged = false;

        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {

            HWMSet set = getSet(i);
            if (set != null) {

                Date answersDate = set.getBotAnswersDate();
                // Processes every set whose bot answer time has passed. The date is cleared before
                // adding answers so the same answers are not added on a later call.
                if (answersDate != null && answersDate.before(date.getTime())) {
                    set.setBotAnswersDate(null);
                    set.addOpponentAnswers();
                    HWMUtility.unnotifyUserForBotAnswers(context, this);
                    hasChanged = true;
                }
            }
        }
        // True when at least one set received bot answers during this call.
        return hasChanged;
    }

    public String getSynchronizationNotificationId() {

        // Built from getMatchObjectId, so bot matches use their local id.
        return (String.format("synchronization:%s", getMatchObjectId()));
    }

    public int getBotAnswersNotificationId() {

        // The same match id always yields the same string and therefore the same int, so repeated
        // calls produce a stable notification id.
        return (String.format("botAnswers:%s", getMatchObjectId()).hashCode());
    }
}
