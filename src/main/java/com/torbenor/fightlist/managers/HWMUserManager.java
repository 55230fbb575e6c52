/*
 * Keeps per-user state for the app in one lazily created singleton. Currency balances and purchase
 * or bonus flags live as fields on the current Parse user, while device, consent and location
 * flags and timestamps go through HWMUserPreferences. In-memory lists hold cached users, friends,
 * recent opponents and queued analytics events; friends and current opponents are also mirrored as
 * JSON strings in preferences so they survive restarts. Logout unlinks the installation, unpins
 * local data and logs out, each step chained inside the previous callback, before the automatic
 * guest login runs. Analytics events are sent only with consent and otherwise queued until
 * sendGameAnalyticsEventRequests retries them.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.DeleteCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.torbenor.fightlist.interfaces.HWMILogin;
import com.torbenor.fightlist.models.HWMLanguage;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMUtility;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMUserManager {
    /**
     * Public flag keys on the user that mark the one-time currency conversions in x10Currency as
     * applied.
     */
    public static final String X10_COINS = "x10Coins";
    public static final String D10_GEMS = "d10Gems";

    /**
     * Keys of fields kept on the Parse user (balances and one-time flags) or in HWMUserPreferences
     * (device, consent, location, counters and timestamps).
     */
    private static final String FIGHT_COINS = "fightCoins";
    private static final String FIGHT_GEMS = "fightGems";
    private static final String HAS_BOUGHT_SPECIAL_OFFER = "hasBoughtSpecialOffer";
    private static final String HAS_BOUGHT_SPECIAL_OFFER2 = "hasBoughtSpecialOffer2";
    private static final String HAS_BOUGHT_SPECIAL_OFFER3 = "hasBoughtSpecialOffer3";
    private static final String GOT_FACEBOOK_FOLLOW_BONUS = "gotFacebookFollowBonus";
    private static final String GOT_TWITTER_FOLLOW_BONUS = "gotTwitterFollowBonus";
    private static final String DEVICE_HAS_CUT_OUT = "deviceHasCutOut";
    private static final String HAS_SEEN_GRPD_POPUP = "hasSeenGrpdPopup";
    private static final String USER_HAS_ACCEPTED_ADS_CONSENT = "userHasAcceptedAdsConsent";
    private static final String USER_HAS_ACCEPTED_ANALYTICS_CONSENT = "userHasAcceptedAnalyticsConsent";
    private static final String IS_USER_LOCALIZED_IN_EUROPE = "isUserLocalizedInEurope";
    private static final String IS_USER_LOCALIZED_IN_FRANCE = "isUserLocalizedInFrance";
    /**
     * Sentinel returned by getIndexOfCurrentOpponent when no stored entry matches the match id.
     */
    private static final int NOT_FOUND = -1;
    private static final String NUMBER_OF_TIME_CROSS_PROMO_BANNER_WAS_SHOWN_FOR_GAME = "numberOfTimeCrossPromoBannerWasShownForGame";
    private static final String SET_DONE_LAST_DATE = "setDoneLastDate";
    private static final String CURRENT_USER_CREATION_DATE = "currentUserCreationDate";
    private static final String CROSS_PROMO_BANNER_LAST_SHOWN_DATE = "crossPromoBannerLastShownDate";
    private static final String IS_PREMIUM = "isPremium";

    /**
     * Created lazily by getInstance on first use and shared by every caller afterwards.
     */
    private static HWMUserManager Instance = null;
    /**
     * Set to true at the start of logoutAndLoginUserAutomatically; while true, further calls to it
     * return at once. Nothing in this class sets it back to false.
     */
    public Boolean isCurrentlyLogin = false;

    /**
     * Cache of users seen so far; addUser deduplicates by equals, while getUser and containsUserId
     * search by object id.
     */
    private final List<HWMUser> users = new ArrayList<>();
    /**
     * In-memory friend ids, rewritten to the USER_FRIENDS preference as a Gson JSON array on every
     * change.
     */
    private final List<String> friends = new ArrayList<>();
    /**
     * Opponent ids ordered most recent first and capped at ten by updateLatestOpponentsForMatchs;
     * held only in memory.
     */
    private final List<String> latestOpponents = new ArrayList<>();
    /**
     * Analytics event names waiting for consent, each name present at most once.
     */
    private final List<String> eventRequests = new ArrayList<>();
    private final Gson gson = new Gson();

    public static HWMUserManager getInstance() {
        if (Instance == null) {
            Instance = new HWMUserManager();
        }

        return Instance;
    }

    /**
     * Runs the one-time currency conversion, then resets the installation language if the user's
     * one is missing or unsupported; both steps do nothing without a current user.
     */
    public void initUser() {
        x10Currency();
        checkUserLanguage();
    }

    public boolean useNewHomeDesign() {
        return false;
    }

    public boolean isPremium() {
        HWMUser user = HWMUser.getParseCurrentUser();
        // A missing field counts as not premium, as does a missing user.
        return (user != null && user.has(IS_PREMIUM) && user.getBoolean(IS_PREMIUM));
    }

    /**
     * Only ever sets the flag to true; saveImmediately chooses a server save over a local pin.
     */
    public void setIsPremium(boolean saveImmediately) {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.put(IS_PREMIUM, true);

            if (saveImmediately) {
                user.saveUserInBackground();
            } else {
                user.pinInBackground();
            }
        }
    }

    public boolean hasCutOut(Context context) {
        return HWMUserPreferences.getInstance().getBoolean(DEVICE_HAS_CUT_OUT);
    }

    public void setupDeviceHasCutOut(Context context, boolean hasCutOut) {
        // if there is no cut out don't save anything
        if (!hasCutOut) {
            return;
        }

        // Because false is never written, a stored cut-out flag stays true once set.
        HWMUserPreferences.getInstance().saveBoolean(DEVICE_HAS_CUT_OUT, hasCutOut);
    }

    public boolean gotFacebookFollowBonus() {
        HWMUser user = HWMUser.getParseCurrentUser();
        return (user != null && user.has(GOT_FACEBOOK_FOLLOW_BONUS) && user.getBoolean(GOT_FACEBOOK_FOLLOW_BONUS));
    }

    public void setGotFacebookFollowBonus() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.put(GOT_FACEBOOK_FOLLOW_BONUS, true);
            user.pinInBackground();
        }
    }

    public boolean gotTwitterFollowBonus() {
        HWMUser user = HWMUser.getParseCurrentUser();
        return (user != null && user.has(GOT_TWITTER_FOLLOW_BONUS) && user.getBoolean(GOT_TWITTER_FOLLOW_BONUS));
    }

    public void setGotTwitterFollowBonus() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.put(GOT_TWITTER_FOLLOW_BONUS, true);
            user.pinInBackground();
        }
    }

    /**
     * Numbers other than 2 and 3, such as 0 or 1, all map to the first offer key.
     */
    public boolean hasBoughtSpecialOffer(int number) {
        String key;

        if (number == 2) {
            key = HAS_BOUGHT_SPECIAL_OFFER2;
        } else if (number == 3) {
            key = HAS_BOUGHT_SPECIAL_OFFER3;
        } else {
            key = HAS_BOUGHT_SPECIAL_OFFER;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        return (user != null && user.has(key) && user.getBoolean(key));
    }

    public void setHasBoughtSpecialOffer(int number) {
        String key;

        // Same mapping as hasBoughtSpecialOffer, tested in the other order; unlike the follow
        // bonuses, which are only pinned, purchases are saved to the server at once.
        if (number == 3) {
            key = HAS_BOUGHT_SPECIAL_OFFER3;
        } else if (number == 2) {
            key = HAS_BOUGHT_SPECIAL_OFFER2;
        } else {
            key = HAS_BOUGHT_SPECIAL_OFFER;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.put(key, true);
            user.saveUserInBackground();
        }
    }

    public int getCurrentUserFightCoins() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            // Coins are stored as a double; the value is rounded to the nearest whole and floored
            // at zero, e.g. 12.5 gives 13 and -3.2 gives 0.
            double coins = user.getDouble(FIGHT_COINS);
            long rounded = Math.round(coins);
            rounded = Math.max(rounded, 0);
            return (int) rounded;
        }
        return 0;
    }

    public void addCurrentUserFightCoins(double coins, boolean saveImmediately, boolean saveInParse) {
        // Zero and negative amounts are ignored, so reducing the balance has to go through
        // removeCurrentUserFightCoins.
        if (coins <= 0) {
            return;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.increment(FIGHT_COINS, coins);

            // saveImmediately wins over saveInParse; with both false the change stays only on the
            // in-memory user object.
            if (saveImmediately) {
                user.saveUserInBackground();
            } else if (saveInParse) {
                user.pinInBackground();
            }
        }
    }

    public void removeCurrentUserFightCoins(double coins, boolean saveImmediately, boolean saveInParse) {
        if (coins <= 0) {
            return;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            double userCoins = user.getDouble(FIGHT_COINS);
            double result = userCoins - coins;

            // The balance is clamped rather than going negative: with 30 coins, removing 50 stores
            // 0 instead of -20.
            if (result >= 0) {
                // A Parse increment is sent as a relative change, whereas the put below overwrites
                // the field with an absolute zero.
                user.increment(FIGHT_COINS, -coins);
            } else {
                user.put(FIGHT_COINS, 0);
            }

            if (saveImmediately) {
                user.saveUserInBackground();
            } else if (saveInParse) {
                user.pinInBackground();
            }
        }
    }

    public int getCurrentUserFightGems() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            // Gems are read as an int and floored at zero, so a stored -4 reads as 0.
            return Math.max(user.getInt(FIGHT_GEMS), 0);
        }
        return 0;
    }

    public void addCurrentUserFightGems(int gems, boolean saveImmediately, boolean saveInParse) {
        if (gems <= 0) {
            return;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            user.increment(FIGHT_GEMS, gems);

            if (saveImmediately) {
                user.saveUserInBackground();
            } else if (saveInParse) {
                user.pinInBackground();
            }
        }
    }

    public void removeCurrentUserFightGems(int gems, boolean saveImmediately, boolean saveInParse) {
        if (gems <= 0) {
            return;
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            int userGems = user.getInt(FIGHT_GEMS);
            int result = userGems - gems;

            // Same clamping as coins: 3 gems minus 5 stores 0, while 8 minus 5 is applied as an
            // increment of -5.
            if (result >= 0) {
                user.increment(FIGHT_GEMS, -gems);
            } else {
                user.put(FIGHT_GEMS, 0);
            }

            if (saveImmediately) {
                user.saveUserInBackground();
            } else if (saveInParse) {
                user.pinInBackground();
            }
        }
    }

    /**
     * Preference key holding a JSON array of objects with matchId and opponentId strings.
     */
    private static final String CURRENT_OPPONENTS = "CURRENT_OPPONENTS";

    /**
     * Stores {matchId, opponentId} for the match, starting the list when none is stored (getCurrentOpponents
     * returns null for a missing or empty string). Entries are unique by match id.
     */
    public void addCurrentOpponent(HWMMatch match) {
        JSONArray currentOpponentsJson = getCurrentOpponents();
        if (currentOpponentsJson == null) {
            currentOpponentsJson = new JSONArray();
        }

        int index = getIndexOfCurrentOpponent(match, currentOpponentsJson);
        if (index != NOT_FOUND) {
            return;
        }

        // A match with no opponent user is not recorded at all.
        HWMUser opponentUser = match.getOpponentUser();
        if (opponentUser == null) {
            return;
        }

        JSONObject opponentJson = new JSONObject();
        // If a put throws, the exception is only logged and the partly filled object is still
        // appended and saved.
        try {
            opponentJson.put("matchId", match.getMatchObjectId());
            opponentJson.put("opponentId", opponentUser.getUserObjectId());
        } catch (Exception e) {
            Log.d("FightList", e.toString());
        }

        currentOpponentsJson.put(opponentJson);

        // The whole array is rewritten as one string on every change.
        HWMUserPreferences.getInstance().saveString(CURRENT_OPPONENTS, currentOpponentsJson.toString());
    }

    public void removeCurrentOpponent(HWMMatch match) {
        JSONArray currentOpponentsJson = getCurrentOpponents();
        if (currentOpponentsJson == null || currentOpponentsJson.length() <= 0) {
            return;
        }

        int index = getIndexOfCurrentOpponent(match, currentOpponentsJson);
        if (index == NOT_FOUND) {
            return;
        }

        // Only the first entry for the match is removed; addCurrentOpponent never stores a second
        // one.
        currentOpponentsJson.remove(index);

        HWMUserPreferences.getInstance().saveString(CURRENT_OPPONENTS, currentOpponentsJson.toString());
    }

    /**
     * Returns null both when nothing is stored and when the stored text fails to parse, so callers
     * treat a corrupt value like an empty one.
     */
    public JSONArray getCurrentOpponents() {
        try {
            String currentOpponents = HWMUserPreferences.getInstance().getString(CURRENT_OPPONENTS);
            if (currentOpponents != null && !currentOpponents.isEmpty()) {
                return new JSONArray(currentOpponents);
            }
        } catch (Exception e) {
            Log.d("FightList", e.toString());
        }
        return null;
    }

    public List<String> getCurrentOpponentsIds() {
        List<String> opponentIds = new ArrayList<>();

        JSONArray currentOpponentsJson = getCurrentOpponents();
        if (currentOpponentsJson == null || currentOpponentsJson.length() <= 0) {
            return opponentIds;
        }

        for (int i = 0; i < currentOpponentsJson.length(); i++) {
            try {
                // A non-object element makes the cast throw; the catch logs it and the loop moves
                // on to the next element.
                JSONObject currentOpponent = (JSONObject) currentOpponentsJson.opt(i);
                if (currentOpponent != null) {
                    // Entries without an opponentId are skipped rather than added as null.
                    String opponentId = currentOpponent.optString("opponentId", null);
                    if (opponentId != null) {
                        opponentIds.add(opponentId);
                    }
                }
            } catch (Exception e) {
                Log.d("FightList", e.toString());
            }
        }
        return opponentIds;
    }

    /**
     * Linear scan comparing each stored matchId with the match's object id, returning the first
     * matching index or NOT_FOUND.
     */
    private int getIndexOfCurrentOpponent(HWMMatch match, JSONArray currentOpponentsJson) {
        for (int i = 0; i < currentOpponentsJson.length(); i++) {
            try {
                JSONObject currentOpponent = (JSONObject) currentOpponentsJson.opt(i);
                if (currentOpponent != null) {
                    String matchId = currentOpponent.optString("matchId", null);
                    // An entry whose matchId is absent never matches, even for a match whose own
                    // id is null.
                    if (matchId != null && matchId.equals(match.getMatchObjectId())) {
                        return i;
                    }
                }
            } catch (Exception e) {
                Log.d("FightList", e.toString());
            }
        }
        return NOT_FOUND;
    }

    public void checkUserLanguage() {
        HWMUser user = HWMUser.getParseCurrentUser();
        List<String> languagesAbbreviations = new ArrayList<>();
        for (HWMLanguage lang : HWMLanguageManager.getInstance().getAvailableLanguages()) {
            languagesAbbreviations.add(lang.lang);
        }

        // Languages are compared by the lang abbreviation of each available HWMLanguage; a user
        // without a language or with one outside that list gets the default installation language.
        if (user != null && (!user.hasLanguage() || !languagesAbbreviations.contains(user.getLanguage()))) {
            HWMLanguageManager.getInstance().setDefaultInstallationLanguage();
        }
    }

    /**
     * One-time conversions guarded by flags on the user. An unconverted user gets both flags and
     * coins times ten, e.g. 25 becomes 250, with gems left as they are. A user who already has
     * X10_COINS but not D10_GEMS instead gets gems divided by ten and rounded up, e.g. 25 becomes
     * 3. Changes are only put on the object here, not saved or pinned.
     */
    public void x10Currency() {
        HWMUser user = HWMUser.getParseCurrentUser();

        if (user != null) {
            // Parse getBoolean returns false for a missing field, so a fresh user takes this
            // branch.
            if (!user.getBoolean(X10_COINS)) {
                user.put(X10_COINS, true);
                user.put(D10_GEMS, true);

                int coins = getCurrentUserFightCoins();
                // The coin count comes through getCurrentUserFightCoins, so it is rounded and
                // floored at zero before scaling.
                user.put(FIGHT_COINS, coins * 10);
            } else if (!user.getBoolean(D10_GEMS)) {
                user.put(D10_GEMS, true);

                int gems = getCurrentUserFightGems();
                // Math.ceil returns a double, so the gem field is written as a double value here.
                user.put(FIGHT_GEMS, Math.ceil(gems / 10.0));
            }
        }
    }

    /**
     * Preference key for the Gson-serialized list of friend ids.
     */
    private static final String USER_FRIENDS = "USER_FRIENDS";

    public String getUserID() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user == null) {
            // An empty string is returned when there is no current user.
            return "";
        }

        return user.getUserObjectId();
    }

    /**
     * Merges two sources into the friends list: the ids stored in preferences, then a friends
     * array on the user object, which is removed from the user and pinned once its ids are copied.
     */
    public void initFriendsIfNeeded() {
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        // With nothing stored, Gson returns null for a null string, which the check below handles.
        List<String> friendsIds = gson.fromJson(HWMUserPreferences.getInstance().getString(USER_FRIENDS), listType);
        if (friendsIds != null) {
            for (String friendId : friendsIds) {
                // addNewFriend skips ids already held, so repeated calls add nothing twice;
                // trackAnalytics is false so reloads log no events.
                addNewFriend(friendId, false);
            }
        }

        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null && user.has("friends")) {
            friendsIds = (List<String>) user.get("friends");
            if (friendsIds != null) {
                for (String friendId : friendsIds) {
                    addNewFriend(friendId, false);
                }

                // The field is removed only after addNewFriend has written its ids to preferences.
                user.remove("friends");
                user.pinInBackground();
            }
        }
    }

    public List<String> getFriends() {
        // Reloads from both sources on every call and returns the live internal list, so callers
        // see later changes.
        initFriendsIfNeeded();
        return friends;
    }

    public void addNewFriend(String friendId, boolean trackAnalytics) {
        if (friendId == null || friendId.isEmpty()) {
            return;
        }

        // Null, empty and duplicate ids are ignored; only a newly added id rewrites the stored
        // list and, when asked, logs an event that may be queued until consent.
        if (!friends.contains(friendId)) {
            friends.add(friendId);

            HWMUserPreferences.getInstance().saveString(USER_FRIENDS, gson.toJson(friends));

            if (trackAnalytics) {
                HWMUserManager.getInstance().addGameAnalyticsEvent("DidAddNewFriends:android");
            }
        }
    }

    /**
     * Removes the id from the in-memory list and from the stored list that getFriends reads back.
     */
    public void removeFriend(String friendId) {
        if (friendId == null || friendId.isEmpty()) {
            return;
        }

        // Removing an id that is absent leaves the list unchanged but still rewrites the stored
        // copy.
        friends.remove(friendId);
        HWMUserPreferences.getInstance().saveString(USER_FRIENDS, gson.toJson(friends));
    }

    public void updateLatestOpponentsForMatchs(List<HWMMatch> matchs) {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user == null) {
            return;
        }

        // clean up old data
        if (user.has("latestOpponents")) {
            // The field is dropped from the user and pinned; the list itself is held only in
            // memory.
            user.remove("latestOpponents");
            user.pinInBackground();
        }

        // Reads at most the first 20 matches, walking them backwards and moving each opponent id
        // to the front; with matches A, B, C the loop visits C, B, A, so A's opponent ends up
        // first. An id already present moves rather than duplicates.
        int maxMatchs = Math.min(matchs.size(), 20);
        for (int i = 0; i < maxMatchs; i++) {
            HWMMatch match = matchs.get((maxMatchs - 1) - i);

            HWMUser opponentUser = match.getOpponentUser();
            if (opponentUser != null) {
                String opponentObjectId = opponentUser.getUserObjectId();
                if (opponentObjectId != null && !opponentObjectId.isEmpty()) {
                    latestOpponents.remove(opponentObjectId);
                    latestOpponents.add(0, opponentObjectId);
                }
            }
        }

        List<String> opponentsToRemove = new ArrayList<>();
        // Everything past the tenth entry is collected and removed; removeAll matches by value,
        // and ids in the list are unique, so only the tail goes.
        for (int i = 0; i < latestOpponents.size(); i++) {
            if (i > 9) {
                opponentsToRemove.add(latestOpponents.get(i));
            }
        }
        latestOpponents.removeAll(opponentsToRemove);
    }

    public List<String> getLatestOpponents() {
        // Returns the live list, not a copy.
        return latestOpponents;
    }

    public void addUsers(List<HWMUser> users) {
        if (users != null) {
            for (HWMUser user : users) {
                addUser(user);
            }
        }
    }

    public void addUser(HWMUser user) {
        if (!containsUser(user)) {
            users.add(user);
        }
    }

    public boolean containsUser(HWMUser user) {
        // Relies on HWMUser equality, while getUser and containsUserId compare object ids.
        return users.contains(user);
    }

    public HWMUser getUser(String objectId) {
        for (HWMUser user : users) {
            // Returns the first cached user whose object id equals objectId, or null when none
            // matches.
            if (user.getUserObjectId().equals(objectId)) {
                return user;
            }
        }

        return null;
    }

    public boolean containsUserId(String objectId) {
        for (HWMUser user : users) {
            if (user.getUserObjectId().equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    public boolean areUserInformationsSet() {
        return HWMUser.getParseCurrentUser() != null && HWMUtility.isGuestUser();
    }

    public boolean userSubscribedBeforeGrpdUltimatumDate() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user == null) {
            return false;
        }

        // The reference date is parsed in day/month/year order with the default locale and time
        // zone; a user without a creation date, or a parse failure, yields false.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date referenceDate = format.parse("10/04/2023");
            Date creationDate = user.getCreatedAt();

            return (creationDate != null && creationDate.before(referenceDate));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Logs out the current user, clears pinned data and logs in again automatically.
     */
    public void logoutAndLoginUserAutomatically(final Context context, final HWMILogin listener, final boolean forceCreateNewUser) {
        if (isCurrentlyLogin) {
            return;
        }

        isCurrentlyLogin = true;

        final HWMUser currentUser = HWMUser.getParseCurrentUser();
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Unlinks the installation from the user by storing JSONObject.NULL, then saves it before
        // touching local data.
        installation.put("user", JSONObject.NULL);

        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Each stage aborts on error unless forceCreateNewUser is set, in which case
                // errors are ignored and the chain continues. On an abort isCurrentlyLogin stays
                // true and the listener is never called.
                if (e != null && !forceCreateNewUser) {
                    return;
                }

                // Unpins every locally pinned object, including balance or flag changes that were
                // only pinned and never saved.
                ParseObject.unpinAllInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null && !forceCreateNewUser) {
                            return;
                        }

                        // log out user
                        if (currentUser != null) {
                            HWMUser.logOutInBackground(new LogOutCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null && !forceCreateNewUser) {
                                        return;
                                    }

                                    logInUserAutomatically(context, listener, forceCreateNewUser);
                                }
                            });
                        } else {
                            // With no current user the logout step is skipped and login starts
                            // right after unpinning.
                            logInUserAutomatically(context, listener, forceCreateNewUser);
                        }
                    }
                });
            }
        });
    }

    /**
     * Tries guest login first; onError with needSignIn creates a new guest account instead. When
     * needSignIn is false the listener is not called at all.
     */
    public void logInUserAutomatically(final Context context, final HWMILogin listener, final boolean forceCreateNewUser) {
        // try to log in user
        HWMLoginManager.getInstance().loginGuestUser(new HWMILogin() {
            @Override
            public void onSuccess(boolean isNewUser) {
                HWMUser user = HWMUser.getParseCurrentUser();
                if (user != null) {
                    // update user id for each logs
                    GameAnalytics.configureUserId(user.getUserObjectId());

                    // The login flags are written only when a current user exists after login, but
                    // the listener is notified either way.
                    HWMUserPreferences.getInstance().saveBoolean("HAS_LOGGED_IN_BEFORE", true);

                    if (isNewUser) {
                        // A new account is flagged for the tutorial and logged as created; a
                        // returning one has the tutorial flag cleared.
                        HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", true);

                        HWMUserManager.getInstance().addGameAnalyticsEvent("AccountCreated:Guest:android");
                    } else {
                        HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", false);
                    }
                }

                if (listener != null) {
                    listener.onSuccess(isNewUser);
                }
            }

            @Override
            public void onError(boolean needSignIn) {
                if (needSignIn) {
                    // The sign-up path sets the same flags as a new login but does not configure
                    // the GameAnalytics user id.
                    HWMLoginManager.getInstance().signUpGuestUser(context, null, new HWMILogin() {
                        @Override
                        public void onSuccess(boolean isNewUser) {
                            HWMUserManager.getInstance().addGameAnalyticsEvent("AccountCreated:Guest:android");

                            HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", true);
                            HWMUserPreferences.getInstance().saveBoolean("HAS_LOGGED_IN_BEFORE", true);

                            if (listener != null) {
                                listener.onSuccess(isNewUser);
                            }
                        }

                        @Override
                        public void onError(boolean needUpdate) {
                            // Sign-up errors are passed through to the listener with their boolean
                            // unchanged.
                            if (listener != null) {
                                listener.onError(needUpdate);
                            }
                        }
                    });
                }
            }
        }, forceCreateNewUser);
    }

    public boolean hasSeenGrpdPopup() {
        return HWMUserPreferences.getInstance().getBoolean(HAS_SEEN_GRPD_POPUP);
    }

    public void setHasSeenGrpdPopup(boolean hasSeenGrpdPopup) {
        HWMUserPreferences.getInstance().saveBoolean(HAS_SEEN_GRPD_POPUP, hasSeenGrpdPopup);
    }

    public boolean userHasAcceptedAdsConsent() {
        return HWMUserPreferences.getInstance().getBoolean(USER_HAS_ACCEPTED_ADS_CONSENT);
    }

    public void setUserHasAcceptedAdsConsent(boolean userHasAcceptedAdsConsent) {
        HWMUserPreferences.getInstance().saveBoolean(USER_HAS_ACCEPTED_ADS_CONSENT, userHasAcceptedAdsConsent);
    }

    public boolean userHasAcceptedAnalyticsConsent() {
        return HWMUserPreferences.getInstance().getBoolean(USER_HAS_ACCEPTED_ANALYTICS_CONSENT);
    }

    public void setUserHasAcceptedAnalyticsConsent(boolean userHasAcceptedAnalyticsConsent) {
        HWMUserPreferences.getInstance().saveBoolean(USER_HAS_ACCEPTED_ANALYTICS_CONSENT, userHasAcceptedAnalyticsConsent);
    }

    public boolean isUserLocalizedInEurope() {
        // Passes true as the default when never set, while the other getters here use the
        // one-argument form.
        return HWMUserPreferences.getInstance().getBoolean(IS_USER_LOCALIZED_IN_EUROPE, true);
    }

    public void setIsUserLocalizedInEurope(boolean isUserLocalizedInEurope) {
        HWMUserPreferences.getInstance().saveBoolean(IS_USER_LOCALIZED_IN_EUROPE, isUserLocalizedInEurope);
    }

    public boolean isUserLocalizedInFrance() {
        return HWMUserPreferences.getInstance().getBoolean(IS_USER_LOCALIZED_IN_FRANCE);
    }

    public void setIsUserLocalizedInFrance(boolean isUserLocalizedInFrance) {
        HWMUserPreferences.getInstance().saveBoolean(IS_USER_LOCALIZED_IN_FRANCE, isUserLocalizedInFrance);
    }

    public boolean shouldDisplayAds() {
        // Ads need the consent popup to have been seen; outside France that is enough, inside
        // France ads consent is also required. E.g. seen, in France and without consent gives
        // false.
        return (hasSeenGrpdPopup() && (!isUserLocalizedInFrance() || userHasAcceptedAdsConsent()));
    }

    private int getNumberOfTimeCrossPromoBannerWasShownForGame() {
        return HWMUserPreferences.getInstance().getInt(NUMBER_OF_TIME_CROSS_PROMO_BANNER_WAS_SHOWN_FOR_GAME, 0);
    }

    private void incrementNumberOfTimeCrossPromoBannerWasShownForGame() {
        int number = getNumberOfTimeCrossPromoBannerWasShownForGame();
        HWMUserPreferences.getInstance().saveInt(NUMBER_OF_TIME_CROSS_PROMO_BANNER_WAS_SHOWN_FOR_GAME, number + 1);
    }

    public void resetNumberOfTimeCrossPromoBannerWasShownForGame() {
        HWMUserPreferences.getInstance().saveInt(NUMBER_OF_TIME_CROSS_PROMO_BANNER_WAS_SHOWN_FOR_GAME, 0);
    }

    private Date getSetDoneLastDate() {
        // A negative stored value yields null; the false argument is passed through to
        // HWMUserPreferences as given.
        long time = HWMUserPreferences.getInstance().getLong(SET_DONE_LAST_DATE, false);
        if (time >= 0) {
            return new Date(time);
        }
        return null;
    }

    public void updateSetDoneLastDate() {
        HWMUserPreferences.getInstance().saveLong(SET_DONE_LAST_DATE, new Date().getTime(), false);
    }

    public Date getCurrentUserCreationDate() {
        // Reads a locally stored timestamp, separate from the Parse createdAt used by
        // shouldShowCrossPromoBanner.
        long time = HWMUserPreferences.getInstance().getLong(CURRENT_USER_CREATION_DATE, false);
        if (time >= 0) {
            return new Date(time);
        }
        return null;
    }

    public void updateCurrentUserCreationDate() {
        HWMUserPreferences.getInstance().saveLong(CURRENT_USER_CREATION_DATE, new Date().getTime(), false);
    }

    private Date getCrossPromoBannerLastShownDate() {
        long time = HWMUserPreferences.getInstance().getLong(CROSS_PROMO_BANNER_LAST_SHOWN_DATE, false);
        if (time >= 0) {
            return new Date(time);
        }
        return null;
    }

    private void updateCrossPromoBannerLastShownDate() {
        HWMUserPreferences.getInstance().saveLong(CROSS_PROMO_BANNER_LAST_SHOWN_DATE, new Date().getTime(), false);
    }

    /**
     * Decides and records in one call: a true result increments the show counter and stamps the
     * time, so calling it again right away returns false for three hours.
     */
    public boolean shouldShowCrossPromoBanner() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user == null) {
            return false;
        }

        Date now = new Date();

        // check user creation date
        Date userCreationDate = user.getCreatedAt();
        // Accounts younger than 24 hours, or without a createdAt, never see the banner.
        if (userCreationDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(userCreationDate);
            cal.add(Calendar.HOUR, 24);
            if (now.before(cal.getTime())) {
                return false;
            }
        } else {
            return false;
        }

        int numberOfShows = getNumberOfTimeCrossPromoBannerWasShownForGame();
        // The test is greater than 10, so shows are allowed while the counter is 0 through 10,
        // eleven in total until it is reset.
        if (numberOfShows > 10) {
            return false;
        }

        // check last time the player play a set
        Date lastTimePlayerPlayedASet = getSetDoneLastDate();
        // The banner can only appear within 30 seconds after updateSetDoneLastDate; later, or with
        // no recorded set, it is refused.
        if (lastTimePlayerPlayedASet != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(lastTimePlayerPlayedASet);
            cal.add(Calendar.SECOND, 30);
            if (now.after(cal.getTime())) {
                return false;
            }
        } else {
            return false;
        }

        // check the last time the banner was shown
        Date bannerLastDateShown = getCrossPromoBannerLastShownDate();
        // A missing last-shown date does not block the banner.
        if (bannerLastDateShown != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(bannerLastDateShown);
            cal.add(Calendar.HOUR, 3);
            if (now.before(cal.getTime())) {
                return false;
            }
        }

        incrementNumberOfTimeCrossPromoBannerWasShownForGame();
        updateCrossPromoBannerLastShownDate();

        return true;
    }

    /**
     * Sends only after the consent popup has been seen and analytics consent is accepted. Otherwise the
     * event is queued in memory, once per name. Returns whether it was sent.
     */
    public boolean addGameAnalyticsEvent(String event) {
        if (!hasSeenGrpdPopup()) {
            addGameAnalyticsEventRequest(event);
            return false;
        }

        // Without analytics consent the event is queued, so it can still be sent once consent is
        // given.
        if (userHasAcceptedAnalyticsConsent()) {
            GameAnalytics.addDesignEvent(event);
            return true;
        }

        addGameAnalyticsEventRequest(event);
        return false;
    }

    private void addGameAnalyticsEventRequest(String event) {
        // Names already queued are not added again, so an event raised many times is sent at most
        // once from the queue.
        if (!eventRequests.contains(event)) {
            eventRequests.add(event);
        }
    }

    public void sendGameAnalyticsEventRequests() {
        if (eventRequests.isEmpty()) {
            return;
        }

        List<String> eventsToRemove = new ArrayList<>();
        // addGameAnalyticsEvent may call addGameAnalyticsEventRequest during this loop, but each
        // name iterated is already queued, so nothing is added and the list is not modified while
        // iterating.
        for (String event : eventRequests) {
            boolean hasBeenfired = addGameAnalyticsEvent(event);
            if (hasBeenfired) {
                eventsToRemove.add(event);
            }
        }

        if (!eventsToRemove.isEmpty()) {
            // Sent events are removed after the loop rather than inside it; unsent ones stay
            // queued for the next call.
            eventRequests.removeAll(eventsToRemove);
        }
    }
}
