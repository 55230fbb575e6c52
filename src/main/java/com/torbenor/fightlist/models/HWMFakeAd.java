/*
 * Parse-backed description of an in-house ad, read through getters that check whether a key is
 * present before reading it. Type, media, media name, availability and language fall back to null
 * when absent. Link, color, size, app, Android id and promo fields fall back to an empty string,
 * and ponderation falls back to 0. The four type predicates each compare the stored type with one
 * fixed string.
 */
package com.torbenor.fightlist.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.Serializable;

@ParseClassName("FakeAd")
public class HWMFakeAd extends ParseObject implements Serializable {
    public String getType()
    {
        return has("type") ? getString("type") : null;
    }

    public void setType(String aType)
    {
        this.put("type", aType);
    }
    
    public ParseFile getMedia()
    {
        return has("media") ? getParseFile("media") : null;
    }
    
    public void setMedia(ParseFile aMedia)
    {
        this.put("media", aMedia);
    }
    
    public String getMediaName()
    {
        return has("mediaName") ? getString("mediaName") : null;
    }
    
    public void setMediaName(String aMediaName)
    {
        this.put("mediaName", aMediaName);
    }

    /**
     * Availability is stored and returned as a string, not a boolean, so callers compare text.
     */
    public String getIsAvailable()
    {
        return has("isAvailable") ? getString("isAvailable") : null;
    }
    
    public void setIsAvailable(String anIsAvailable)
    {
        this.put("isAvailable", anIsAvailable);
    }

    public String getLanguage()
    {
        return has("language") ? getString("language") : null;
    }
    
    public void setLanguage(String aLanguage)
    {
        this.put("language", aLanguage);
    }

    public String getLink()
    {
        return has("link") ? getString("link") : "";
    }
    
    public void setLink(String aLink)
    {
        this.put("link", aLink);
    }

    public String getColor()
    {
        return has("color") ? getString("color") : "";
    }
    
    public void setColor(String aColor)
    {
        this.put("color", aColor);
    }

    /**
     * Also a string flag, but it defaults to "" rather than null, so a missing value needs no null
     * check.
     */
    public String getIsSmall()
    {
        return has("isSmall") ? getString("isSmall") : "";
    }
    
    public void setIsSmall(String anIsSmall)
    {
        this.put("isSmall", anIsSmall);
    }

    public String getAppId()
    {
        return has("appId") ? getString("appId") : "";
    }
    
    public void setAppId(String anAppId)
    {
        this.put("appId", anAppId);
    }

    public String getAppName()
    {
        return has("appName") ? getString("appName") : "";
    }
    
    public void setAppName(String anAppName)
    {
        this.put("appName", anAppName);
    }

    public String getAndroidId()
    {
        return has("androidId") ? getString("androidId") : "";
    }
    
    public void setAndroidId(String anAndroidId)
    {
        this.put("androidId", anAndroidId);
    }

    /**
     * Checks with has before getInt, so an ad without the field reads as weight 0.
     */
    public int getPonderation()
    {
        return has("ponderation") ? getInt("ponderation") : 0;
    }
    
    public void setPonderation(int aPonderation)
    {
        this.put("ponderation", aPonderation);
    }

    public String getPromoId()
    {
        return has("promoId") ? getString("promoId") : "";
    }
    
    public void setPromoId(String aPromoId)
    {
        this.put("promoId", aPromoId);
    }

    /**
     * Goes through getType, so a missing type makes this and the other three predicates return
     * false instead of throwing.
     */
    public boolean isBanner()
    {
        String type = getType();
        return type != null && type.equals("banner");
    }
    
    public boolean isInterstitial()
    {
        String type = getType();
        return type != null && type.equals("interstitial");
    }
    
    public boolean isVideo()
    {
        String type = getType();
        return type != null && type.equals("video");
    }
    
    public boolean isCrossPromo()
    {
        String type = getType();
        return type != null && type.equals("crossPromo");
    }
}
