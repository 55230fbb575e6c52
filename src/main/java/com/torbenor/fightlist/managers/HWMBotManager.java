/*
 * Builds simulated opponents and the answers they give. getNewBotUser makes a bot user with a
 * random answer speed, ranking, name and a JSON stats string from getRandomStats. loadAnswers
 * fills per-language tables of weighted right and wrong answers from asset files, keyed by
 * language and then by question object id. These tables are the fallback when a question carries
 * no bot answer tables of its own. getRandomAnswers scores the propositions passed in, picks a
 * point target, draws right answers by weight until the target is met, and adds wrong answers in
 * proportion to the question's right-answer rate.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMUserAnswerDelayType;
import com.torbenor.fightlist.models.HWMQuestion;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMUtility;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HWMBotManager
{
    /**
     * Created on the first getInstance call; getInstance does no locking, and the single instance
     * keeps the loaded tables for reuse.
     */
    private static HWMBotManager mInstance = null;

    // Store answers in order to assist bot
    private Map<String, JSONObject> rightAnswers;
    /**
     * Both maps go from a language code to a JSONObject keyed by question object id, and each
     * entry maps an answer to its integer weight. They stay null until loadAnswers runs, so it
     * must have run before a question falls back to them in getRightAnswers or getWrongAnswers.
     */
    private Map<String, JSONObject> wrongAnswers;

    public static HWMBotManager getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new HWMBotManager();
        }
        return mInstance;
    }

    /**
     * Returns a new bot user; the context is used only for the guest name string. The id is
     * "user:" plus a unique string, the gender is fixed, and ranking points lie between 1200 and
     * 1800.
     */
    public HWMUser getNewBotUser(Context context)
    {
        double rand = HWMUtility.randomDoubleBetween(0.0, 1.0);
        HWMUser botUser = new HWMUser();
        // Generate bot unique id
        String objid = String.format("user:%s", HWMUtility.getUniqueString());
        botUser.setLocalObjectId(objid);
        botUser.setIsBot(true);
        // Randomly assign a response time to the bot
        HWMUserAnswerDelayType botAnswerDelayType = HWMUserAnswerDelayType.HWMUserAnswerDelayNormal;
        // The first draw is split by thresholds: up to 0.25 gives fast, above 0.25 up to 0.5 gives
        // slow, and anything higher stays normal. For example, 0.3 gives slow.
        if (rand <= 0.25)
        {
            botAnswerDelayType = HWMUserAnswerDelayType.HWMUserAnswerDelayFast;
        }
        else if (rand <= 0.5)
        {
            botAnswerDelayType = HWMUserAnswerDelayType.HWMUserAnswerDelaySlow;
        }
        botUser.setBotAnswerDelayType(botAnswerDelayType);
        // Generate a random ranking points
        int rankingPoints = HWMUtility.randomIntBetween(1200, 1800);
        botUser.setRankingPoints(rankingPoints);
        // Randomly assign a bot name or guest name
        String randomName = null;
        if (HWMUtility.randomDoubleBetween(0.0, 1.0) < 0.7) // 70% to have random user name
        {
            randomName = HWMUtility.getRandomUserName(HWMLanguageManager.getInstance().getPreferredLanguage());
        }
        else
        {
            // Guest names join the localized guest string, an underscore and six random
            // characters.
            randomName = context.getString(R.string.kGuestName) + "_" + HWMUtility.getRandomString(6);
        }
        // The language-based name can be null, and then the name fields are left unset; otherwise
        // the same name fills the first, last and full name.
        if (randomName != null)
        {
            botUser.setFirstName(randomName);
            botUser.setLastName(randomName);
            botUser.setFullName(randomName);
        }
        // Generate stats
        rand = HWMUtility.randomDoubleBetween(0.15, 0.65);
        String randomStats = getRandomStats(rand);
        botUser.setStats(randomStats);
        // Bot gender
        botUser.setGender("female");
        return botUser;
    }

    // Generate a random stats string
    private String getRandomStats(double winProbability)
    {
        // Draws a duel count between 10 and 600, with up to a third of them as draws; there are
        // five sets per duel and a random 2 to 16 answers per set. Victories and defeats split the
        // non-draw duels by the win probability, and right and wrong answers split 65% of all
        // answers the same way. Rare and extra rare answers take fixed 25% and 10% shares. For
        // example, 300 duels, 50 draws and probability 0.5 give 125.0 victories, 125.0 defeats and
        // 1500 sets.
        Map<String, Object> statsInfos = new HashMap<>();
        int factor = 5;
        int minNDuels = 10;
        int maxNDuels = 600;
        int nDuels = HWMUtility.randomIntBetween(minNDuels, maxNDuels);
        int nDraws = HWMUtility.randomIntBetween(1, nDuels / 3);
        int nSets = factor * nDuels;
        int minNAnswers = 2;
        int maxNAnswers = 16;
        int nAnswers = HWMUtility.randomIntBetween(minNAnswers, maxNAnswers) * (nSets);
        statsInfos.put("victories", winProbability * (nDuels - nDraws));
        statsInfos.put("defeats", (1 - winProbability) * (nDuels - nDraws));
        statsInfos.put("draws", nDraws);
        statsInfos.put("rightAnswers", winProbability * 0.65 * (nAnswers));
        statsInfos.put("wrongAnswers", (1 - winProbability) * 0.65 * (nAnswers));
        statsInfos.put("rareAnswers", 0.25 * (nAnswers));
        statsInfos.put("extraRareAnswers", 0.1 * (nAnswers));
        statsInfos.put("setsPlayed", nSets);
        Gson gson = new Gson();
        return gson.toJson(statsInfos);
    }

    /**
     * Creates the maps on first use, then for each language code tries
     * data/right_answers_<code>.json and data/wrong_answers_<code>.json from the assets. A file
     * that is missing or fails to parse comes back null, and that language is not stored. Calling
     * again reloads the files and overwrites their entries.
     */
    public void loadAnswers(Context context)
    {
        if(this.rightAnswers == null)
        {
            this.rightAnswers = new HashMap<>();
        }
        if(this.wrongAnswers == null)
        {
            this.wrongAnswers = new HashMap<>();
        }
        List<String> languages = Arrays.asList("fr", "fr_fr", "en", "en_geo", "uk", "us", "it", "es", "es_es", "es_sa", "de", "sg", "sr");
        for(String language : languages)
        {
            String assetPath = String.format("data/right_answers_%s.json", language);
            JSONObject json = getJsonFileData(context, assetPath);
            if(json != null)
            {
                this.rightAnswers.put(language, json);
            }
            // wrong_answers
            assetPath = String.format("data/wrong_answers_%s.json", language);
            json = getJsonFileData(context, assetPath);
            if(json != null)
            {
                this.wrongAnswers.put(language, json);
            }
        }
    }

    /**
     * Reads the asset into a buffer sized by available(), decodes it as UTF-8 and parses it as one
     * JSON object. Any IO or JSON error is printed and null is returned, so callers only need a
     * null check.
     */
    private JSONObject getJsonFileData(Context context, String assetPath)
    {
        try
        {
            InputStream is = context.getAssets().open(assetPath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            return new JSONObject(json);
        }
        catch (IOException | JSONException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Scores one proposition map, and a missing "correct" counts as correct. The value under
     * "point", or under "P" when "point" is absent, is used when it is a number. A blank, "null"
     * or "undefined" value falls back to the correct flag, and zero or negative points become 1 if
     * correct, else 0. Examples: {"P":"3"} gives 3, {"correct":false,"point":"0"} gives 0, an
     * empty map gives 1, and null gives 0.
     */
    private int getAnswerPoint(Map<String, Object> rightAnswer)
    {
        if (rightAnswer != null)
        {
            int correct = 1;
            if (rightAnswer.get("correct") != null)
            {
                correct = Boolean.valueOf(rightAnswer.get("correct").toString()) ? 1 : 0;
            }
            Object pointObject = null;
            if (rightAnswer.get("point") != null || rightAnswer.get("P") != null)
            {
                pointObject = rightAnswer.get("point") != null ? rightAnswer.get("point") : rightAnswer.get("P");
                String str = pointObject.toString();
                if (str != null)
                {
                    String pointStr = str.trim();
                    if (!pointStr.isEmpty() && !pointStr.equals("null") && !pointStr.equals("undefined"))
                    {
                        int point = Integer.valueOf(pointStr);
                        if (point <= 0)
                            point = correct != 0 ? 1 : 0;
                        return point;
                    }
                    return correct;
                }
                return correct;
            }
            return correct;
        }
        return 0;
    }

    /**
     * Returns a fresh list of bot propositions and only reads the passed list. Right propositions
     * carry "proposition", "correct" and "point"; wrong ones carry no point.
     */
    public ArrayList<Map<String, Object>> getRandomAnswers(ArrayList<Map<String, Object>> propositions, HWMQuestion question)
    {
        // Compute already defined right answers
        int rightPoints = 0;
        for (int pIndex = 0; pIndex < propositions.size(); pIndex++)
        {
            Map<String, Object> answer = propositions.get(pIndex);
            if (answer != null)
            {
                rightPoints += getAnswerPoint(answer);
            }
        }
        float averageNumberOfAnswers = question.getAverageNumberOfAnswers();
        float averageNumberOfRightAnswers = question.getAverageNumberOfRightAnswers();
        // Expected right points are answers times right-answer rate times 1.165. For 10 answers at
        // rate 0.4 that is 4.66. Then 6 existing points exceed it and the target becomes floor(6 x
        // r) for r from 0.4 to 0.75, which is 2 to 4. With 2 existing points the second branch
        // applies instead, giving 3 plus 1 to 8.
        float averageNumberOfRightPoints = averageNumberOfAnswers * averageNumberOfRightAnswers * 1.165f;
        int pointsToGenerate = 0;
        // Too many right answers, unpick some of them
        if (rightPoints > averageNumberOfRightPoints)
        {
            pointsToGenerate = (int) Math.floor(HWMUtility.randomDoubleBetween(0.4, 0.75) * (rightPoints));
        }
        // Not enough answers
        else if (averageNumberOfRightPoints >= 3 && rightPoints <= 3)
        {
            pointsToGenerate = 3 + HWMUtility.randomIntBetween(1, 8);
        }
        // In other cases add or subtract some random points
        else if (HWMUtility.randomDoubleBetween(0.0, 1.0) < 0.4)
        {
            pointsToGenerate = rightPoints + HWMUtility.randomIntBetween(1, 8);
        }
        else
        {
            // The last two branches move the target away from the existing score: when the draw is
            // below 0.4 it rises by 1 to 8 points, otherwise it shrinks to 40–75% of the score.
            pointsToGenerate = (int) Math.floor(HWMUtility.randomDoubleBetween(0.4, 0.75) * (rightPoints));
        }
        JSONArray allAnswers = question.getAllAnswers();
        ArrayList<Map<String, Object>> botPropositions = new ArrayList<>();
        // A target of zero skips right answers entirely, for example when there are zero existing
        // points and the last branch runs.
        if (pointsToGenerate > 0)
        {
            addRightAnswers(pointsToGenerate, question, allAnswers, botPropositions);
        }
        // Generate wrong answers
        int wrongAnswersToGenerate = 0;
        if (averageNumberOfRightAnswers > 0)
        {
            int rightPropositionCount = botPropositions.size();
            // Adds enough wrong answers that right ones make up about the question's right-answer
            // rate of the bot's list. For example, 3 right picks at rate 0.25 give 3 x 0.75 / 0.25
            // = 9 wrong answers.
            wrongAnswersToGenerate = (int) Math.floor(rightPropositionCount * (1 - averageNumberOfRightAnswers) / averageNumberOfRightAnswers);
        }
        if (wrongAnswersToGenerate == 0)
        {
            // When the count comes out zero, including when no right answer was picked, a random 0
            // to 3 wrong answers are requested.
            wrongAnswersToGenerate = HWMUtility.randomIntBetween(0, 3);
        }
        addWrongAnswers(wrongAnswersToGenerate, question, allAnswers, botPropositions);
        return botPropositions;
    }

    /**
     * Uses the question's own bot right-answer table first. Otherwise it looks up the loaded table
     * for the question's language and returns the entry under the question's object id, or null
     * when any step is missing.
     */
    private JSONObject getRightAnswers(HWMQuestion question)
    {
        if (question != null)
        {
            JSONObject answersStats = question.getBotRightAnswers();
            if (answersStats != null)
            {
                return answersStats;
            }
            String language = question.getLang();
            if (language != null)
            {
                JSONObject json = this.rightAnswers.get(language);
                if (json != null)
                {
                    answersStats = json.optJSONObject(question.getObjectId());
                    return answersStats;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getRightAnswers, over the wrong-answer tables.
     */
    private JSONObject getWrongAnswers(HWMQuestion question)
    {
        if (question != null)
        {
            JSONObject answersStats = question.getBotWrongAnswers();
            if (answersStats != null)
            {
                return answersStats;
            }
            String language = question.getLang();
            if (language != null)
            {
                JSONObject dataJson = this.wrongAnswers.get(language);
                if (dataJson != null)
                {
                    answersStats = dataJson.optJSONObject(question.getObjectId());
                    return answersStats;
                }
            }
        }
        return null;
    }

    /**
     * Appends correct propositions until their points reach pointsToGenerate. Answer keys are
     * picked at random in proportion to their weights, and no key is picked twice.
     */
    private void addRightAnswers(int pointsToGenerate, HWMQuestion question, JSONArray allAnswers, List<Map<String, Object>> botPropositions)
    {
        if (question != null)
        {
            JSONObject rightAnswers = getRightAnswers(question);
            if (rightAnswers != null)
            {
                try
                {
                    // Draw from a copy so the shared table keeps every key
                    rightAnswers = new JSONObject(rightAnswers.toString());
                }
                catch (JSONException ex)
                {
                    return;
                }
                Iterator<String> keysItr = rightAnswers.keys();
                // remaining is the weight total of keys not yet picked. A non-numeric value counts
                // as weight 1 here and in the draw, so the two sums agree.
                int remaining = 0;
                while (keysItr.hasNext())
                {
                    String key = keysItr.next();
                    int weight = rightAnswers.optInt(key, 1);
                    remaining += weight;
                }
                int points = 0;
                int nLoops = 0; // limit the number of while iterations
                // The 10000 cap ends the loop when the target cannot be hit exactly, for example
                // when every remaining answer is worth more points than are left.
                while (points < pointsToGenerate && ++nLoops < 10000)
                {
                    int rand = HWMUtility.randomIntBetween(0, remaining);
                    keysItr = rightAnswers.keys();
                    int sum = 0;
                    boolean found = false;
                    while (keysItr.hasNext())
                    {
                        String key = keysItr.next();
                        int weight = rightAnswers.optInt(key, 1);
                        sum += weight;
                        // This is a cumulative walk. With weights a=3 and b=1, remaining is 4; a
                        // draw of 0 to 3 stops at a and a draw of 4 stops at b. A picked key is
                        // removed from the copy and its weight subtracted, which keeps remaining
                        // equal to the sum of the keys left.
                        if (rand <= sum)
                        {
                            if (allAnswers != null)
                            {
                                // The key is matched against the question's full answer list. Only
                                // a correct entry whose points still fit under the target is
                                // taken; otherwise the key stays and the next outer pass draws
                                // again.
                                List<JSONObject> answerList = question.getClosestPropositionList(key, allAnswers);
                                if (answerList != null)
                                {
                                    for (JSONObject answerMap : answerList)
                                    {
                                        if (answerMap.optString("proposition") != null && answerMap.optBoolean("correct"))
                                        {
                                            // The point string is stored as-is in the proposition
                                            // and defaults to "1"; it must parse as an integer.
                                            String pointStr = answerMap.optString("point", "1");
                                            int nextPoints = points + Integer.parseInt(pointStr);
                                            if (nextPoints <= pointsToGenerate)
                                            {
                                                keysItr.remove();
                                                remaining -= weight;
                                                Map<String, Object> botProposition = new HashMap<>();
                                                botProposition.put("proposition", key);
                                                botProposition.put("correct", true);
                                                botProposition.put("point", pointStr);
                                                points = nextPoints;
                                                found = true;
                                                botPropositions.add(botProposition);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else // No answer list, every answer is worth one point
                            {
                                // The outer loop runs only while points is below the target, so
                                // this single increment per pass always stays within it.
                                points = points + 1;
                                if (points <= pointsToGenerate)
                                {
                                    keysItr.remove();
                                    remaining -= weight;
                                    Map<String, Object> botProposition = new HashMap<>();
                                    botProposition.put("proposition", key);
                                    botProposition.put("correct", true);
                                    botProposition.put("point", "1");
                                    found = true;
                                    botPropositions.add(botProposition);
                                }
                            }
                            if (found)
                            {
                                break;
                            }
                        }
                    }
                }
                // Logs the requested and reached point totals, which differ when the loop cap was
                // hit.
                Log.d("BotManager", String.format("Generate right answers (%d, %d)", pointsToGenerate, points));
            }
        }
    }

    /**
     * Mirrors addRightAnswers for incorrect propositions, counting picks instead of points.
     */
    private void addWrongAnswers(int wrongAnswersToGenerate, HWMQuestion question, JSONArray allAnswers, List<Map<String, Object>> botPropositions)
    {
        if (question != null)
        {
            JSONObject wrongAnswers = getWrongAnswers(question);
            if (wrongAnswers != null)
            {
                try
                {
                    // Draw from a copy so the shared table keeps every key
                    wrongAnswers = new JSONObject(wrongAnswers.toString());
                }
                catch (JSONException ex)
                {
                    return;
                }
                Iterator<String> keysItr = wrongAnswers.keys();
                int remaining = 0;
                int length = 0;
                while (keysItr.hasNext())
                {
                    String key = keysItr.next();
                    int weight = wrongAnswers.optInt(key, 1);
                    length = length + 1;
                    remaining += weight;
                }
                int nLoops = 0;
                int objectsPicked = 0;
                // The request is capped at the number of keys, so the loop can finish once every
                // key is used rather than running to the 10000-pass limit.
                wrongAnswersToGenerate = Math.min(wrongAnswersToGenerate, length);
                while (objectsPicked < wrongAnswersToGenerate && ++nLoops < 10000)
                {
                    int rand = HWMUtility.randomIntBetween(0, remaining);
                    keysItr = wrongAnswers.keys();
                    int sum = 0;
                    boolean found = false;
                    while (keysItr.hasNext())
                    {
                        String key = keysItr.next();
                        int weight = wrongAnswers.optInt(key, 1);
                        sum += weight;
                        if (rand <= sum)
                        {
                            if (allAnswers != null)
                            {
                                List<JSONObject> answerList = question.getClosestPropositionList(key, allAnswers);
                                if (answerList != null)
                                {
                                    for (JSONObject answerMap : answerList)
                                    {
                                        // Any incorrect entry matching the key is enough, since
                                        // wrong propositions carry no point value.
                                        if (answerMap.optString("proposition") != null && !answerMap.optBoolean("correct"))
                                        {
                                            keysItr.remove();
                                            objectsPicked = objectsPicked + 1;
                                            remaining -= weight;
                                            Map<String, Object> botProposition = new HashMap<>();
                                            botProposition.put("proposition", key);
                                            botProposition.put("correct", false);
                                            found = true;
                                            botPropositions.add(botProposition);
                                            break;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                keysItr.remove();
                                objectsPicked = objectsPicked + 1;
                                remaining -= weight;
                                Map<String, Object> botProposition = new HashMap<>();
                                botProposition.put("proposition", key);
                                botProposition.put("correct", false);
                                found = true;
                                botPropositions.add(botProposition);
                            }
                            if (found)
                            {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
