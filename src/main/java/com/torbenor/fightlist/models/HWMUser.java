/*
 * Parse user subclass for the "_User" class that exposes typed getters and setters over named
 * fields. Most getters return null when a field is absent; ranking points and delay type fall back
 * to defaults instead. Bot users are kept only in the local datastore: saving pins them rather
 * than uploading, and their identity comes from the localObjectId field rather than the server
 * objectId. getAnswerDelay draws a randomized answer delay in seconds from probability bands
 * chosen by the delay type, and moves answers that would land in the early-morning hours to later.
 */
package com.torbenor.fightlist.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.boltsinternal.Task;
import com.torbenor.fightlist.enums.HWMUserAnswerDelayType;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUserAnswerDelay;
import com.torbenor.fightlist.utility.HWMUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ParseClassName("_User")
public class HWMUser extends ParseUser implements Serializable {

    /**
     * Cache of delay bands, filled on the first getAnswerDelay call and never rebuilt, so changing
     * the delay type later does not affect this instance's delays.
     */
    private List<HWMUserAnswerDelay> userAnswerDelays;

    public boolean hasFirstName() {
        return has("firstName");
    }
    /**
     * Checking has() first makes an absent field return null rather than whatever getString yields
     * for a missing key; the other nullable getters follow the same pattern.
     */
    public String getFirstName() {
        if (hasFirstName()) {
            return getString("firstName");
        }
        return null;
    }
    public void setFirstName(String firstName) {
        put("firstName", firstName);
    }

    public boolean hasLastName() {
        return has("lastName");
    }
    public String getLastName() {
        if (hasLastName()) {
            return getString("lastName");
        }
        return null;
    }
    public void setLastName(String lastName) {
        put("lastName", lastName);
    }

    public boolean hasFullName() {
        return has("fullName");
    }
    public String getFullName() {
        if (hasFullName()) {
            return getString("fullName");
        }
        return null;
    }
    public void setFullName(String fullName) {
        put("fullName", fullName);
    }

    public boolean hasGender() {
        return has("gender");
    }
    public String getGender() {
        if (has("gender")) {
            return getString("gender");
        }
        return null;
    }
    public void setGender(String gender) {
        put("gender", gender);
    }

    @Override
    public String getEmail() {
        if (has("email")) {
            return getString("email");
        }
        return null;
    }
    @Override
    public void setEmail(String email) {
        put("email", email);
    }

    public boolean hasLanguage() {
        return has("appLanguage");
    }
    public String getLanguage() {
        if (hasLanguage()) {
            return getString("appLanguage");
        }
        return null;
    }
    public void setLanguage(String language) {
        put("appLanguage", language);
    }

    public boolean hasStats() {
        return has("stats");
    }
    public String getStats() {
        if (has("stats")) {
            return getString("stats");
        }
        return null;
    }
    public void setStats(String stats) {
        put("stats", stats);
    }

    public ParseFile getProfilePicture() {
        if (has("profilePicture")) {
            return getParseFile("profilePicture");
        }
        return null;
    }
    public void setProfilePicture(ParseFile profilePicture) {
        put("profilePicture", profilePicture);
    }

    public boolean hasRankingPoints() {
        return has("rankingPointsELO");
    }
    /**
     * With no stored rating this returns RANKING_START_POINTS (1500), so a new user reads as 1500
     * without any write to the server.
     */
    public int getRankingPoints() {
        if (hasRankingPoints()) {
            return getInt("rankingPointsELO");
        }
        return HWMConstants.RANKING_START_POINTS;
    }
    public void setRankingPoints(int rankingPoints) {
        put("rankingPointsELO", rankingPoints);
    }

    public ArrayList<String> getRevelationWands() {
        if (has("revelationWands")) {
            return (ArrayList<String>) get("revelationWands");
        }
        return null;
    }

    public void setRevelationWands(ArrayList<String> players) {
        put("revelationWands", players);
    }

    /**
     * The cast holds only if the current user was created as an HWMUser, which requires this
     * subclass to be registered with Parse.
     */
    public static HWMUser getParseCurrentUser() {
        return (HWMUser)HWMUser.getCurrentUser();
    }

    public boolean isBot() {
        // A user with no isBot field counts as a human.
        return has("isBot") && getBoolean("isBot");
    }

    public void setIsBot(boolean isBot) {
        put("isBot", isBot);
    }

