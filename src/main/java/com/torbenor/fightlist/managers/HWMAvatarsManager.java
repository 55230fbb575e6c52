/*
 * Holds the built-in avatar catalogue and a persistent mapping from user names to avatar drawable
 * IDs. The catalogue is built once, when the singleton is created. The mapping is loaded lazily
 * from HWMUserPreferences as JSON the first time getAvatar or setAvatar needs it. getAvatar
 * returns the stored avatar, or draws a random one and saves it through setAvatar, so a given name
 * keeps the same avatar across launches. setAvatar rewrites the whole JSON dictionary on every
 * change.
 */
package com.torbenor.fightlist.managers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.models.HWMAvatar;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HWMAvatarsManager {

    private static HWMAvatarsManager instance = null;
    /**
     * Built once in initAvatars and handed out as-is by getAvatars, so any change a caller makes
     * affects every later random pick.
     */
    private List<HWMAvatar> avatars;
    private Gson gson = new Gson();
    /**
     * Null until first needed; keys are user names and values are drawable resource IDs.
     */
    private Map<String, Integer> usersAvatars;

    public static HWMAvatarsManager getInstance(){
        if(instance == null){
            instance = new HWMAvatarsManager();
            instance.initAvatars();
        }
        return instance;
    }

    private void initAvatars(){
        // The list holds 60 entries in three series: 21 icavatara, 19 icavatarg and 20 icavatarm
        // drawables. In each series the first four are built with true and the rest with false.
        avatars = new ArrayList<>();
        avatars.add(new HWMAvatar(R.drawable.icavatara1,true));
        avatars.add(new HWMAvatar(R.drawable.icavatara2,true));
        avatars.add(new HWMAvatar(R.drawable.icavatara3,true));
        avatars.add(new HWMAvatar(R.drawable.icavatara4,true));
        avatars.add(new HWMAvatar(R.drawable.icavatara5,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara6,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara7,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara8,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara9,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara10,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara11,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara12,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara13,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara14,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara15,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara16,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara17,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara18,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara19,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara20,false));
        avatars.add(new HWMAvatar(R.drawable.icavatara21,false));


        avatars.add(new HWMAvatar(R.drawable.icavatarg1,true));
        avatars.add(new HWMAvatar(R.drawable.icavatarg2,true));
        avatars.add(new HWMAvatar(R.drawable.icavatarg3,true));
        avatars.add(new HWMAvatar(R.drawable.icavatarg4,true));
        avatars.add(new HWMAvatar(R.drawable.icavatarg5,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg6,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg7,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg8,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg9,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg10,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg11,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg12,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg13,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg14,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg15,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg16,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg17,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg18,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarg19,false));

        avatars.add(new HWMAvatar(R.drawable.icavatarm1,true));
        avatars.add(new HWMAvatar(R.drawable.icavatarm2,true));
        avatars.add(new HWMAvatar(R.drawable.icavatarm3,true));
        avatars.add(new HWMAvatar(R.drawable.icavatarm4,true));
        avatars.add(new HWMAvatar(R.drawable.icavatarm5,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm6,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm7,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm8,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm9,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm10,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm11,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm12,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm13,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm14,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm15,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm16,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm17,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm18,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm19,false));
        avatars.add(new HWMAvatar(R.drawable.icavatarm20,false));

    }

    public List<HWMAvatar> getAvatars(){
        return avatars;
    }

    private void initUsersAvatarsIfNeeded(){
        if(usersAvatars == null){
            // The anonymous TypeToken subclass keeps the generic Map<String, Integer> type, which
            // Gson needs to rebuild the map with Integer values.
            TypeToken<Map<String, Integer>> typeToken = new TypeToken<Map<String, Integer>>() {};

            String usersAvatarsJson = HWMUserPreferences.getInstance().getString("USERS_AVATARS_DICTIONARY");

            // When no JSON is saved, the map starts empty, and it is only persisted once setAvatar
            // runs.
            if(usersAvatarsJson != null){
                usersAvatars = gson.fromJson(usersAvatarsJson, typeToken.getType());
            }else{
                usersAvatars = new HashMap<>();
            }
        }
    }

    private Integer getRandomAvatarId(){
        final double randomValue = HWMUtility.randomDoubleBetween(0d,1d);
        final Integer defaultId = R.drawable.icuser;
        // Half the time the generic user icon is chosen: a draw below 0.5 picks it. Otherwise an
        // entry is taken from the whole catalogue, whatever its true/false flag.
        if(randomValue < 0.5)
                return defaultId;

        if(avatars != null){
            // The index range 0 to size - 1 spans every catalogue entry.
            HWMAvatar avatar = avatars.get(HWMUtility.randomIntBetween(0,avatars.size() -1));
            if(avatar != null){
                return avatar.getId();
            }
        }

        return defaultId;
    }

    public Integer getAvatar(final String userName){
        this.initUsersAvatarsIfNeeded();

        // This uses containsKey rather than a null check, so a name stored with a null value
        // returns null instead of getting a new avatar.
        if(usersAvatars.containsKey(userName)){
            return usersAvatars.get(userName);
        }else{
            // The random choice is saved at once, so later calls for the same name return it.
            Integer newAvatar = getRandomAvatarId();
            this.setAvatar(newAvatar, userName);
            return newAvatar;
        }
    }

    public void setAvatar(final Integer avatarId, final String userName){
        this.initUsersAvatarsIfNeeded();
        // Any existing entry for the name is overwritten. The full map is then serialized and
        // saved under the same key that loading reads.
        usersAvatars.put(userName, avatarId);
        HWMUserPreferences.getInstance().saveString("USERS_AVATARS_DICTIONARY", gson.toJson(usersAvatars));
    }

}
