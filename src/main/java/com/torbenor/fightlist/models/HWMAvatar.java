/*
 * Avatar with an id and an unlock flag. It counts as unlocked if either the constructor flag is
 * set or a boolean stored in user preferences under the id, as a string key, is true.
 */
package com.torbenor.fightlist.models;

import com.torbenor.fightlist.managers.HWMUserPreferences;

public class HWMAvatar
{
    private Integer     id;
    private boolean     isUnlocked;
    
    public HWMAvatar(int id, boolean isUnlocked)
    {
        this.id = id;
        this.isUnlocked = isUnlocked;
    }
    
    public Integer getId()
    {
        return id;
    }
    
    public boolean isUnlocked()
    {
        return isUnlocked || HWMUserPreferences.getInstance().getBoolean(String.valueOf(id));
    }
    
    /**
     * Writes the preference only when neither source already reports the avatar as unlocked, so
     * repeated calls change nothing after the first.
     */
    public void unlock()
    {
        if(!isUnlocked())
        {
            isUnlocked = true;
            HWMUserPreferences.getInstance().saveBoolean(String.valueOf(id), true);
        }
    }
}
