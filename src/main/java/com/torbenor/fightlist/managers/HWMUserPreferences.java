/*
 * Wraps one private SharedPreferences file, "MyPreferences", behind a process-wide singleton and
 * by default scopes keys to the logged-in user. Most save and get methods pass the key through
 * getKeyForCurrentUser, so two users on one device read and write separate values; only the String
 * and long overloads take a flag to use the key as given. init must run once with a Context before
 * any other call, because sharedPreferences is only assigned there.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbenor.fightlist.models.HWMUser;

public class HWMUserPreferences
{
    private static HWMUserPreferences instance;
    private SharedPreferences sharedPreferences;

    /**
     * Lazily creates the single instance without synchronization; the returned object has no
     * storage until init is called on it.
     */
    public static HWMUserPreferences getInstance()
    {
        if (instance == null)
        {
            instance = new HWMUserPreferences();
        }
        return instance;
    }

    public void init(Context context)
    {
        this.sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value)
    {
        saveString(key, value, true);
    }

    /**
     * apply updates the in-memory values at once and writes to disk asynchronously, so a read
     * straight after already sees the new value.
     */
    public void saveString(String key, String value, boolean isUserSpecific)
    {
        SharedPreferences.Editor editor;

        editor = this.sharedPreferences.edit();
        if (isUserSpecific)
        {
            key = getKeyForCurrentUser(key);
        }
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Unlike the String overload, this one always scopes the key to the current user; a shared key
     * needs the three-argument form.
     */
    public void saveLong(String key, long value)
    {
        SharedPreferences.Editor editor;

        editor = this.sharedPreferences.edit();
        key = getKeyForCurrentUser(key);
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveLong(String key, long value, boolean isUserSpecific)
    {
        SharedPreferences.Editor editor;

        editor = this.sharedPreferences.edit();
        if (isUserSpecific)
        {
            key = getKeyForCurrentUser(key);
        }
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveInt(String key, int value)
    {
        SharedPreferences.Editor editor;

        editor = this.sharedPreferences.edit();
        key = getKeyForCurrentUser(key);
        editor.putInt(key, value);
        editor.apply();
    }

    public void saveBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor;

        editor = this.sharedPreferences.edit();
        key = getKeyForCurrentUser(key);
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getString(String key)
    {
        return getString(key, true);
    }

    public String getString(String key, boolean isUserSpecific)
    {
        if (isUserSpecific)
        {
            key = getKeyForCurrentUser(key);
        }
        // Returns null when the key was never saved.
        return this.sharedPreferences.getString(key, null);
    }

    public long getLong(String key)
    {
        key = getKeyForCurrentUser(key);
        // -1 is the "not set" marker for longs, so a stored -1 cannot be told apart from a missing
        // entry.
        return this.sharedPreferences.getLong(key, -1L);
    }

    public long getLong(String key, boolean isUserSpecific)
    {

        if (isUserSpecific)
        {
            key = getKeyForCurrentUser(key);
        }
        return this.sharedPreferences.getLong(key, -1L);
    }

    public int getInt(String key, int default_value)
    {
        return this.sharedPreferences.getInt(getKeyForCurrentUser(key), default_value);
    }

    public boolean getBoolean(String key)
    {
        return this.sharedPreferences.getBoolean(getKeyForCurrentUser(key), false);
    }

    public boolean getBoolean(String key, Boolean default_value)
    {
        return this.sharedPreferences.getBoolean(getKeyForCurrentUser(key), default_value);
    }

    public void remove(String key)
    {
        SharedPreferences.Editor editor;

        editor = this.sharedPreferences.edit();
        editor.remove(getKeyForCurrentUser(key));
        editor.apply();
    }

    /**
     * Builds the stored key as key plus the user's object id, e.g. "shouldPlaySound" for user
     * "abc123" becomes "shouldPlaySoundabc123"; with no logged-in user the plain key is used, so
     * values saved while logged out are not seen once a user logs in.
     */
    private String getKeyForCurrentUser(String key)
    {
        HWMUser parseUser;
        String parseUserStr;

        parseUser = HWMUser.getParseCurrentUser();
        if (parseUser != null)
        {
            parseUserStr = parseUser.getUserObjectId();
        }
        else
        {
            parseUserStr = "";
        }
        return key + parseUserStr;
    }

}
