/*
 * Keeps a persisted cache of per-object data summaries, keyed by object id and stored as Gson JSON
 * in user preferences under "DATAS_ALREADY_RETRIEVED". The map is loaded by init, or lazily
 * through initIfNeeded by the first public call, and each change writes the whole map back. add
 * turns each object with a non-null "json" value into a flat string map via createDatasInfos.
 * getDatasInfos reads one entry, and removeUnusedDatas drops ids that are no longer listed.
 */
package com.torbenor.fightlist.managers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbenor.fightlist.models.HWMDatas;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HWMDatasManager
{
    private static HWMDatasManager mInstance = null;
    /**
     * Maps an object id to its flattened info map; it is null until init runs.
     */
    private ConcurrentMap<String, ConcurrentMap<String, String>> datasAlreadyRetrieved;
    private Gson gson = new Gson();

    public static HWMDatasManager getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new HWMDatasManager();
        }

        return mInstance;
    }

    /**
     * Replaces the in-memory map with the stored one, or with an empty map when nothing is stored.
     */
    public void init()
    {
        Log.d("datasManager", "init");

        TypeToken<ConcurrentMap<String, ConcurrentMap<String, String>>> datasAlreadyRetrievedType = new TypeToken<ConcurrentMap<String, ConcurrentMap<String, String>>>(){};
        String datasAlreadyRetrievedString = HWMUserPreferences.getInstance().getString("DATAS_ALREADY_RETRIEVED");
        if (datasAlreadyRetrievedString != null)
        {
            datasAlreadyRetrieved = gson.fromJson(datasAlreadyRetrievedString, datasAlreadyRetrievedType.getType());
        }
        else
        {
            datasAlreadyRetrieved = new ConcurrentHashMap<>();
        }
    }

    private void initIfNeeded()
    {
        if (datasAlreadyRetrieved == null)
        {
            this.init();
        }
    }

    /**
     * Stores or replaces the entry for one object and saves the whole map immediately. Objects
     * lacking a "json" key or value are ignored, and then nothing is saved.
     */
    public void add(HWMDatas datas)
    {
        Log.d("datasManager", "add");

        this.initIfNeeded();

        if (datas != null)
        {
            if (datas.hasKey("json"))
            {
                String jsonString = datas.getJson();
                if (jsonString != null)
                {
                    ConcurrentMap<String, String> datasInfos = createDatasInfos(datas);
                    datasAlreadyRetrieved.put(datas.getObjectId(), datasInfos);
                    HWMUserPreferences.getInstance().saveString("DATAS_ALREADY_RETRIEVED", gson.toJson(datasAlreadyRetrieved));
                }
            }
        }
    }

    /**
     * Works like the single add but saves once after the loop, even when no entry changed; the
     * list itself must not be null.
     */
    public void add(List<HWMDatas> datas)
    {
        Log.d("datasManager", "add");

        this.initIfNeeded();

        for (HWMDatas data : datas)
        {
            if (data != null)
            {
                if (data.hasKey("json"))
                {
                    String jsonString = data.getJson();
                    if (jsonString != null)
                    {
                        ConcurrentMap<String, String> datasInfos = createDatasInfos(data);
                        datasAlreadyRetrieved.put(data.getObjectId(), datasInfos);
                    }
                }
            }
        }
        HWMUserPreferences.getInstance().saveString("DATAS_ALREADY_RETRIEVED", gson.toJson(datasAlreadyRetrieved));
    }

    /**
     * Flattens an object into strings. "json" is always present, and each name variant and
     * "datas_language" appear only when non-null. The nine count fields are always written as
     * their getInt value converted to text.
     */
    private ConcurrentMap<String, String> createDatasInfos(HWMDatas datas)
    {
        ConcurrentMap<String, String> datasInfos = new ConcurrentHashMap<>();
        datasInfos.put("json", datas.getJson());
        String name = datas.getString("name");
        if (name != null)
        {
            datasInfos.put("name", name);
        }
        String name_en = datas.getString("name_en");
        if (name_en != null)
        {
            datasInfos.put("name_en", name_en);
        }
        String name_us = datas.getString("name_us");
        if (name_us != null)
        {
            datasInfos.put("name_us", name_us);
        }
        String name_uk = datas.getString("name_uk");
        if (name_uk != null)
        {
            datasInfos.put("name_uk", name_uk);
        }
        String name_de = datas.getString("name_de");
        if (name_de != null)
        {
            datasInfos.put("name_de", name_de);
        }
        String name_es = datas.getString("name_es");
        if (name_es != null)
        {
            datasInfos.put("name_es", name_es);
        }
        String name_it = datas.getString("name_it");
        if (name_it != null)
        {
            datasInfos.put("name_it", name_it);
        }
        String name_sr = datas.getString("name_sr");
        if (name_sr != null)
        {
            datasInfos.put("name_sr", name_sr);
        }
        String name_no = datas.getString("name_no");
        if (name_no != null)
        {
            datasInfos.put("name_no", name_no);
        }
        String datas_language = datas.getString("datas_language");
        if (datas_language != null)
        {
            datasInfos.put("datas_language", datas_language);
        }
        datasInfos.put("nPlayed", String.valueOf(datas.getInt("nPlayed")));
        datasInfos.put("nPlayed_US", String.valueOf(datas.getInt("nPlayed_US")));
        datasInfos.put("nPlayed_UK", String.valueOf(datas.getInt("nPlayed_UK")));
        datasInfos.put("nAnswers", String.valueOf(datas.getInt("nAnswers")));
        datasInfos.put("nAnswers_US", String.valueOf(datas.getInt("nAnswers_US")));
        datasInfos.put("nAnswers_UK", String.valueOf(datas.getInt("nAnswers_UK")));
        datasInfos.put("nRightAnswers", String.valueOf(datas.getInt("nRightAnswers")));
        datasInfos.put("nRightAnswers_US", String.valueOf(datas.getInt("nRightAnswers_US")));
        datasInfos.put("nRightAnswers_UK", String.valueOf(datas.getInt("nRightAnswers_UK")));
        return datasInfos;
    }

    /**
     * Returns the stored entry, or null for an unknown id.
     */
    public ConcurrentMap<String, String> getDatasInfos(String objectId)
    {
        Log.d("datasManager", "getDatasInfos");

        this.initIfNeeded();

        return datasAlreadyRetrieved.get(objectId);
    }

    /**
     * Keeps only ids present in objectIds and saves only if something was removed; an empty list
     * clears the whole cache. Removing keys while walking the key set relies on the map being
     * concurrent.
     */
    public void removeUnusedDatas(List<String> objectIds)
    {
        Log.d("datasManager", "removeUnusedDatas");

        this.initIfNeeded();

        boolean updateDatas = false;
        for (String key : datasAlreadyRetrieved.keySet())
        {
            if (!objectIds.contains(key))
            {
                this.datasAlreadyRetrieved.remove(key);
                updateDatas = true;
            }
        }

        if (updateDatas)
        {
            HWMUserPreferences.getInstance().saveString("DATAS_ALREADY_RETRIEVED", gson.toJson(datasAlreadyRetrieved));
        }
    }
}
