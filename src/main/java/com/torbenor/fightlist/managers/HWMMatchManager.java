/*
 * Sets up a two-player quiz match, finds one already running between two users, and records a
 * played set in a match. createOrGetMatch searches the server, or the local datastore when the
 * opponent is a bot, for an unfinished match between the pair. If that fails it falls back to
 * createMatch, which fetches questions from a cloud function and passes them to updateMatch to
 * fill the sets and save. save stores a set's answers in a local greenDAO record first, updates
 * views, states, coins and rankings, pins the match locally and then saves it to the server. Each
 * step reports back through the caller's completion or saver callbacks.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.greendao.Match;
import com.torbenor.fightlist.interfaces.HWMICompletion;
import com.torbenor.fightlist.interfaces.HWMIMatchSaver;
import com.torbenor.fightlist.interfaces.HWMIValidity;
import com.torbenor.fightlist.models.HWMDatas;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMQuestion;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Has no fields and every method is static, so state is shared only through the match, set and
 * user objects passed in, the user preferences and the local stores.
 */
public class HWMMatchManager {

    /**
     * Builds a fresh match for the current user against opponentUser and reports it through
     * iCompletion.onSuccess(match, true), or through onError. Nothing happens at all when
     * iCompletion is null.
     */
    public static void createMatch(final HWMUser opponentUser, final HWMICompletion iCompletion) {
        if (iCompletion != null) {

            // HWMMatch.getMatch returning null ends the flow with onError before any network call.
            final HWMMatch match = HWMMatch.getMatch(HWMUser.getParseCurrentUser(), opponentUser);
            if (match == null) {
                iCompletion.onError();
                return;
            }

            try {
                Map<String, Object> params = new HashMap<>();
                String appLanguage = match.getMatchLanguage();
                if (appLanguage != null) {
                    params.put("appLanguage", appLanguage);
                }

                // We add the local questions ids to the parameters
                final ArrayList<String> localDatasPlayed = new ArrayList<>();
                // The preference holds a JSON array string of the ids of data records already
                // played on this device. They are sent to the cloud function.
                String localDatasPlayedJsonArray = HWMUserPreferences.getInstance().getString("LOCAL_DATAS_PLAYED");
                if (localDatasPlayedJsonArray != null && !localDatasPlayedJsonArray.isEmpty()) {

                    JSONArray idsArray = new JSONArray(localDatasPlayedJsonArray);
                    for (int i = 0; i < idsArray.length(); i++) {
                        String datasId = idsArray.optString(i);
                        if (datasId != null) {
                            localDatasPlayed.add(datasId);
                        }
                    }

                    // The key is only added when the stored string is non-empty, so a device with
                    // no history sends just the language and the onboarding flag.
                    params.put("localDatasPlayedIds", localDatasPlayed);

                    // Fewer than 15 played ids marks the match as onboarding, e.g. 12 ids sets the
                    // flag while 20 ids leaves whatever getMatch already set.
                    if (localDatasPlayed.size() < 15) {
                        match.setIsOnBoarding(true);
                    }
                }
                else {
                    match.setIsOnBoarding(true);
                }

                // The flag is read back from the match rather than from the branches above, so a
                // match created already onboarding also sends it.
                if (match.isOnBoarding()) {
                    params.put("isOnBoarding", true);
                }

                //we get localized distinctQuestions depending on the appLanguage
                ParseCloud.callFunctionInBackground("getLocalizedDistinctQuestionsByLang", params, new FunctionCallback<List<HWMQuestion>>() {
                    @Override
                    public void done(List<HWMQuestion> questions, ParseException parseException) {
                        // On a cloud error the call is retried once with only the language. Both
                        // localDatasPlayedIds and isOnBoarding are dropped, and a second failure
                        // ends with onError.
                        if (parseException != null) {
                            Map<String, Object> params = new HashMap<>();
                            String appLanguage = match.getMatchLanguage();
                            if (appLanguage != null) {
                                params.put("appLanguage", appLanguage);
                            }
                            //we retry without the local datas played ids
                            ParseCloud.callFunctionInBackground("getLocalizedDistinctQuestionsByLang", params, new FunctionCallback<List<HWMQuestion>>() {
                                @Override
                                public void done(List<HWMQuestion> questions, ParseException parseException) {
                                    if (parseException != null) {
                                        iCompletion.onError();
                                    }
                                    else {

                                        // We remove the questions received from the list of local questions ids
                                        ArrayList<String> datasPlayed = new ArrayList<>();
                                        // For each returned question, its datas objectId is looked
                                        // up in the played ids, and each hit is collected once.
                                        // For example, played ids [a, b, c] and questions with
                                        // datas b and d leave [a, c].
                                        for (HWMQuestion question : questions) {
                                            HWMDatas datas = question.getDatas();
                                            for (String localDatasId : localDatasPlayed) {
                                                if (localDatasId != null && localDatasId.equals(datas.getObjectId())) {
                                                    datasPlayed.add(localDatasId);
                                                    break;
                                                }
                                            }
                                        }
                                        // Removal happens after the loop so the list is not
                                        // modified while being iterated.
                                        localDatasPlayed.removeAll(datasPlayed);

                                        // The shrunk list is written back, so the next createMatch
                                        // sends fewer ids. The questions just received are no
                                        // longer listed as played.
                                        HWMUserPreferences.getInstance().saveString("LOCAL_DATAS_PLAYED", new JSONArray(localDatasPlayed).toString());

                                        updateMatch(match, questions, iCompletion);
                                    }
                                }
                            });
                        }
                        else {
                            // On the first attempt the stored played-ids list is left untouched.
                            updateMatch(match, questions, iCompletion);
                        }
                    }
                });
            }
            catch (Exception exception) {
                // Catches synchronous failures such as a malformed stored JSON string. Errors from
                // the background calls arrive in the callbacks instead.
                Log.d("FightList", exception.toString());
                iCompletion.onError();
            }
        }
    }

