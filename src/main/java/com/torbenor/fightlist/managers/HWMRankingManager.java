/*
 * Keeps the current user's Elo-style ranking points up to date and estimates that user's place
 * among all players. updateRanking reads the finished match and both players' points, applies the
 * expected-score formula with a K factor of 30, and then saves or pins the user. Ranking ranges
 * (min, max and user count per bracket) are fetched from Parse in the background, sorted from
 * highest bracket down, held in rankingRanges and also kept as JSON with a refresh time in
 * HWMUserPreferences. getUserRanking and getNumberOfAllPlayers read those ranges, decoding the
 * stored JSON when the field is still empty, and refreshRankingRangeIfNeeded fetches them again
 * when none are cached or the copy is a day old.
 */
package com.torbenor.fightlist.managers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMRankingRange;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HWMRankingManager {

    private static final int RANKING_FACTOR_ALT = 20;
    /**
     * Largest possible change per match is 30 points, reached when the result is a full point away
     * from the expected score.
     */
    private static final int RANKING_K_FACTOR = 30;
    /**
     * Rating scale of the expected-score formula: a 400-point lead gives 1/(1+10^-1), about 0.91,
     * as the chance of winning.
     */
    private static final int RANKING_PERFORMANCE_WIN_ESTABLISHED = 400;

    /**
     * Returned by getUserRanking when no place can be worked out; callers test for it instead of a
     * real position.
     */
    public static final int RANKING_RANGE_UNDEFINED = -1;
    /**
     * Preference key holding the ranges as Gson JSON, read back by getRankingRanges when the field
     * is still null.
     */
    private static final String RANKING_RANGES_LOCAL = "RANKING_RANGES_LOCAL";

    private static final String RANKING_RANGE_MAX_KEY = "rankingMax";
    private static final String RANKING_RANGE_MIN_KEY = "rankingMin";
    private static final String RANKING_RANGE_NUMBER_OF_USERS_KEY = "numberOfUsers";


    // SINGLETON
    private static HWMRankingManager instance;

    public static HWMRankingManager getInstance() {
        if (instance == null)
            instance = new HWMRankingManager();

        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////////
    private List<ConcurrentMap<String, Integer>> rankingRanges;
    /**
     * Shared by the fetch callback, which writes the JSON, and by getRankingRanges, which reads it
     * back.
     */
    private Gson gson;

    ///////////////////////////////////////////////////////////////////////////////
    private HWMRankingManager() {
        // The Gson instance is set before the fetch is started because the fetch callback
        // serializes with it.
        gson = new Gson();
        loadRankingRanges();
    }

    /**
     * Gives a user who has no points yet the starting value; the change is only set on the user
     * object and is not saved here.
     */
    public void initRanking() {
        HWMUser user = HWMUser.getParseCurrentUser();

        if (user != null && !user.hasRankingPoints())
            user.setRankingPoints(HWMConstants.RANKING_START_POINTS);
    }

    /**
     * Returns without change unless the match was played and both the current and the opponent
     * user exist; the result is won, lost or drawn, and a match with no winner counts as a draw
     * only when the current user is done and the opponent did not give up.
     */
    public void updateRanking(HWMMatch match, boolean wasMatchPlayed, boolean shouldSave) {

        HWMUser currentUser = HWMUser.getParseCurrentUser();

        if (!wasMatchPlayed || match == null || currentUser == null)
            return;

        HWMUser winnerUser = match.getWinner();
        HWMUser opponentUser = match.getOpponentUser();

        if (opponentUser == null)
            return;

        if (winnerUser != null || (match.getCurrentUserState() == HWMMatchState.HWMMatchDone && match.getOpponentUserState() != HWMMatchState.HWMMatchDoneGiveUp)) {
            double matchResult = 0.5;

            if (winnerUser != null)
                matchResult = 1 * (winnerUser == currentUser ? 1 : 0);

            int currentUserRanking = currentUser.getRankingPoints();
            int opponentUserRanking = opponentUser.getRankingPoints();

            // The formula :
            //R(new) = R(old) + k(W - W(E))
            //R() Ranking for a user
            //R(new) New ranking and R(old) old ranking
            //k the K factor to determine the volatility of the rating.
            //W the winning (score). The value can be 1 for a win. 0.5 for a draw, or 0 for a loss.

            //W(e) : can be calculated by the following : 1/(1+10^(-r/400))
            // where r = R(old) - R(other)
            double expectedScore = getWinProbability(currentUserRanking - opponentUserRanking);
            // Example: 1200 points against 1000 gives an expected 0.76, so a win yields 1200 + 30
            // × 0.24 = 1207.2, a loss 1177.2 and a draw 1192.2 before rounding down.
            double newScore = currentUserRanking + ((double) RANKING_K_FACTOR * (matchResult - expectedScore));
            // limit newScore to be >= 0.0
            newScore = Math.max(0.0, newScore);
            // Rounding down after the zero clamp keeps points whole and never below 0, so 1207.2
            // becomes 1207.
            newScore = Math.floor(newScore);

            int newRanking = (int) newScore;
            currentUser.setRankingPoints(newRanking);

            // With shouldSave the user is saved to the server in the background; otherwise it is
            // only pinned to the local Parse datastore.
            if (shouldSave)
                currentUser.saveUserInBackground();
            else
                currentUser.pinInBackground();
        }
    }

    /**
     * Expected score for a rating difference: 0 gives 0.5, +400 gives about 0.91 and -400 about
     * 0.09.
     */
    private double getWinProbability(int diffRating) {
        return 1 / (1 + Math.pow(10, (double) -diffRating / RANKING_PERFORMANCE_WIN_ESTABLISHED));
    }

    /**
     * Asynchronous: the field, the stored JSON and the refresh time are replaced only when the
     * query succeeds, and a failed query keeps the previous ranges.
     */
    private void loadRankingRanges() {
        ParseQuery<HWMRankingRange> query = ParseQuery.getQuery(HWMRankingRange.class);
        query.findInBackground(new FindCallback<HWMRankingRange>() {
            public void done(List<HWMRankingRange> objects, ParseException e) {
                if (e == null) {
                    rankingRanges = convertRankingRanges(objects);
                    HWMUserPreferences.getInstance().saveString(RANKING_RANGES_LOCAL, gson.toJson(rankingRanges));
                    HWMUserPreferences.getInstance().saveLong("RANKING_RANGES_LAST_REFRESH", new Date().getTime());
                }
            }
        });
    }

    /**
     * Copies each Parse object into a map with the three range keys so the list can be stored as
     * JSON and read back without Parse.
     */
    private List<ConcurrentMap<String, Integer>> convertRankingRanges(List<HWMRankingRange> objects) {
        List<ConcurrentMap<String, Integer>> rankingRanges = new ArrayList<>();

        for (HWMRankingRange object : objects) {
            ConcurrentMap<String, Integer> map = new ConcurrentHashMap<>();
            map.put(RANKING_RANGE_MIN_KEY, object.getRankingMin());
            map.put(RANKING_RANGE_MAX_KEY, object.getRankingMax());
            map.put(RANKING_RANGE_NUMBER_OF_USERS_KEY, object.getNumberOfUsers());

            rankingRanges.add(map);
        }

        // sort ranking ranges
        Collections.sort(rankingRanges, new Comparator<ConcurrentMap<String, Integer>>() {
            @Override
            public int compare(ConcurrentMap<String, Integer> o1, ConcurrentMap<String, Integer> o2) {
                // Subtracting o1 from o2 sorts by min in descending order, so the highest bracket
                // comes first, which getUserRanking needs to count the players above.
                return o2.get(RANKING_RANGE_MIN_KEY) - o1.get(RANKING_RANGE_MIN_KEY);
            }
        });

        return rankingRanges;
    }

    /**
     * Fetches again when no ranges are held or stored, or when the last refresh is at least 86400
     * seconds old; a stored time of -1 skips the age test.
     */
    public void refreshRankingRangeIfNeeded() {
        // get last refresh date
        long time = HWMUserPreferences.getInstance().getLong("RANKING_RANGES_LAST_REFRESH");
        long now = new Date().getTime();

        // we test if more than a day ago
        long timeInSecond = (now - time) / 1000;

        List<ConcurrentMap<String, Integer>> rangeList = getRankingRanges();

        if (rangeList == null || rangeList.size() == 0 || (time != -1 && timeInSecond >= 24 * 60 * 60))
            loadRankingRanges();
    }

    /**
     * Decodes the stored JSON once and keeps the result in the field; a decoding error is only
     * logged, leaving null, which callers treat as no ranges.
     */
    private List<ConcurrentMap<String, Integer>> getRankingRanges() {
        if (rankingRanges == null) {
            try {
                String stringData = HWMUserPreferences.getInstance().getString(RANKING_RANGES_LOCAL);
                if (stringData != null) {
                    TypeToken<List<ConcurrentMap<String, Integer>>> token = new TypeToken<List<ConcurrentMap<String, Integer>>>() {
                    };
                    rankingRanges = gson.fromJson(stringData, token.getType());
                }
            } catch (Exception e) {
                Log.d("FightList", e.toString());
            }

        }
        return rankingRanges;
    }

    /**
     * Walks the ranges from highest to lowest, adding whole brackets that lie above the given
     * points and part of the bracket that contains them.
     */
    public int getUserRanking(int ranking) {
        List<ConcurrentMap<String, Integer>> rangeList = getRankingRanges();

        if (rangeList == null || rangeList.size() == 0)
            return RANKING_RANGE_UNDEFINED;

        // calculate the user ranking
        // we have a list of ranking and a number of user per range
        // example 1500-2000: 7, 1000 -1500: 12 ...
        // we must count the users ranked above the given points
        int userRanking = 0;

        for (ConcurrentMap<String, Integer> range : rangeList) {
            // get range
            int min = range.get(RANKING_RANGE_MIN_KEY);
            int max = range.get(RANKING_RANGE_MAX_KEY);
            int numberOfUsers = range.get(RANKING_RANGE_NUMBER_OF_USERS_KEY);

            // skip the range holding only the default ranking
            if (min == HWMConstants.RANKING_START_POINTS && max == HWMConstants.RANKING_START_POINTS + 1) {
                // Skipping this bracket leaves players still at the starting points out of the
                // count.
                continue;
            } else if (min > ranking) {
                userRanking += numberOfUsers;
            } else if (max > ranking) {
                // the ranking is inside this range so we add the corresponding share of its users
                double shareOfRangeAbove = (double) (max - ranking) / (double) (max - min);
                userRanking += (int) (shareOfRangeAbove * (double) numberOfUsers);
                break;
            } else {
                // The points are at or above this bracket's max, so lower brackets hold no one
                // above them and the walk stops.
                break;
            }
        }

        // With nobody counted above, a place of 0 is reported as undefined instead of as a
        // position.
        if (userRanking == 0)
            return RANKING_RANGE_UNDEFINED;

        return userRanking;
    }

    /**
     * Sums every bracket, including the starting-points one that getUserRanking skips; with no
     * ranges held it returns 0.
     */
    public int getNumberOfAllPlayers() {
        List<ConcurrentMap<String, Integer>> rankingRanges = getRankingRanges();
        int numberOfUsers = 0;

        if (rankingRanges != null && rankingRanges.size() != 0) {
            for (ConcurrentMap<String, Integer> range : rankingRanges) {
                // get range
                numberOfUsers += range.get(RANKING_RANGE_NUMBER_OF_USERS_KEY);
            }
        }

        return numberOfUsers;
    }
}
