/*
 * App-wide constants: key names for stored values and Parse fields, Intent actions and extra names
 * used by broadcast receivers, notification type codes, game amounts and timings, and activity
 * request and result codes, plus a density helper. All are static final except the SOURCE_POINT
 * group, which are plain static fields that can be reassigned at runtime.
 */
package com.torbenor.fightlist.utility;

import android.content.Context;

public class HWMConstants {

    public static final String APPLICATION_USERS_COUNT_TOTAL = "applicationUsersCountTotal";

    public static final String PREFERRED_LANGUAGE = "PREFERRED_LANGUAGE";

    public static final double APPLICATION_ANSWER_DISTANCE = 0.29;
    public static final int APPLICATION_ANSWER_TIME = 45;
    /**
     * Written as products for readability: 60 * 60 is 3600.
     */
    public static final int APPLICATION_WIZZ_TIME = 60 * 60;

    public static final String MATCHS_NUMBER_TO_WIN_BEFORE_APP_RATING_POPUP = "matchsNumberToWinBeforeAppRatingPopup";
    public static final String TOTAL_MATCHS_WON_SINCE_LAST_TIME = "totalMatchsWonSinceLastTime";

    /**
     * Notification types are strings "0" to "9" rather than ints, so they must match the text
     * carried in notification extras. HWMLocalNotificationReceiver forwards notificationType
     * unchanged.
     */
    public static final String NOTIFICATION_TYPE_DEFAULT = "0";
    public static final String NOTIFICATION_TYPE_CHALLENGING = "1";
    public static final String NOTIFICATION_TYPE_HAS_PLAYED = "2";
    public static final String NOTIFICATION_TYPE_END_GAME = "3";
    public static final String NOTIFICATION_TYPE_CHAT = "4";
    public static final String NOTIFICATION_TYPE_GIVE_UP = "5";
    public static final String NOTIFICATION_TYPE_WIZZ = "6";
    public static final String NOTIFICATION_TYPE_CHEATCODE = "7";
    public static final String NOTIFICATION_TYPE_NEW_FL_USER = "8";
    public static final String NOTIFICATION_TYPE_SYNCHRONIZATION = "9";

    public static final String CURRENT_OPPONENTS = "CURRENT_OPPONENTS";
    public static final String DATAS_ALREADY_RETRIEVED = "DATAS_ALREADY_RETRIEVED";

    public static final String BONUS_AVAILABILITY_DATE = "bonusAvailabilityDate";
    /**
     * 60 * 60 * 24 is 86400, the number of seconds in one day.
     */
    public static final int ASSIDUITY_SECONDS_BEFORE_NEXT = 60 * 60 * 24;
    public static final int GAME_BONUS_TIME_FIGHT_COINS = 20;
    public static final int GAME_BONUS_ANSWER_FIGHT_COINS = 30;

    public static final String REWARD_VIDEO_AVAILABILITY_DATE = "rewardVideoAvailabilityDate";
    /**
     * 60 * 60 is 3600, one hour in seconds.
     */
    public static final int REWARD_VIDEO_SECONDS_BEFORE_NEXT = 60 * 60;
    public static final int REWARD_VIDEO_FREE_COINS = 20;

    public static final int GAME_JOKER_REVELATION_FIGHT_GEMS = 1;

    public static final String APPLICATION_LATEST_APK_NUMBER = "APPLICATION_LATEST_APK_NUMBER";

    public static final String HAS_SEEN_HOME_TUTORIAL = "hasSeenHomeTutorial";
    public static final String HAS_SEEN_PLAY_BUTTON_TUTORIAL = "hasSeenPlayButtonTutorial";
    public static final String HAS_SEEN_REVELATIONS_TUTORIAL = "hasSeenRevelationsTutorial";
    public static final String HAS_SEEN_SEARCH_USERS_TUTORIAL = "hasSeenSearchUsersTutorial";
    public static final String HAS_SEEN_GAME_TUTORIAL = "hasSeenGameTutorial";
    public static final String HAS_SEEN_MATCH_TUTORIAL = "hasSeenMatchTutorial";

    public static final String HAS_CHECKED_FOR_CUT_OUT = "hasCheckedForCutOut";

    public static final String LAST_REFRESH_IMAGES_DATE = "LAST_REFRESH_IMAGES_DATE";

