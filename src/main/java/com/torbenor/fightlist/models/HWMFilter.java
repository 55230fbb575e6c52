/*
 * Parse-backed filter that pairs an answer field key and a value with a match mode, and applies
 * them to a data set's answers. getFilteredAnswers reads the data set's JSON answers, looks up the
 * key in each answer object, and keeps the answers whose text matches the value under the mode
 * given by the stored filterType ordinal. getLocalizedTitle maps a language code to one title
 * field. HWMAnswerProposition uses getKey and getValue to tag propositions.
 */
package com.torbenor.fightlist.models;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.torbenor.fightlist.enums.HWMFilterType;
import com.torbenor.fightlist.enums.HWMLanguageIdentifier;
import com.torbenor.fightlist.managers.HWMLanguageManager;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

@ParseClassName("Filter")
public class HWMFilter extends ParseObject implements Serializable {
    public String getKey()
    {
        return this.getString("key");
    }

    public void setKey(String aKey)
    {
        this.put("key", aKey);
    }

    public String getValue()
    {
        return this.getString("value");
    }

    public void setValue(String aValue)
    {
        this.put("value", aValue);
    }

    public String getType()
    {
        return this.getString("type");
    }

    public void setType(String aType)
    {
        this.put("type", aType);
    }

    /**
     * There is no cross-language fallback: a language whose own title field is unset yields ""
     * even when another language's title exists. Portuguese and Russian have title keys here,
     * although HWMDatas has no name keys for them.
     */
    public String getLocalizedTitle(String aLang)
    {
        String title = null;
        HWMLanguageIdentifier languageIdentifier = HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(aLang);
        switch (languageIdentifier)
        {
            case HWMLanguageSpanish:
            case HWMLanguageEuropeanSpanish:
            case HWMLanguageAmericanSpanish:

                title = this.getString("title_es");

                break;

            case HWMLanguagePortuguese:
                title = this.getString("title_pt");
                break;

            case HWMLanguageEnglish:
            case HWMLanguageEnglishCanadian:
            case HWMLanguageAustralian:
            case HWMLanguageSingaporean:
            case HWMLanguageNewZealand:

                title = this.getString("title_en");

                break;

            case HWMLanguageBritishEnglish:
                title = this.getString("title_uk");

                break;

            case HWMLanguageAmericanEnglish:
                title = this.getString("title_us");

                break;

            case HWMLanguageRussian:
                title = this.getString("title_ru");
                break;

            case HWMLanguageFrench:
            case HWMLanguageBelgian:
            case HWMLanguageSwiss:
            case HWMLanguageFrenchCanadian:

                title = this.getString("title");

                break;

            case HWMLanguageDeutsch:
                title = this.getString("title_de");

                break;

            case HWMLanguageItalian:
                title = this.getString("title_it");

                break;

            case HWMLanguageSrpski:
                title = this.getString("title_sr");

                break;

            case HWMLanguageNorsk:
                title = this.getString("title_no");

                break;

            default:
                break;
        }

        return (title != null) ? title : "";
    }

    public HWMFilterType getFilterType() {
        // filterType holds the ordinal of HWMFilterType, so reordering that enum changes the
        // meaning of every saved filter. A missing or out-of-range value throws.
        return HWMFilterType.values()[(Integer)this.get("filterType")];
    }

    /**
     * Returns a new array, which is empty when aDatas is null, has no answers, or the filter type
     * cannot be read. The key and value must be set, because both are trimmed outside the try
     * block.
     */
    public JSONArray getFilteredAnswers(HWMDatas aDatas)
    {
        JSONArray filteredAnswers = new JSONArray();
        String key = this.getKey().trim();
        String filterValue = this.getValue().trim();

        if(aDatas != null)
        {
            JSONArray answers = aDatas.getAnswers();
            if (answers != null)
            {
                try
                {
                    // Resolved inside the try block, so a bad filterType is logged and yields an
                    // empty result instead of propagating.
                    HWMFilterType filterType = getFilterType();
                    for (int i = 0; i < answers.length(); ++i)
                    {
                        // A non-object element makes this cast throw, which ends the loop and
                        // keeps only the matches found so far.
                        JSONObject currentAnswer = (JSONObject) answers.get(i);
                        if(currentAnswer != null)
                        {
                            // optString returns "" for an absent key, so an answer without the
                            // field still matches an empty filter value under every mode.
                            String answerValue = currentAnswer.optString(key);

                            // Plain case-sensitive string tests. For example, with key "country",
                            // value "Fr" and StartingWith, {"country":"France"} is kept and
                            // {"country":"fr"} is not.
                            switch (filterType)
                            {
                                case HWMFilterTypeEqualsTo:
                                    if (answerValue.equals(filterValue))
                                        filteredAnswers.put(currentAnswer);
                                    break;
                                case HWMFilterTypeContaining:
                                    if (answerValue.contains(filterValue))
                                        filteredAnswers.put(currentAnswer);
                                    break;
                                case HWMFilterTypeEndingWith:
                                    if (answerValue.endsWith(filterValue))
                                        filteredAnswers.put(currentAnswer);
                                    break;
                                case HWMFilterTypeStartingWith:
                                   if (answerValue.startsWith(filterValue))
                                       filteredAnswers.put(currentAnswer);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.d("FightList", ex.toString());
                }
            }
        }

        return filteredAnswers;
    }
}
