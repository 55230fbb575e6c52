/*
 * A Parse-stored question that links to a data set ("datas"), an optional filter, a language code
 * and two JSON strings of bot answers. getAllAnswers takes the answer array from the data set, or
 * from the filter when one is set, and normalizes each answer's "V" and "OV" values while keeping
 * a trimmed display copy in "DV". getClosestPropositionList matches a player's typed entry against
 * such an array by Levenshtein distance. getQuestionTitle builds and caches a localized title. The
 * average methods divide analytics counters read from the data set or, failing that, from
 * HWMDatasManager's info map.
 */
package com.torbenor.fightlist.models;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.torbenor.fightlist.enums.HWMLanguageIdentifier;
import com.torbenor.fightlist.managers.HWMDatasManager;
import com.torbenor.fightlist.managers.HWMLanguageManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONObject;

@ParseClassName("Question")
public class HWMQuestion extends ParseObject implements Serializable {
    /**
     * Cache filled by getQuestionTitle on its first non-null result; nothing here resets it, so
     * later changes to datas, filter or lang do not change the title.
     */
    private String title;

    /**
     * Returns null when the "datas" field is absent; getFilter, getLang, getRightAnswers and
     * getWrongAnswers follow the same has()-then-read pattern.
     */
    public HWMDatas getDatas() {
        if (this.has("datas")) {
            return (HWMDatas) this.getParseObject("datas");
        } else
            return null;
    }

    public void setDatas(HWMDatas datas) {
        this.put("datas", datas);
    }

    public HWMFilter getFilter() {
        if (this.has("filter")) {
            return (HWMFilter) this.getParseObject("filter");
        } else
            return null;
    }

    public void setFilter(HWMFilter filter) {
        this.put("filter", filter);
    }

    public String getLang() {
        if (this.has("lang")) {
            return this.getString("lang");
        } else
            return null;
    }

    public String getRightAnswers() {
        if (this.has("rightAnswers")) {
            return this.getString("rightAnswers");
        } else
            return null;
    }

    public String getWrongAnswers() {
        if (this.has("wrongAnswers")) {
            return this.getString("wrongAnswers");
        } else
            return null;
    }

