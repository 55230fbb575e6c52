/*
 * Keeps the logged-in user's game statistics in memory and stores them as one escaped JSON string
 * on the user object. getInstance loads the counters through initStats only when it creates the
 * instance; a later reload needs an explicit initStats call. getStatsFromMatchDone and
 * getStatsFromSetDone update counters and per-opponent maps and then call saveUserStats, which
 * writes every field back with Gson. When the stored string parses in none of three forms, the
 * error is logged to a "FailedGetStatsJson" Parse object for the user and the stats start from
 * zero.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class HWMUserStatsManager
{
    private static HWMUserStatsManager instance;
    public int defeats;
    /**
     * Maps opponent object id to a count; entries read back from JSON hold Doubles while entries
     * added since hold Integers, which is why readers cast to Number.
     */
    public LinkedHashMap<String, Integer> defeatsAgainstOpponent;
    public int draws;
    public int extraRareAnswers;
    /**
     * Maps opponent object id to the name last seen for them; filled only on a win or a loss.
     */
    public LinkedHashMap<String, String> opponentsFirstNames;
    public int rareAnswers;
    public int rightAnswers;
    public int setsPlayed;
    public int victories;
    public LinkedHashMap<String, Integer> victoriesAgainstOpponent;
    public int wrongAnswers;

    /**
     * If no user is logged in on first access, initStats returns early, leaving the counters at
     * zero and the maps null until initStats is called again.
     */
    public static HWMUserStatsManager getInstance()
    {
        if (instance == null)
        {
            instance = new HWMUserStatsManager();
            instance.initStats();
        }
        return instance;
    }

    /**
     * Does nothing unless matchDone is true; otherwise it records one result from the current
     * user's side and saves everything, to the server when saveInBackground is true or only by a
     * local pin when false.
     */
    public void getStatsFromMatchDone(HWMMatch match, Boolean matchDone, Context context, boolean saveInBackground)
    {
        if (matchDone)
        {
            HWMUser user;
            HWMUser winnerUser;
            String firstName;

            winnerUser = match.getWinner();
            user = HWMUser.getParseCurrentUser();

            HWMUser opponentUser;
            Integer countAgainstOpponent;

            opponentUser = match.getOpponentUser();
            String opponentId = opponentUser.getUserObjectId();
            // The name falls back from first name to last name to a localized placeholder, so the
            // map always gets a non-null string.
            if (opponentUser.hasFirstName())
            {
                firstName = opponentUser.getFirstName();
            }
            else if (opponentUser.hasLastName())
            {
                firstName = opponentUser.getLastName();
            }
            else
            {
                firstName = context.getString(R.string.kUnknownFirstName);
            }

            // The winner checks use reference equality, so they match only when getWinner returns
            // the same HWMUser instance as getParseCurrentUser or getOpponentUser; a non-null
            // winner matching neither changes no counter, yet the event and the save below still
            // run.
            if (winnerUser == user)
            {
                HWMUtility.increaseTotalNumberMatchsWonSinceLastTime();
                this.victories = 1 + this.victories;
                // Values loaded through Gson may be stored as any Number type
                Object previousVictories = this.victoriesAgainstOpponent.get(opponentId);
                if (previousVictories != null)
                {
                    // For example a stored count read back as 2.0 gives intValue 2, and the map
                    // now holds the Integer 3.
                    countAgainstOpponent = 1 + ((Number) previousVictories).intValue();
                    this.victoriesAgainstOpponent.put(opponentId, countAgainstOpponent);
                }
                else
                {
                    this.victoriesAgainstOpponent.put(opponentId, 1);
                }
                this.opponentsFirstNames.put(opponentId, firstName);
            }
            else if (winnerUser == opponentUser)
            {
                this.defeats = 1 + this.defeats;
                Object previousDefeats = this.defeatsAgainstOpponent.get(opponentId);
                if (previousDefeats != null)
                {
                    countAgainstOpponent = 1 + ((Number) previousDefeats).intValue();
                    this.defeatsAgainstOpponent.put(opponentId, countAgainstOpponent);
                }
                else
                {
                    this.defeatsAgainstOpponent.put(opponentId, 1);
                }
                this.opponentsFirstNames.put(opponentId, firstName);
            }
            else if (winnerUser == null)
            {
                // Draws are counted only in total; no per-opponent count or name is stored for
                // them.
                this.draws = 1 + this.draws;
            }

            HWMUserManager.getInstance().addGameAnalyticsEvent("GamePlayed:android");

            saveUserStats(saveInBackground);
        }
    }

    /**
     * Counts one played set, then sorts each answer map by its "correct" and "point" entries, both
     * read through toString; a missing entry counts as a correct one-point answer.
     */
    public void getStatsFromSetDone(HWMSet set, List answers)
    {
        this.setsPlayed = 1 + this.setsPlayed;
        for (int i = 0; i < answers.size(); i++)
        {
            HashMap answer = (HashMap) answers.get(i);
            boolean correct = true;
            if (answer.get("correct") != null)
            {
                correct = Boolean.valueOf(answer.get("correct").toString()).booleanValue();
            }
            int point = 1;
            if (answer.get("point") != null)
            {
                point = Integer.valueOf(answer.get("point").toString()).intValue();
            }
            // Correct answers worth 1, 2 or 3 points go to the right, rare and extra-rare counts;
            // a correct answer with any other point value lands in none of them, though the set is
            // still counted.
            if ((correct) && (point == 1))
            {
                this.rightAnswers = 1 + this.rightAnswers;
            }
            else if ((correct) && (point == 2))
            {
                this.rareAnswers = 1 + this.rareAnswers;
            }
            else if ((correct) && (point == 3))
            {
                this.extraRareAnswers = 1 + this.extraRareAnswers;
            }
            else if (!correct)
            {
                this.wrongAnswers = 1 + this.wrongAnswers;
            }
        }
        // Set results always take the server path, while for match results the caller picks.
        saveUserStats(true);
    }

    /**
     * Without a logged-in user the call returns and nothing is stored.
     */
    private void saveUserStats(boolean saveInBackground)
    {
        HWMUser user;

        user = HWMUser.getParseCurrentUser();
        if (user == null)
        {
            return;
        }
        HashMap dict = new HashMap();
        dict.put("victories", Integer.valueOf(this.victories));
        dict.put("defeats", Integer.valueOf(this.defeats));
        dict.put("draws", Integer.valueOf(this.draws));
        dict.put("rightAnswers", Integer.valueOf(this.rightAnswers));
        dict.put("wrongAnswers", Integer.valueOf(this.wrongAnswers));
        dict.put("rareAnswers", Integer.valueOf(this.rareAnswers));
        dict.put("extraRareAnswers", Integer.valueOf(this.extraRareAnswers));
        dict.put("setsPlayed", Integer.valueOf(this.setsPlayed));
        dict.put("victoriesAgainstOpponent", this.victoriesAgainstOpponent);
        dict.put("defeatsAgainstOpponent", this.defeatsAgainstOpponent);
        dict.put("opponentsFirstNames", this.opponentsFirstNames);
        // All state goes into one JSON object whose keys initStats reads back by name; renaming a
        // key here but not there would reset that value to zero on the next load.
        String result = new Gson().toJson(dict, HashMap.class);
        if (result != null)
        {
            // The JSON is escaped before storing, which is why initStats tries the unescaped form
            // first.
            user.setStats(HWMUtility.escape(result));
        }
        // True calls saveUserInBackground; false only pins the user object with pinInBackground.
        if (saveInBackground)
        {
            user.saveUserInBackground();
        }
        else
        {
            user.pinInBackground();
        }
        System.out.println("Success saving user stats");
    }

    /**
     * Resets every field from the user's stored stats string; a key missing from it loads as zero
     * or an empty map.
     */
    public void initStats()
    {
        HWMUser user;
        HashMap dict;

        user = HWMUser.getParseCurrentUser();
        if (user == null)
        {
            return;
        }
        Gson gson = new Gson();
        dict = new HashMap();
        // Try the unescaped stats first, then the raw stats, then the escaped stats
        try
        {
            // Each attempt checks hasStats, so a user without stats leaves dict as the empty map
            // and every counter at zero.
            if (user.hasStats())
            {
                dict = gson.fromJson(HWMUtility.unescape(user.getStats()), HashMap.class);
            }
        }
        catch (JsonSyntaxException unescapedError)
        {
            try
            {
                if (user.hasStats())
                {
                    dict = gson.fromJson(user.getStats(), HashMap.class);
                }
            }
            catch (JsonSyntaxException rawError)
            {
                try
                {
                    if (user.hasStats())
                    {
                        dict = gson.fromJson(HWMUtility.escape(user.getStats()), HashMap.class);
                    }
                }
                catch (JsonSyntaxException escapedError)
                {
                    // The error is reported only when all three forms fail, and loading then goes
                    // on with the empty map.
                    handleFailedGetStatsJson(user, escapedError);
                }
            }
        }

        // Gson returns null for empty input rather than throwing, and this guard keeps the lookups
        // below from failing on it.
        if (dict == null)
        {
            dict = new HashMap();
        }
        // Gson reads JSON numbers in a raw HashMap as Double, so each value is cast to Number; for
        // example a stored 12 comes back as 12.0 and intValue gives 12.
        this.victories = (dict.get("victories") != null ? ((Number) dict.get("victories")).intValue() : 0);
        this.defeats = (dict.get("defeats") != null ? ((Number) dict.get("defeats")).intValue() : 0);
        this.draws = (dict.get("draws") != null ? ((Number) dict.get("draws")).intValue() : 0);
        this.rightAnswers = (dict.get("rightAnswers") != null ? ((Number) dict.get("rightAnswers")).intValue() : 0);
        this.wrongAnswers = (dict.get("wrongAnswers") != null ? ((Number) dict.get("wrongAnswers")).intValue() : 0);
        this.rareAnswers = (dict.get("rareAnswers") != null ? ((Number) dict.get("rareAnswers")).intValue() : 0);
        this.extraRareAnswers = (dict.get("extraRareAnswers") != null ? ((Number) dict.get("extraRareAnswers")).intValue() : 0);
        this.setsPlayed = (dict.get("setsPlayed") != null ? ((Number) dict.get("setsPlayed")).intValue() : 0);
        // Each nested map is written back to JSON and parsed again as a LinkedHashMap, so the
        // field gets that type rather than the map class Gson builds for nested objects, with the
        // JSON key order kept.
        this.victoriesAgainstOpponent = (dict.get("victoriesAgainstOpponent") != null ? gson.fromJson(gson.toJson(dict.get("victoriesAgainstOpponent")),LinkedHashMap.class) : new LinkedHashMap());
        this.defeatsAgainstOpponent = (dict.get("defeatsAgainstOpponent") != null ? gson.fromJson(gson.toJson(dict.get("defeatsAgainstOpponent")),LinkedHashMap.class) : new LinkedHashMap());
        this.opponentsFirstNames = (dict.get("opponentsFirstNames") != null ? gson.fromJson(gson.toJson(dict.get("opponentsFirstNames")),LinkedHashMap.class) : new LinkedHashMap());
    }

    /**
     * Looks up an existing error record for this user in the background; a failed query or no
     * match creates a new record, otherwise the first match is updated, so a user usually ends up
     * with one record and a running count.
     */
    private void handleFailedGetStatsJson(HWMUser user, final JsonSyntaxException e)
    {
        ParseQuery query;

        query = ParseQuery.getQuery("FailedGetStatsJson");
        query.whereEqualTo("userId", user.getUserObjectId());
        query.findInBackground(new FindCallback<ParseObject>()
        {
            public void done(List<ParseObject> objects, ParseException error)
            {
                if (error == null)
                {
                    if (objects == null || objects.isEmpty())
                    {
                        // The raw stored string goes with the record, or an empty string when the
                        // user has none.
                        HWMUserStatsManager.createFailedGetStatsJson(user.getUserObjectId(), (user.hasStats() ? user.getStats() : ""), e);
                    }
                    else
                    {
                        ParseObject object = objects.get(0);
                        if (object != null)
                        {
                            HWMUserStatsManager.updateFailedGetStatsJson(object, e);
                        }
                        else
                        {
                            HWMUserStatsManager.createFailedGetStatsJson(user.getUserObjectId(), (user.hasStats() ? user.getStats() : ""), e);
                        }
                    }
                }
                else
                {
                    HWMUserStatsManager.createFailedGetStatsJson(user.getUserObjectId(), (user.hasStats() ? user.getStats() : ""), e);
                }
            }
        });

    }

    /**
     * A null userId or stats is left off the record rather than stored.
     */
    private static void createFailedGetStatsJson(String userId, String stats, JsonSyntaxException error)
    {
        ParseObject failedGetStatsJson;

        failedGetStatsJson = new ParseObject("FailedGetStatsJson");
        if (userId != null)
        {
            failedGetStatsJson.put("userId", userId);
        }
        if (stats != null)
        {
            failedGetStatsJson.put("stats", stats);
        }
        updateFailedGetStatsJson(failedGetStatsJson, error);
    }

    private static void updateFailedGetStatsJson(ParseObject failedGetStatsJson, JsonSyntaxException error)
    {
        if (failedGetStatsJson != null)
        {
            // On a new object increment starts numberOfErrors at 1; on a fetched one it adds 1 to
            // the saved value.
            failedGetStatsJson.increment("numberOfErrors");
            String description = error.getMessage();
            if (description != null)
            {
                failedGetStatsJson.put("description", description);
            }
            String localizedDescription = error.getLocalizedMessage();
            if (localizedDescription != null)
            {
                failedGetStatsJson.put("localizedDescription", localizedDescription);
            }
            failedGetStatsJson.saveInBackground();
        }
    }

}