    public static final String LAST_WIZZ_DATE_MATCH = "LAST_WIZZ_DATE_MATCH";

    public static final String RANKING_RANGES_LAST_REFRESH = "RANKING_RANGES_LAST_REFRESH";

    public static final String IS_NEW_USER = "IS_NEW_USER";
    public static final String IS_NEW_USER_DESERVE_TUTORIAL = "isNewUserDeserveTutorial";

    public static final String GOT_FACEBOOK_FOLLOW_BONUS = "gotFacebookFollowBonus";
    public static final String GOT_TWITTER_FOLLOW_BONUS = "gotTwitterFollowBonus";

    public static final String SHOULD_PLAY_SOUND = "shouldPlaySound";

    public static final String GUEST_USERNAME = "GUEST_USERNAME";
    public static final String GUEST_PASSWORD = "GUEST_PASSWORD";
    public static final String GUEST_OBJECT_ID = "GUEST_OBJECT_ID";
    public static final String HAS_LOGGED_IN_BEFORE = "HAS_LOGGED_IN_BEFORE";
    public static final String HAS_LAUNCHED_APP_FIRST_TIME = "HAS_LAUNCHED_APP_FIRST_TIME";
    /**
     * LOCAL_NOTIFICATION and LOCAL_NOTIFICATION_ID are extra names read by
     * HWMLocalNotificationReceiver. LOCAL_NOTIFICATIONS_BROADCAST is the action it accepts, and
     * PARSE_PUSH_NOTIFICATIONS_BROADCAST is the action it rebroadcasts under.
     */
    public static final String LOCAL_NOTIFICATION = "LOCAL_NOTIFICATION";
    public static final String LOCAL_NOTIFICATION_ID = "LOCAL_NOTIFICATION_ID";
    public static final String PARSE_PUSH_NOTIFICATIONS_BROADCAST = "PARSE_PUSH_NOTIFICATIONS_BROADCAST";
    public static final String LOCAL_NOTIFICATIONS_BROADCAST = "LOCAL_NOTIFICATIONS_BROADCAST";
    public static final String MATCH_SAVE_HOME_REFRESH_BRODCAST = "MATCH_SAVE_HOME_REFRESH_BRODCAST";
    public static final String MATCH_SAVE_GAME_OVERVIEW_REFRESH_BRODCAST = "MATCH_SAVE_GAME_OVERVIEW_REFRESH_BRODCAST";
    public static final String SWAP_USERS_BROADCAST = "SWAP_USERS_BROADCAST";
    public static final String USERS_AVATARS_DICTIONARY = "USERS_AVATARS_DICTIONARY";

    public static final String LOCAL_DATAS_PLAYED = "LOCAL_DATAS_PLAYED";
    public static final int LOCAL_DATAS_PLAYED_MAX = 300;

    public static final String RANKING_POINTS_FIRST_PLAYER = "rankingPointsFirstPlayer";

    /**
     * Float sizes such as this one and DEFAULT_CORNER_RADIUS can be multiplied by getDp's factor
     * to give pixels.
     */
    public static final float LIST_VIEW_HEADER_HEIGHT = 50.0f;

    /**
     * HWMUser.getRankingPoints returns this value for users with no stored ranking points.
     */
    public static final int RANKING_START_POINTS = 1500;

    public static final String USER_FRIENDS = "USER_FRIENDS";

    public static final float DEFAULT_CORNER_RADIUS = 20.0f;

    public static final int SEND_BUTTON_HEIGHT = 70;

    public static final String CURRENT_CHAT_MATCH_ID = "CURRENT_CHAT_MATCH_ID";

    public static final int RELIEF_SIZE = 5;

    public static final int APPLICATION_ROUNDS = 5;

    /**
     * Result codes repeat across groups; for example 1 appears in several. A result value
     * therefore has meaning only together with the request code it answers.
     */
    public static final int GAME_OVERVIEW_RESULT_REFRESH = 0;
    public static final int GAME_OVERVIEW_RESULT_FINISH = 1;
    public static final int GAME_OVERVIEW_RESULT_PLAY_AGAIN = 2;
    public static final int GAME_OVERVIEW_RESULT_PLAY_AGAIN_AFTER_FINISH = 3;
    public static final int GAME_OVERVIEW_RESULT_REFRESH_OPEN_SHOP = 4;
    public static final int GAME_OVERVIEW_RESULT_FINISH_OPEN_SHOP = 5;
    public static final int GAME_OVERVIEW_RESULT_OPEN_SHOP = 6;
    public static final int GAME_OVERVIEW_RESULT_UPDATE = 7;

