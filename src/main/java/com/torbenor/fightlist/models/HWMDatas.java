/*
 * Parse-backed data set whose localized display name and JSON answer list are resolved by falling
 * back across several sources. A language code is mapped to one name key. That key is read from
 * this object first, then from HWMDatasManager's cached map for this objectId, then by retrying in
 * the data set's own declared language, and finally from the plain "name" field. A thread-local
 * flag limits that retry to one level. getAnswers uses the same own-field-then-cache order for the
 * "json" string and parses it into a JSONArray.
 */
package com.torbenor.fightlist.models;

import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.torbenor.fightlist.enums.HWMLanguageIdentifier;
import com.torbenor.fightlist.managers.HWMDatasManager;
import com.torbenor.fightlist.managers.HWMLanguageManager;

import java.io.Serializable;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;

@ParseClassName("Datas")
public class HWMDatas extends ParseObject implements Serializable {
    /**
     * Name field keys; the unsuffixed NAME is read for the French variants and is also the last
     * fallback in getLocalizedDatasName.
     */
    public static final String NAME = "name";
    public static final String NAME_EN = "name_en";
    public static final String NAME_US = "name_us";
    public static final String NAME_UK = "name_uk";
    public static final String NAME_DE = "name_de";
    public static final String NAME_IT = "name_it";
    public static final String NAME_ES = "name_es";
    public static final String NAME_SR = "name_sr";
    public static final String NAME_NO = "name_no";

    public static final String N_PLAYED = "nPlayed";
    public static final String N_PLAYED_US = "nPlayed_US";
    public static final String N_PLAYED_UK = "nPlayed_UK";

    public static final String N_ANSWERS = "nAnswers";
    public static final String N_ANSWERS_US = "nAnswers_US";
    public static final String N_ANSWERS_UK = "nAnswers_UK";

    public static final String N_RIGHT_ANSWERS = "nRightAnswers";
    public static final String N_RIGHT_ANSWERS_US = "nRightAnswers_US";
    public static final String N_RIGHT_ANSWERS_UK = "nRightAnswers_UK";

    /**
     * Field holding the data set's own language code, which getLocalizedDatasName uses to retry
     * the lookup.
     */
    public static final String DATAS_LANGUAGE = "datas_language";

    /**
     * Per-thread guard set while getLocalizedDatasName re-enters getLocalizedName. The nested call
     * sees it non-null and skips a second retry, which stops endless recursion. remove() in the
     * finally block clears it even if the lookup throws.
     */
    private static final ThreadLocal<Boolean> RESOLVING_DATAS_NAME = new ThreadLocal<Boolean>();

    public String getJson() {
        return this.hasKey("json") ? this.getString("json") : null;
    }

    public void setJson(String aJson) {
        this.put("json", aJson);
    }

    public String getDefaultName() {
        return this.hasKey("defaultName") ? this.getString("defaultName") : null;
    }

    public int getTime() {
        return this.getInt("time");
    }

    public void setTime(int time) {
        this.put("time", time);
    }

    /**
     * Maps aLang to an identifier and reads exactly one name key for it. A British English code
     * reads only name_uk and never falls back to name_en. A null aLang uses the English chain
     * instead. An unmapped identifier or a missing name gives "" rather than null.
     */
    public String getLocalizedName(String aLang) {
        String name = null;
        
        if(aLang == null) {
            return getDefaultEnglishName();
        }
        
        HWMLanguageIdentifier languageIdentifier = HWMLanguageManager.getInstance().getLanguageIdentifierOfLang(aLang);
        switch (languageIdentifier) {
        case HWMLanguageSpanish:
        case HWMLanguageEuropeanSpanish:
        case HWMLanguageAmericanSpanish:

            name = getLocalizedNameWithKey(NAME_ES);
            
            break;

        case HWMLanguageEnglish:
        case HWMLanguageEnglishCanadian:
        case HWMLanguageAustralian:
        case HWMLanguageSingaporean:
        case HWMLanguageNewZealand:

            name = getLocalizedNameWithKey(NAME_EN);
            
            break;

        case HWMLanguageBritishEnglish:
            name = getLocalizedNameWithKey(NAME_UK);
            
            break;

        case HWMLanguageAmericanEnglish:
            name = getLocalizedNameWithKey(NAME_US);
            
            break;

        case HWMLanguageFrench:
        case HWMLanguageBelgian:
        case HWMLanguageSwiss:
        case HWMLanguageFrenchCanadian:

            name = getLocalizedNameWithKey(NAME);
           
            break;

        case HWMLanguageDeutsch:
            name = getLocalizedNameWithKey(NAME_DE);
           
            break;

        case HWMLanguageItalian:
            name = getLocalizedNameWithKey(NAME_IT);
            
            break;

        case HWMLanguageSrpski:
            name = getLocalizedNameWithKey(NAME_SR);
            
            break;

        case HWMLanguageNorsk:
            name = getLocalizedNameWithKey(NAME_NO);
            
            break;
            
        default:
            break;
        }

        return (name != null) ? name : "";
    }

