// Stand-in for the GameAnalytics SDK: takes the calls; there is no analytics service here, and nothing is recorded.
package com.gameanalytics.sdk;

import android.app.Activity;

public class GameAnalytics {
    public static void initialize(Activity activity, String gameKey, String secretKey) {
    }

    public static void configureUserId(String userId) {
    }

    public static void addDesignEvent(String eventId) {
    }
}