    public HWMUserAnswerDelayType getBotAnswerDelayType() {
        if (has("userAnswerDelayType")) {
            return HWMUserAnswerDelayType.fromInteger(getInt("userAnswerDelayType"));
        }
        // A user with no stored type behaves as Normal when getAnswerDelay builds its bands.
        return HWMUserAnswerDelayType.HWMUserAnswerDelayNormal;
    }
    public void setBotAnswerDelayType(HWMUserAnswerDelayType userAnswerDelayType) {
        // Stored as the enum's integer value and read back through fromInteger, so these values
        // must stay stable for stored users.
        put("userAnswerDelayType", userAnswerDelayType.value);
    }

    public String getLocalObjectId() {
        if (has("localObjectId")) {
            return getString("localObjectId");
        }
        return null;
    }

    public void setLocalObjectId(String localObjectId) {
        put("localObjectId", localObjectId);
    }

    /**
     * Bots are pinned to the local datastore only, while humans are saved to the server.
     */
    public Task<Void> saveUserInBackground() {
        if (isBot()) {
            return pinInBackground();
        }
        else {
            return saveInBackground();
        }
    }
    public void saveUserInBackground(final SaveCallback saveCallback) {
        if (isBot()) {
            pinInBackground(saveCallback);
        }
        else {
            saveInBackground(saveCallback);
        }
    }

    /**
     * Pinned-only bots are never saved to the server, so their identity comes from localObjectId,
     * which callers must set before relying on this.
     */
    public String getUserObjectId() {
        if (isBot()) {
            return getLocalObjectId();
        }
        else {
            return getObjectId();
        }
    }

    public int getAnswerDelay() {

        if (userAnswerDelays == null) {

            userAnswerDelays = new ArrayList<HWMUserAnswerDelay>();

            switch (getBotAnswerDelayType()) {
                case HWMUserAnswerDelayFast:
                {
                    // Each band is minProbability, maxProbability, minDelay, maxDelay in seconds.
                    // The four bands tile 0 to 1 without gaps, so in Fast about 70% of draws give
                    // 200 to 600 seconds.
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.0f, 0.7f, 200, 600));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.7f, 0.85f, 600, 1200));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.85f, 0.95f, 1200, 3600));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.95f, 1.0f, 3600, 7200));
                }
                break;

                case HWMUserAnswerDelayNormal:
                {
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.0f, 0.6f, 300, 900));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.6f, 0.85f, 900, 1800));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.85f, 0.95f, 1800, 7200));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.95f, 1.0f, 7200, 14400));
                }
                break;

                case HWMUserAnswerDelaySlow:
                {
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.0f, 0.5f, 400, 1200));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.5f, 0.85f, 1200, 3600));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.85f, 0.95f, 3600, 10800));
                    userAnswerDelays.add(new HWMUserAnswerDelay(0.95f, 1.0f, 10800, 21600));
                }
                break;
            }
        }

        // A band matches when minProbability <= random < maxProbability, so each draw below 1.0
        // falls into exactly one band.
        double random = HWMUtility.randomDoubleBetween(0, 1);

        for (HWMUserAnswerDelay userAnswerDelay : userAnswerDelays) {

            if (random >= userAnswerDelay.getMinProbability() && random < userAnswerDelay.getMaxProbability()) {

                int randomTimer = HWMUtility.randomIntBetween(userAnswerDelay.getMinDelay(), userAnswerDelay.getMaxDelay());

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(calendar.getTime());
                // Adding the delay to the current local time gives the clock hour at which the
                // answer would arrive.
                calendar.add(Calendar.SECOND, randomTimer);

                int answerHour = calendar.get(Calendar.HOUR_OF_DAY);

                // Example: Normal type, draw 0.9 picks the 1800–7200 band and gives 3600 s. At
                // 01:30 the answer hour is 2:30, so remaining is 7 − 2 = 5; with randomHour 1 the
                // delay grows by 6 × 3600 to 25200 s, and the answer arrives at 08:30.
                if (answerHour >= 2 && answerHour < 7) {

                    int remaining = 7 - answerHour;
                    int randomHour = HWMUtility.randomIntBetween(0,2);

                    randomTimer += ((remaining + randomHour) * 3600);
                }

                return randomTimer;
            }
        }

        // Reached when no band matches, for example a draw of exactly 1.0, because the last band
        // excludes its upper bound. It returns between 5 and 30 minutes, expressed in seconds.
        return HWMUtility.randomIntBetween(5*60, 30*60);
    }
}
