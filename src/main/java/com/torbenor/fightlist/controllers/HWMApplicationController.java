package com.torbenor.fightlist.controllers;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.parse.Parse;
import com.parse.ParseObject;
import com.torbenor.fightlist.managers.HWMGreenDaoManager;
import com.torbenor.fightlist.managers.HWMLanguageManager;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMSecureUserPreferences;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.models.HWMAnswer;
import com.torbenor.fightlist.models.HWMAnswerProposition;
import com.torbenor.fightlist.models.HWMDatas;
import com.torbenor.fightlist.models.HWMDatasProposition;
import com.torbenor.fightlist.models.HWMFakeAd;
import com.torbenor.fightlist.models.HWMFilter;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMMessage;
import com.torbenor.fightlist.models.HWMQuestion;
import com.torbenor.fightlist.models.HWMRankingRange;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;

/**
 * Initialises the stores and managers before any activity starts, and tells HWMBaseActivity
 * whether the app comes back from the background: each pause starts a short timer, and a resume
 * before it fires counts as a move between the app's own activities.
 */
public class HWMApplicationController extends Application {

    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * True at start, so the first resume of a run counts as becoming active (Home's daily reward
     * is only offered from onBecomeActive).
     */
    public boolean wasInBackground = true;

    private final Handler activityTransitionHandler = new Handler(Looper.getMainLooper());
    private final Runnable activityTransitionRunnable = new Runnable() {
        @Override
        public void run() {
            wasInBackground = true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.enableLocalDatastore(this);
        ParseObject.registerSubclass(HWMAnswer.class);
        ParseObject.registerSubclass(HWMAnswerProposition.class);
        ParseObject.registerSubclass(HWMDatas.class);
        ParseObject.registerSubclass(HWMDatasProposition.class);
        ParseObject.registerSubclass(HWMFakeAd.class);
        ParseObject.registerSubclass(HWMFilter.class);
        ParseObject.registerSubclass(HWMMatch.class);
        ParseObject.registerSubclass(HWMMessage.class);
        ParseObject.registerSubclass(HWMQuestion.class);
        ParseObject.registerSubclass(HWMRankingRange.class);
        ParseObject.registerSubclass(HWMSet.class);
        ParseObject.registerSubclass(HWMUser.class);
        Parse.initialize(this);

        HWMUserPreferences.getInstance().init(this);
        HWMSecureUserPreferences.getInstance().init(this);
        HWMGreenDaoManager.getInstance().init(this);
        // Reads the stored player images, so it comes after the greenDAO init.
        HWMLocalCache.getInstance().init();
        // Reads the preferences and the current Parse user, then applies the language.
        HWMLanguageManager.getInstance().init(this);
    }

    public void startActivityTransitionTimer() {
        activityTransitionHandler.removeCallbacks(activityTransitionRunnable);
        activityTransitionHandler.postDelayed(activityTransitionRunnable, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        activityTransitionHandler.removeCallbacks(activityTransitionRunnable);
        wasInBackground = false;
    }
}
