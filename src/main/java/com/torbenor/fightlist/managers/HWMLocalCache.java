/*
 * Keeps in-memory state that is shared through the singleton: a map of player images keyed by user
 * id, plus the last saved match, user and list of added users. init fills the image map from the
 * images held by HWMGreenDaoManager, and later saveImage calls add or replace entries. Nothing
 * here writes back to storage.
 */
package com.torbenor.fightlist.managers;

import android.util.Log;

import com.torbenor.fightlist.greendao.PlayerImage;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HWMLocalCache {

    private static HWMLocalCache instance = null;
    /**
     * Maps a user id, or a key without a colon as given, to a map holding the "image" bytes and,
     * when the key carried one, a "parseFileId".
     */
    private Map<String, Map<String, Object>> imagesCache;

    private HWMMatch localMatch;
    private HWMUser localUser;
    private List<HWMUser> addedUsers = new ArrayList<>();


    public static HWMLocalCache getInstance() {
        if(instance == null) {
            instance = new HWMLocalCache();
        }
        return instance;
    }
    public HWMLocalCache() {
        imagesCache = new HashMap<>();
    }

    public void init() {
        initImages();
    }

    /**
     * Images whose data is null are skipped. Each stored user id goes to saveImage as the key, so
     * a colon in it is parsed there.
     */
    private void initImages() {
        HWMGreenDaoManager greenDaoManager = HWMGreenDaoManager.getInstance();
        List<PlayerImage> playerImages = greenDaoManager.getPlayerImages();
        if (playerImages != null) {
            for(PlayerImage image: playerImages) {
                byte[] imageData = image.getImageData();
                if (imageData != null) {
                    saveImage(image.getUserId(), imageData);
                }
            }
        }
    }

    /**
     * A key "abc:f1" is stored under "abc" with parseFileId "f1", and a key without a colon is
     * stored as-is. Parts after the second are ignored, and an existing entry for the same user is
     * replaced.
     */
    public void saveImage(String key, byte[] imageData) {
        Log.d("HWMImage", "Saving:" + key);
        Map<String, Object> info = new HashMap<>();
        info.put("image", imageData);

        String[] keyParts = key.split(":");
        if (keyParts.length == 1) {
            imagesCache.put(key, info);
        }
        else if (keyParts.length > 1) {
            String userId = keyParts[0];
            String parseFileId = keyParts[1];
            info.put("parseFileId", parseFileId);
            imagesCache.put(userId, info);
        }
    }

    /**
     * Returns the stored map itself, so changes to it alter the cache. Returns null when nothing
     * was saved under the key.
     */
    public Map<String, Object> retrieveImage(String key) {
        Log.d("HWMImage", "Retrieving:" + key);
        if(imagesCache.containsKey(key)) {
            return imagesCache.get(key);
        }
        else
            return null;
    }

    public HWMMatch retrieveMatch() { return localMatch; }
    public void saveMatch(HWMMatch match) {
        localMatch = match;
    }

    public void saveUser(HWMUser user) { localUser = user; }
    public HWMUser retrieveUser() { return localUser; }

    /**
     * Stores the list reference without copying it.
     */
    public void saveAddedUsers(List<HWMUser> users) { addedUsers = users; }
    public List<HWMUser> retrieveAddedUsers() { return addedUsers; }

}