    /**
     * Receives the name key that missed and compares it with datas_language. When they differ and
     * no retry is running on this thread, the whole lookup runs again for datas_language. If that
     * yields null or "", the "name" field is used, and null comes back only if that field is
     * absent too.
     */
    private String getLocalizedDatasName(String currentLang) {

        String name = null;
        String datasLanguage = null;

        if (this.hasKey(DATAS_LANGUAGE)) {
            datasLanguage = this.getString(DATAS_LANGUAGE);
            if (datasLanguage != null && !datasLanguage.equals(currentLang) && RESOLVING_DATAS_NAME.get() == null) {
                // Set before recursing, so a miss inside the nested lookup goes straight to the
                // "name" field instead of retrying again.
                RESOLVING_DATAS_NAME.set(Boolean.TRUE);
                try {
                    name = this.getLocalizedName(datasLanguage);
                } finally {
                    RESOLVING_DATAS_NAME.remove();
                }
            }
        }

        if ((name == null || name.isEmpty()) && this.hasKey(NAME))
            name = this.getString(NAME);

        return name;
    }

    /**
     * Source order is a field on this object, then the manager's cached map for this objectId,
     * then the datas-language retry. A cached map that lacks the key returns null at once, so the
     * retry runs only when the manager has no entry for this object.
     */
    private String getLocalizedNameWithKey(String aKey)
    {
        if(hasKey(aKey))
        {
            return getString(aKey);
        }

        ConcurrentMap<String, String> datas = HWMDatasManager.getInstance().getDatasInfos(getObjectId());
        if(datas != null)
        {
            return datas.get(aKey);
        }

        return getLocalizedDatasName(aKey);
    }
    
    /**
     * Tries name_en, then name_us, then name_uk, and returns the first result that is non-null,
     * even if it is empty. It returns "" only when all three are null.
     */
    private String getDefaultEnglishName()
    {
        String englishName = null;
        englishName = getLocalizedNameWithKey(NAME_EN);
        if (englishName != null) {
            return englishName;
        }
        else
        {
            englishName = getLocalizedNameWithKey(NAME_US);
        }
        if (englishName != null) {
            return englishName;
        }
        else
        {
            englishName = getLocalizedNameWithKey(NAME_UK);
        }
        if (englishName != null) {
            return englishName;
        }
        return "";
    }
    
    /**
     * Same own-field-then-cache order as getLocalizedNameWithKey, without the language retry; null
     * when neither source has "json".
     */
    private String getJsonAnswers()
    {
        if(hasKey("json"))
        {
            return getJson();
        }

        ConcurrentMap<String, String> datas = HWMDatasManager.getInstance().getDatasInfos(getObjectId());
        if(datas != null)
        {
            return datas.get("json");
        }
        
        return null;
    }

    /**
     * Missing text gives null. Malformed JSON is logged under the "getAnswers" tag and also gives
     * null, so callers must check for null.
     */
    public JSONArray getAnswers() {
        try
        {
            String jsonAnswers = getJsonAnswers();
            return (jsonAnswers != null) ? new JSONArray(jsonAnswers) : null;
        }
        catch (Exception e) {
            Log.d("getAnswers", e.toString());
            return null;
        }
    }

    /**
     * Every presence check in this class goes through this wrapper over ParseObject.has.
     */
    public boolean hasKey(String aKey)
    {
        return has(aKey);
    }
}