    /**
     * Places each question into the match as a set, validates the match, then saves it to the
     * server. Only a successful save reaches onSuccess.
     */
    private static void updateMatch(final HWMMatch match, List<HWMQuestion> questions, final HWMICompletion iCompletion) {
        for (int i = 0; i < questions.size(); i++) {
            HWMQuestion question = questions.get(i);
            // The list index becomes the set's position, so the questions' order from the cloud
            // function fixes the round order.
            HWMSet hwmSet = HWMSet.getSet(match, question, i);
            match.setSet(hwmSet, i);
        }

        match.checkValidity(new HWMIValidity() {
            @Override
            public void onCompletion(boolean isValid, boolean forceUserStateToNotStarted, boolean alsoDeleteUserAnswersInTheMatch) {
                if (isValid) {
                    match.saveMatchInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException parseException) {
                            if (parseException == null) {
                                // The true flag marks a newly created match, while
                                // createOrGetMatch passes false for an existing one.
                                iCompletion.onSuccess(match, true);
                            } else {
                                iCompletion.onError();
                            }
                        }
                    });
                } else {
                    iCompletion.onError();
                }
            }
        });
    }

    /**
     * Looks for an unfinished match between the current user and opponentUser in either seat
     * order, reusing it when valid. Every failure or empty result falls back to createMatch.
     */
    public static void createOrGetMatch(final HWMUser opponentUser, final HWMICompletion iCompletion) {

        if (iCompletion != null) {
            final HWMUser currentUser = HWMUser.getParseCurrentUser();

            // With no logged-in user, the method returns without calling iCompletion.
            if (currentUser == null) {
                return;
            }

            ParseQuery<HWMMatch> query1 = ParseQuery.getQuery(HWMMatch.class);
            query1.whereEqualTo("user1", currentUser);
            List<Integer> doneStates = Arrays.asList(HWMMatchState.HWMMatchDone.value, HWMMatchState.HWMMatchDoneGiveUp.value, HWMMatchState.HWMMatchDoneAutomaticGiveUp.value);
            // Each sub-query checks the done states only on the current user's own seat. A match
            // the opponent has finished is still found while the current user has not.
            query1.whereNotContainedIn("user1State", doneStates);
            query1.whereEqualTo("user2", opponentUser);

            ParseQuery<HWMMatch> query2 = ParseQuery.getQuery(HWMMatch.class);
            query2.whereEqualTo("user1", opponentUser);
            query2.whereEqualTo("user2", currentUser);
            query2.whereNotContainedIn("user2State", doneStates);

            List<ParseQuery<HWMMatch>> queries = Arrays.asList(query1, query2);

            // The OR combines both seat orders into one request.
            ParseQuery<HWMMatch> query = ParseQuery.or(queries);

            // If we play against a bot, we try to find it locally
            if ((opponentUser != null && opponentUser.isBot())) {
                // Bot matches are searched only in the local datastore, where save pins them, so a
                // bot match not pinned on this device is not found.
                query.fromLocalDatastore();
            }

            //we include the opponentUser, the set and the questions
            query.include("user1");
            // The five sets with their question filter and datas are included, so the returned
            // match is usable without further fetches.
            query.include("user2");
            query.include("firstSet.question.filter");
            query.include("firstSet.question.datas");
            query.include("secondSet.question.filter");
            query.include("secondSet.question.datas");
            query.include("thirdSet.question.filter");
            query.include("thirdSet.question.datas");
            query.include("fourthSet.question.filter");
            query.include("fourthSet.question.datas");
            query.include("fifthSet.question.filter");
            query.include("fifthSet.question.datas");

            query.findInBackground(new FindCallback<HWMMatch>() {
                @Override
                public void done(List<HWMMatch> matches, ParseException defaultError) {
                    if (defaultError == null) {
                        if (matches != null && !matches.isEmpty()) {

                            // Only the first result is used when several unfinished matches exist.
                            final HWMMatch match = matches.get(0);
                            if (match != null) {

                                match.checkValidity(new HWMIValidity() {
                                    @Override
                                    public void onCompletion(boolean isValid, boolean forceUserStateToNotStarted, boolean alsoDeleteUserAnswersInTheMatch) {


                                        if (isValid) {
                                            // A valid match with a current player is returned as
                                            // is. Otherwise the existing match is saved and a new
                                            // one is created alongside it.
                                            if (match.getCurrentPlayer() != null) {
                                                iCompletion.onSuccess(match, false);
                                            } else {//we get the distinctQuestions from the server and then we create the match
                                                match.saveMatchInBackground();
                                                createMatch(opponentUser, iCompletion);
                                            }
                                        }
                                        else {
                                            // An invalid match is not deleted here; a new match is
                                            // simply created.
                                            createMatch(opponentUser, iCompletion);
                                        }
                                    }
                                });
                            } else {
                                createMatch(opponentUser, iCompletion);
                            }
                        } else {//we get the questions from the server and then we create the match
                            createMatch(opponentUser, iCompletion);
                        }
                    } else {//we get the questions from the server and then we create the match
                        createMatch(opponentUser, iCompletion);
                    }
                }
            });
        }
    }

    /**
     * Records the current user's answers for set and decides, from the opponent's progress, the
     * view flags, match states, rewards and the notification to send. When the current user also
     * plays the next set, the match is only pinned locally. Otherwise it is pinned, then saved to
     * the server, and iMatchSaver gets onImmediateCompletion before the save finishes and
     * onAfterSaveCompletion after. Nothing happens when there is no logged-in user.
     */
    public static void save(final HWMMatch match, final HWMSet set, ArrayList<Map<String, Object>> answers, final HWMIMatchSaver iMatchSaver, final Context context) {
        final HWMUser currentUser = HWMUser.getParseCurrentUser();
        final HWMUser opponentUser = match.getOpponentUser();

        if (currentUser != null) {
            HWMSet nextSet = null;
            // nextSet stays null on the last round, when order + 1 reaches APPLICATION_ROUNDS.
            if (set.getOrder() + 1 < HWMConstants.APPLICATION_ROUNDS) {
                nextSet = match.getSet(set.getOrder() + 1);
            }

            HWMSet previousSet = null;
            if (set.getOrder() - 1 >= 0) {
                // A previous set exists from order 1 on. It is kept when a next set exists or when
                // the opponent has not yet answered the current set.
                if (nextSet != null || !set.hasBeenAnsweredBy(opponentUser)) {
                    previousSet = match.getSet(set.getOrder() - 1);
                }
            }

            if (answers != null) {
                String action;

                // The analytics action is chosen by opponent kind, with bot checked before friend.
                if (match.isAgainstBotUser()) {
                    action = "RoundPlayed:Bot:android";
                } else if (match.isAgainstFriendUser()) {
                    action = "RoundPlayed:Friend:android";
                } else {
                    action = "RoundPlayed:Random:android";
                }

                HWMUserManager.getInstance().addGameAnalyticsEvent(action);
                HWMUserStatsManager.getInstance().getStatsFromSetDone(set, answers);

                // Each answer map is copied before serializing, so the JSON stored locally
                // reflects the answers at this moment.
                ArrayList<Map<String, Object>> answersCopy = new ArrayList<>(answers.size());
                for (Map<String, Object> answer : answers) {
                    answersCopy.add(new HashMap<String, Object>(answer));
                }
                // The local greenDAO record keyed by match id and set id keeps the answers until
                // the server save succeeds. The set holds it through setMatchToSynchronize, and
                // the record is deleted after a successful save.
                HWMGreenDaoManager.getInstance().insertOrUpdateMatch(match.getMatchObjectId(), set.getSetObjectId(), new Gson().toJson(answersCopy), new HWMGreenDaoManager.HWMICompletion() {
                    @Override
                    public void onSuccess(Match localMatch) {
                        set.setMatchToSynchronize(localMatch);
                    }
                });
            }

            // Once the current user has played, an opponent who had not started is moved to
            // playing.
            if (match.getOpponentUserState() == HWMMatchState.HWMMatchNotStarted) {
                match.setOpponentUserState(HWMMatchState.HWMMatchPlaying);
            }

            // The guard keeps a second call for the same set from adding the answers twice.
            if (answers != null && !set.hasBeenAnsweredBy(currentUser)) {
                set.addAnswer(answers, currentUser, true);
            }

            final String finalOpponentMessage;
            // Type "3" is the default. It stays unchanged for a bot's last set and in the
            // final-set branch below.
            String pushNotificationType = "3";

            if (!set.hasBeenAnsweredBy(opponentUser)) {
                String opponentMessage = null;
                if (opponentUser != null) {
                    if (!opponentUser.isBot()) {
                        // For a human opponent, type "1" is used for the first set and "2" for
                        // later ones, with the message localized to the opponent's language.
                        if (set.getOrder() == 0) {

                            opponentMessage = HWMNotificationManager.getInstance().getLocalizedMessage("1", HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(opponentUser.getLanguage()));
                            pushNotificationType = "1";
                        } else {
                            opponentMessage = HWMNotificationManager.getInstance().getLocalizedMessage("2", HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(opponentUser.getLanguage()));
                            pushNotificationType = "2";
                        }
                    } else {//bot
                        // For a bot, order 4 keeps type "3". Any other set uses "2", and the
                        // message overload also takes the bot user.
                        if (set.getOrder() != 4) {
                            pushNotificationType = "2";
                        }
                        opponentMessage = HWMNotificationManager.getInstance().getLocalizedMessage(pushNotificationType, opponentUser, HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(opponentUser.getLanguage()));
                    }
                } else {
                    // With no opponent, type "0" is set and no message is built.
                    pushNotificationType = "0";
                }

                finalOpponentMessage = opponentMessage;
            } else {
                // The opponent has already answered, so the current user now sees the result of
                // this set and of the previous one.
                set.setAnswerHasBeenViewedBy(currentUser, true);
                //mise à jour du précédent
                if (previousSet != null) {
                    previousSet.setAnswerHasBeenViewedBy(currentUser, true);
                }

                // Order 4 is treated as the final set. Finishing it while playing marks the
                // current user done and sends message type "3".
                if (set.getOrder() == 4 && opponentUser != null) {
                    if (match.getCurrentUserState() == HWMMatchState.HWMMatchPlaying) {

                        //call update rank and stats
                        match.setCurrentUserState(HWMMatchState.HWMMatchDone);
                        if (answers != null) {
                            // The winner earns 30 coins and anyone else earns 10. Coins are only
                            // given when answers were supplied.
                            if (match.getWinner() == HWMUser.getParseCurrentUser()) {
                                HWMUserManager.getInstance().addCurrentUserFightCoins(30.0, false, false);
                            }
                            else {
                                HWMUserManager.getInstance().addCurrentUserFightCoins(10.0, false, false);
                            }

                            // The per-user flag makes stats and ranking run at most once per
                            // match, even if save is called again.
                            if (!match.hasComputedRankingAndStats(currentUser)) {
                                match.setHasComputedRankingAndStats(currentUser, true);
                                HWMUserStatsManager.getInstance().getStatsFromMatchDone(match, true, context, false);
                                HWMRankingManager.getInstance().updateRanking(match, true,  false);
                            }
                        }
                    }
                    // The message is built even when the state was already done, so a repeated
                    // final save still notifies.
                    finalOpponentMessage = HWMNotificationManager.getInstance().getLocalizedMessage("3", HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(opponentUser.getLanguage()));
                } else {
                    pushNotificationType = "0";
                    finalOpponentMessage = null;
                }
            }

            // The next set is played by the current user: the match is only kept locally
            if (nextSet != null && nextSet.getPlayer() == currentUser) {
                if (match.isAgainstBotUser()) {
                    set.addOpponentAnswers();
                }
                // The early return skips the server save, the notifications, the placeholder
                // answers and the saving flag. The match exists only in the local datastore until
                // a later save.
                match.pinInBackground();
                if (iMatchSaver != null) {
                    iMatchSaver.onImmediateCompletion();
                }
                return;
            }

            // The saving flag is cleared first thing in the server save callback, whether the save
            // succeeded or failed.
            set.setIsSaving(true);
            final String finalPushNotificationType = pushNotificationType;

            if (!set.hasBeenAnsweredBy(currentUser)) {
                // An empty answer list is added for the current user, so the set and the previous
                // set count as answered even when answers was null.
                set.addAnswer(new ArrayList<Map<String, Object>>(), currentUser);
            }
            if (previousSet != null && !previousSet.hasBeenAnsweredBy(currentUser)) {
                previousSet.addAnswer(new ArrayList<Map<String, Object>>(), currentUser);
            }

            int opponentAnswerDelay = 0;
            // For a bot match, the bot's answer time is now plus its delay in seconds, e.g. a
            // delay of 90 gives a time 90 seconds ahead. The time is set on this set and the next.
            if (opponentUser != null && match.isAgainstBotUser()) {
                opponentAnswerDelay = opponentUser.getAnswerDelay();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(calendar.getTime());
                calendar.add(Calendar.SECOND, opponentAnswerDelay);
                set.setBotAnswersDate(calendar.getTime());
                if (nextSet != null) {
                    nextSet.setBotAnswersDate(calendar.getTime());
                }
            }

            // Pinning before the server save keeps the local copy current even if the save fails.
            match.pinInBackground();

            // onImmediateCompletion fires before the server answers, so callers must not assume
            // the match is saved yet.
            if (iMatchSaver != null) {
                iMatchSaver.onImmediateCompletion();
            }

            final int finalOpponentAnswerDelay = opponentAnswerDelay;
            final HWMSet fPreviousSet = previousSet;
            match.saveMatchInBackground(new SaveCallback() {
                @Override
                public void done(ParseException parseException) {
                    // The saving flag is cleared before checking the result, so it resets on both
                    // success and failure.
                    set.setIsSaving(false);

                    if (parseException == null) {
                        if (opponentUser != null && finalOpponentMessage != null) {
                            // Bot opponents get a notification scheduled on this device after the
                            // answer delay. Humans get a push through the server with the match
                            // id.
                            if (match.isAgainstBotUser() && set.getBotAnswersDate() != null) {
                                HWMUtility.notifyUserForBotAnswers(context, match, finalOpponentMessage, finalPushNotificationType, finalOpponentAnswerDelay);

                                HWMUtility.randomDoubleBetween(0.0, 1.0);
                            } else {
                                HWMUtility.sendPushNotification(opponentUser, finalOpponentMessage, finalPushNotificationType, match.getMatchObjectId());
                            }
                        }

                        // After a successful save, the local greenDAO records for this set and the
                        // previous set are deleted, and the sets' sync references are cleared.
                        HWMGreenDaoManager.getInstance().deleteMatch(match.getMatchObjectId(), set.getSetObjectId(), new HWMGreenDaoManager.HWMICompletion() {
                            @Override
                            public void onSuccess(Match localMatch) {
                                set.setMatchToSynchronize(null);
                            }
                        });

                        if (fPreviousSet != null) {
                            HWMGreenDaoManager.getInstance().deleteMatch(match.getMatchObjectId(), fPreviousSet.getSetObjectId(), new HWMGreenDaoManager.HWMICompletion() {
                                @Override
                                public void onSuccess(Match localMatch) {
                                    fPreviousSet.setMatchToSynchronize(null);
                                }
                            });
                        }

                        if (iMatchSaver != null) {
                            iMatchSaver.onAfterSaveCompletion(true);
                        }
                    } else {
                        // On failure the view flags set above are undone for this set and the
                        // previous one.
                        set.setAnswerHasNotBeenViewedBy(currentUser);
                        //mise à jour du précédent
                        if (fPreviousSet != null) {
                            fPreviousSet.setAnswerHasNotBeenViewedBy(currentUser);
                        }

                        // A final set already marked done is returned to playing, and the match is
                        // added back as a current opponent, so it is still listed as unfinished.
                        if (set.isDone() && set.getOrder() == 4 && match.getCurrentUserState() == HWMMatchState.HWMMatchDone) {
                            match.setCurrentUserState(HWMMatchState.HWMMatchPlaying);
                            HWMUserManager.getInstance().addCurrentOpponent(match);
                        }

                        // The reverted state is pinned locally. The greenDAO record from before is
                        // not deleted, so the answers remain stored on the device.
                        match.pinInBackground();

                        if (iMatchSaver != null) {
                            iMatchSaver.onAfterSaveCompletion(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a new FailedSaveMatch object holding only the ids that are non-null.
     * updateFailedSaveMatch then sets its counters and message fields and saves it.
     */
    private static void createFailedSaveMatch(String setId, String matchId, String userId, ParseException parseException) {
        ParseObject failedSaveObject = new ParseObject("FailedSaveMatch");

        if (setId != null) {
            failedSaveObject.put("setId", setId);
        }

        if (matchId != null) {
            failedSaveObject.put("matchId", matchId);
        }

        if (userId != null) {
            failedSaveObject.put("userId", userId);
        }

        updateFailedSaveMatch(failedSaveObject, parseException);
    }

    private static void updateFailedSaveMatch(ParseObject failedSaveMatch, ParseException parseException) {

        if (failedSaveMatch != null) {
            // On a new object the increment starts from zero, so the first failure records 1.
            failedSaveMatch.increment("numberOfErrors");

            // parseException must be non-null, because its message is read without a check.
            String description = parseException.getMessage();

            if (description != null) {
                failedSaveMatch.put("description", description);
            }

            String localizedDescription = parseException.getLocalizedMessage();
            if (localizedDescription != null) {
                failedSaveMatch.put("localizedDescription", localizedDescription);
            }

            // The save runs in the background with no callback, so its result is not reported.
            failedSaveMatch.saveInBackground();
        }
    }
}