    public static final int FACEBOOK_FRIENDS_RESULT_CANCEL = 0;
    public static final int FACEBOOK_FRIENDS_RESULT_MATCH_RETRIEVED = 1;
    public static final int FACEBOOK_FRIENDS_RESULT_MATCH_CREATED = 2;

    public static final int LANGUAGE_RESULT_REFRESH = 1;

    public static final int PLAY_SET_RESULT_REFRESH = 1;
    public static final int PLAY_SET_RESULT_SET_MATCH_DONE = 2;

    /**
     * Together with PICK_IMAGE_CODE and GAME_OVERVIEW_REQUEST_CODE, the request codes use each
     * value from 1 to 9 exactly once. A new request needs an unused number so that result handling
     * can tell requests apart.
     */
    public static final int FACEBOOK_FRIENDS_REQUEST_CODE = 1;
    public static final int LANGUAGE_REQUEST_CODE = 4;
    public static final int PLAY_SET_REQUEST_CODE = 3;
    public static final int CHAT_REQUEST_CODE = 5;
    public static final int FACEBOOK_ALBUMS_REQUEST_CODE = 6;
    public static final int FACEBOOK_ALBUMS_PHOTOS_REQUEST_CODE = 7;
    public static final int STATS_REQUEST_CODE = 8;
    public static final int STATS_PLAY_AGAINST = 1;

    public static final int PICK_IMAGE_CODE = 9;

    /**
     * Both refresh results are 1, so they can be told apart only by which request code they return
     * under.
     */
    public static final int FACEBOOK_ALBUMS_PHOTOS_REFRESH = 1;
    public static final int FACEBOOK_ALBUMS_REFRESH = 1;
    public static final int GAME_OVERVIEW_REQUEST_CODE = 2;

    /**
     * Returns the display's density scale factor; on a screen with density 2.0, a 20 dp corner
     * radius becomes 40 px.
     */
    public static float getDp(Context context) {

        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * These are not final, unlike the fields above, so any code can overwrite them at runtime and
     * every later reader sees the new value.
     */
    public static String SOURCE_POINT_PROPERTY_NAME = "property.example";
    public static int SOURCE_POINT_PROPERTY_ID = 0;
    public static String SOURCE_POINT_AGE_KEY = "64d21ce06677b805594a66ca";
    public static String SOURCE_POINT_SELECT_BASIC_ADS_KEY = "64d21ce06677b805594a659e";
    public static String SOURCE_POINT_CREATE_PERSONALISED_ADS_PROFILE_KEY = "64d21ce06677b805594a65cf";
    public static String SOURCE_POINT_SELECT_PERSONALISED_ADS_KEY = "64d21ce06677b805594a65fb";
    public static String SOURCE_POINT_CREATE_PERSONALISED_CONTENT_PROFILE_KEY = "64d21ce06677b805594a665f";
    public static String SOURCE_POINT_SELECT_PERSONALISED_CONTENT_KEY = "64d21ce06677b805594a665c";
    public static String SOURCE_POINT_MEASURE_ADS_PERFORMANCE_KEY = "64d21ce06677b805594a6628";
    public static String SOURCE_POINT_APPLY_MARKET_RESEARCH_TO_GENERATE_AUDIENCE_INSIGHTS_KEY = "64d21ce06677b805594a6696";
    public static String SOURCE_POINT_MEASURE_CONTENT_PERFORMANCE_KEY = "64d21ce06677b805594a66c6";
    public static String SOURCE_POINT_DEVELOP_AND_IMPROVE_PRODUCTS_KEY = "64d21ce06677b805594a6664";
    public static String SOURCE_POINT_STORE_AND_ACCESS_INFORMATION_ON_DEVICE_KEY = "64d21ce06677b805594a6562";
    public static int SOURCE_POINT_ACCOUNT_ID = 0;
    public static int SOURCE_POINT_PRIVACY_MANAGER_ID = 0;
    public static String SOURCE_POINT_AUTH_ID = null;

    public static long SOURCE_POINT_TIMEOUT = 4000;
}