    /**
     * Keeps every answer tied at the smallest distance found, starting from the
     * APPLICATION_ANSWER_DISTANCE threshold, so only answers within it can match; each kept answer
     * becomes {proposition: display value, correct: true} plus "point" when the answer has one.
     */
    public List<JSONObject> getClosestPropositionList(String proposition, JSONArray answers) {
        List<JSONObject> closestPropositionList = new ArrayList<>();
        // Lower-cased and cleaned the same way getAllAnswers cleans "V" and "OV", so both sides
        // are compared in the same form.
        String entry = HWMUtility.cleanString(proposition.toLowerCase());
        try {
            if (!entry.isEmpty() && answers != null) {
                String value;
                String displayValue;
                JSONArray optionValues;
                String optionValue;
                // Only answers at least as close as the best match so far are kept
                double closestDistance = HWMConstants.APPLICATION_ANSWER_DISTANCE;
                String point;

                for (int i = 0; i < answers.length(); i++) {
                    try {
                        JSONObject answer = answers.optJSONObject(i);
                        if (answer != null) {
                            value = answer.optString("V");
                            displayValue = answer.optString("DV");
                            // Null default, so an answer without "P" adds no "point" key.
                            point = answer.optString("P",null);
                            boolean valueMatched = false;
                            if (value != null && displayValue != null) {
                                double distance = HWMUtility.getLevenshteinDistance(entry, value.trim().toLowerCase());
                                // A strictly closer match discards earlier ties: distances 2, 2, 1
                                // leave two entries after the second answer, then one entry and
                                // closestDistance 1 after the third.
                                if (distance < closestDistance)
                                    closestPropositionList.clear();
                                if (distance <= closestDistance) {
                                    closestDistance = distance;
                                    JSONObject propositionObject = HWMUtility.createJsonObject(Arrays.asList("proposition", displayValue, "correct", true));
                                    if(point != null)
                                        propositionObject.put("point",point);
                                    closestPropositionList.add(propositionObject);
                                    valueMatched = true;
                                }
                            }

                            // Alternative spellings can also match. valueMatched stops the same
                            // answer being added twice at one distance, unless a strictly closer
                            // option clears the list: "V" at distance 3 is added, then an option
                            // at distance 1 clears it and re-adds the answer with closestDistance
                            // 1.
                            optionValues = answer.optJSONArray("OV");
                            if (optionValues != null) {
                                for (int j = 0; j < optionValues.length(); j++) {

                                    try {
                                        optionValue = optionValues.optString(j);
                                        if (optionValue != null) {
                                            double distance = HWMUtility.getLevenshteinDistance(entry, optionValue.trim().toLowerCase());
                                            if (distance < closestDistance) {
                                                closestPropositionList.clear();
                                                valueMatched = false;
                                            }
                                            if (distance <= closestDistance && !valueMatched) {
                                                closestDistance = distance;
                                                JSONObject propositionObject = HWMUtility.createJsonObject(Arrays.asList("proposition", displayValue, "correct", true));
                                                if(point != null)
                                                    propositionObject.put("point",point);
                                                closestPropositionList.add(propositionObject);
                                                // One matching option value is enough for this answer
                                                break;
                                            }
                                        }
                                    } catch (Exception exception) {
                                        // A bad option value is logged and skipped; the remaining
                                        // options are still checked.
                                        Log.d("FightList", exception.toString());
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // A bad answer entry is logged and skipped, so the other answers are still
                        // scored.
                        Log.d("FightList", exception.toString());
                    }
                }
            }
        } catch (Exception exception) {
            Log.d("FightList", exception.toString());
        }

        // No match (empty entry, null answers, or nothing within the threshold) yields a single
        // wrong proposition echoing the escaped entry.
        if (closestPropositionList.isEmpty()) {
            closestPropositionList.add(HWMUtility.createJsonObject(Arrays.asList("proposition",HWMUtility.escape(entry),"correct",false)));
        }

        return closestPropositionList;
    }

    /**
     * Returns null and retries on the next call while datas is missing.
     */
    public String getQuestionTitle() {
        if (title == null) {
            HWMDatas datas = this.getDatas();
            HWMFilter filter = this.getFilter();
            String lang = this.getLang();
            if(datas != null) {
                String result = datas.getLocalizedName(lang);
                String defaultName = datas.getDefaultName();
                String filterTitle = (filter != null ? filter.getLocalizedTitle(lang) : "");

                // "%@" takes the filter's title, else the data set's default name, else "". Name
                // "Best %@ films" with no filter and default name "French" gives "Best French
                // films". Without a placeholder the filter title is appended: "Top films" plus "of
                // the decade".
                if (result.contains("%@"))
                    result = result.replace("%@", (filter != null ? filterTitle : (defaultName != null ? defaultName : "")));
                else if (filter != null)
                    result += " " + filterTitle;

                // Runs of whitespace, including those left by an empty substitution, collapse to
                // one space before trimming and HWMUtility.capitalize.
                title = HWMUtility.capitalize(result.replaceAll("\\s+"," ").trim(),false);
            }
        }

        return title;
    }

    /**
     * Reads an integer counter from the data set when it has the key, otherwise from the manager's
     * string map for the data set's object id. Returns 0 when there is no data set or the key is
     * in neither place. A non-numeric map value throws NumberFormatException, which is not caught
     * here.
     */
    private int getDataAnalytics(String key) {
        int value = 0;

        HWMDatas datas = getDatas();

        if (datas != null) {
            if (datas.hasKey(key))
                value = (datas.getInt(key));
            else {
                ConcurrentMap<String, String> dataInfoMap = HWMDatasManager.getInstance().getDatasInfos(datas.getObjectId());

                if (dataInfoMap != null) {
                    String dataValue = dataInfoMap.get(key);
                    if (dataValue != null)
                        value = Integer.parseInt(dataValue);
                }
            }
        }

        return value;
    }

    public float getAverageNumberOfAnswers() {
        String key = null;
        String lang = this.getLang();

        // American and British English read the "_US" and "_UK" counters; any other or missing
        // language reads the unsuffixed ones.
        if (lang != null) {
            HWMLanguageIdentifier languageIdentifier = HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(lang);

            if (languageIdentifier == HWMLanguageIdentifier.HWMLanguageAmericanEnglish)
                key = "_US";
            else if (languageIdentifier == HWMLanguageIdentifier.HWMLanguageBritishEnglish)
                key = "_UK";
        }

        return getAverageNumberOfAnswers(key);
    }

    public float getAverageNumberOfAnswers(String key) {
        key = (key != null ? key : "");
        String nPlayedKey = "nPlayed" + key;
        String nAnsweredKey = "nAnswers" + key;
        int nPlayed = getDataAnalytics(nPlayedKey);
        int nAnswered = getDataAnalytics(nAnsweredKey);

        // Example: nPlayed_US 4 and nAnswers_US 10 give 2.5; an nPlayed of 0 returns 0 instead of
        // dividing by zero.
        if (nPlayed > 0)
            return (float) nAnswered / (float) nPlayed;

        return 0.0f;
    }

    public float getAverageNumberOfRightAnswers() {
        String key = null;
        String lang = this.getLang();

        if (lang != null) {
            HWMLanguageIdentifier languageIdentifier = HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(lang);

            if (languageIdentifier == HWMLanguageIdentifier.HWMLanguageAmericanEnglish)
                key = "_US";
            else if (languageIdentifier == HWMLanguageIdentifier.HWMLanguageBritishEnglish)
                key = "_UK";
        }

        return getAverageNumberOfRightAnswers(key);
    }

    public float getAverageNumberOfRightAnswers(String key) {
        key = (key != null ? key : "");
        String nAnsweredKey = "nAnswers" + key;
        String nRightAnswersKey = "nRightAnswers" + key;
        int nAnswered = getDataAnalytics(nAnsweredKey);
        int nRightAnswered = getDataAnalytics(nRightAnswersKey);

        // Example: 10 answers with 7 right give 0.7; no answers give 0.
        if (nAnswered > 0)
            return (float) nRightAnswered / (float) nAnswered;

        return 0.0f;
    }

    /**
     * Returns null when there is no data set or no answer array. Otherwise the answer objects in
     * the returned array are updated in place.
     */
    public JSONArray getAllAnswers() {
        JSONArray answers = null;

        HWMDatas datas = this.getDatas();
        if(datas == null)
            return answers;

        answers = datas.getAnswers();

        HWMFilter filter = this.getFilter();
        if (filter != null) {
            // The filter's result replaces the data set's full list, so the earlier
            // datas.getAnswers() value is discarded whenever a filter exists.
            answers = filter.getFilteredAnswers(datas);
        }

        if (answers == null)
            return answers;

        for (int i = 0; i < answers.length(); i++) {
            try {
                JSONObject answer = answers.optJSONObject(i);

                if (answer != null) {
                    // Null default, so answers without "V" are left untouched, including their
                    // "OV".
                    String value = answer.optString("V",null);
                    if (value != null) {
                        answer.putOpt("DV", value.trim());
                        answer.putOpt("V", HWMUtility.cleanString(value.toLowerCase()));

                        JSONArray optionValues = answer.optJSONArray("OV");
                        if (optionValues != null) {
                            JSONArray cleanedOptionValues = new JSONArray();

                            for (int j = 0; j < optionValues.length(); j++) {
                                String optionValue = optionValues.optString(j);

                                if (optionValue != null)
                                    cleanedOptionValues.put(HWMUtility.cleanString(optionValue.toLowerCase()));
                            }

                            // An option list that cleans to nothing keeps its original "OV"
                            // values.
                            if (cleanedOptionValues.length() > 0)
                                answer.putOpt("OV",cleanedOptionValues);
                        }
                    }
                }
            } catch (Exception exception) {
                Log.d("FightList", exception.toString());
            }
        }

        return answers;
    }

    /**
     * Returns null when "rightAnswers" is missing or empty, or when it fails to parse as a JSON
     * object; a parse failure is logged.
     */
    public JSONObject getBotRightAnswers() {
        if(this.has("rightAnswers")) {
            String rightAnswers = this.getRightAnswers();
            if(rightAnswers != null && !rightAnswers.isEmpty()) {
                try {
                    return new JSONObject(rightAnswers);
                } catch (Exception exception) {
                    Log.d("getBotRightAnswers", exception.toString());
                }
            }
        }
        return null;
    }

    /**
     * Same handling as getBotRightAnswers, applied to the "wrongAnswers" string.
     */
    public JSONObject getBotWrongAnswers() {
        if(this.has("wrongAnswers")) {
            String wrongAnswers = this.getWrongAnswers();
            if(wrongAnswers != null && !wrongAnswers.isEmpty()) {
                try {
                    return new JSONObject(wrongAnswers);
                } catch (Exception exception) {
                    Log.d("getBotWrongAnswers", exception.toString());
                }
            }
        }
        return null;
    }
}
