/*
 * Turns on third-party services according to the user's stored choices, using the Activity given
 * to init, which must be called first. Analytics, crash reporting, messaging and push registration
 * start only after analytics consent. Ads start through HWMAdsManager only when the user should
 * see them. Otherwise the completion's reloadAds is called directly.
 */
package com.torbenor.fightlist.managers;

import android.app.Activity;
import android.content.Context;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParseInstallation;
import com.parse.fcm.ParseFCM;
import com.torbenor.fightlist.interfaces.HWMIGrpdCompletion;

public class HWMGrpdManager {
    private static HWMGrpdManager instance;
    private Context context;
    private Activity activity;

    public static HWMGrpdManager getInstance()
    {
        if (instance == null) {
            instance = new HWMGrpdManager();
        }
        return instance;
    }

    /**
     * The same Activity serves as both the Activity and the Context for the SDK calls.
     */
    public void init(Activity activity) {
        this.activity = activity;
        context = activity;
    }

    public void initializeAdsAndAnalyticsConsentAccordingToUserPreference(HWMIGrpdCompletion iCompletion) {
        initializeAnalyticsConsentIfPossible();
        initializeAppLovinMaxMediationIfPossible(iCompletion);
    }

    private void initializeAnalyticsConsentIfPossible() {
        // Without consent, none of the services below are started by this method.
        if (!HWMUserManager.getInstance().userHasAcceptedAnalyticsConsent()) {
            return;
        }
        GameAnalytics.initialize(activity, "YOUR_GAMEANALYTICS_GAME_KEY", "YOUR_GAMEANALYTICS_SECRET_KEY");
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // A messaging token is requested only when the Parse installation has no deviceToken yet.
        // A failed request registers nothing.
        if (installation != null && installation.getString("deviceToken") == null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            ParseFCM.register(task.getResult());
                        }
                    });
        }
        HWMUserPreferences preferences = HWMUserPreferences.getInstance();
        // The persisted flag makes the first-launch event queue only once, as long as preferences
        // are kept.
        if (!preferences.getBoolean("HAS_LAUNCHED_APP_FIRST_TIME")) {
            preferences.saveBoolean("HAS_LAUNCHED_APP_FIRST_TIME", true);
            HWMUserManager.getInstance().addGameAnalyticsEvent("FirstTimeAppLaunched:android");
        }
        // Sends the queued analytics events, including a first-launch event added just above.
        HWMUserManager.getInstance().sendGameAnalyticsEventRequests();
    }

    private void initializeAppLovinMaxMediationIfPossible(HWMIGrpdCompletion iCompletion) {
        // When ads are shown, the completion is passed to HWMAdsManager.init. When they are not,
        // reloadAds runs here at once.
        if (HWMUserManager.getInstance().shouldDisplayAds()) {
            HWMAdsManager.getInstance().init(context, iCompletion);
        } else {
            if (iCompletion != null) {
                iCompletion.reloadAds();
            }
        }
    }
}
