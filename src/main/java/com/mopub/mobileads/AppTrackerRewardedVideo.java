/*
 * Connects the AppTracker SDK to MoPub's rewarded video flow. The first checkAndInitializeSdk call
 * registers this object as AppTracker's module listener and starts a session with the server's
 * api_key. loadWithSdkInitialized then reports success at once if an ad for the "reward" location
 * is ready, or asks AppTracker to cache one. showVideo opens that module, and AppTracker's
 * callbacks are passed to MoPubRewardedVideoManager under mApiKey. showVideo uses mActivity, so a
 * load or initialization must set it first.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppTrackerRewardedVideo extends CustomEventRewardedVideo implements AppModuleListener {
     private static final String TAG = "AppTrackerRewardedVideo";
     private static final String ADAPTER_VERSION = "3.2";

    private static final String API_KEY = "api_key";
    private static final String LOCATION_CODE = "reward";
    /**
     * Static and shared across instances, but the constructor puts a new false flag here each time
     * an instance is made.
     */
    private static AtomicBoolean sIsInitialized;
    /**
     * Its application context is what showVideo passes to AppTracker.loadModule.
     */
    private Activity mActivity;

    private String mApiKey;
    private LifecycleListener mLifecycleListener = new BaseLifecycleListener() {
        @Override
        public void onPause(Activity activity) {
          super.onPause(activity);
        }
        @Override
        public void onResume(Activity activity) {
          super.onResume(activity);
        }
    };

    public AppTrackerRewardedVideo() {
        sIsInitialized = new AtomicBoolean(false);
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return mLifecycleListener;
    }
    @Override
    protected String getAdNetworkId() {
        return mApiKey;
    }
    @Override
    protected void onInvalidate() {
        // Clears the listener so AppTracker callbacks stop reaching this adapter.
        AppTracker.setModuleListener(null);
    }

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity,
            Map<String, Object> localExtras, Map<String, String> serverExtras)
            throws Exception {
        // getAndSet(true) makes only the call that finds the flag false do the setup; later calls
        // return false.
        if (!sIsInitialized.getAndSet(true)) {
            Log.i(TAG, "Adapter version - " + ADAPTER_VERSION);
            // An empty or missing api_key reports ADAPTER_CONFIGURATION_ERROR and falls through to
            // return false.
            if (!TextUtils.isEmpty(serverExtras.get(API_KEY))) {
                mApiKey = serverExtras.get(API_KEY);
                mActivity = launcherActivity;

                // The framework and listener are set before startSession, so callbacks from the
                // session reach this object.
                AppTracker.setFramework("mopub");
                AppTracker.setModuleListener(this);
                AppTracker.startSession(launcherActivity.getApplicationContext(), mApiKey);
                return true;
            } else {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppTrackerRewardedVideo.class,
            AppTrackerRewardedVideo.class.getSimpleName(),
                        MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
        return false;
    }
    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
            Map<String, String> serverExtras) throws Exception {

        // The key is checked again here because this path can run without the setup branch having
        // stored it.
        if (TextUtils.isEmpty(serverExtras.get(API_KEY))) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppTrackerRewardedVideo.class,
                    AppTrackerRewardedVideo.class.getSimpleName(),
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mApiKey = serverExtras.get(API_KEY);
        mActivity = activity;

        // If a reward ad is already ready, success is reported now; otherwise onModuleCached
        // reports it once caching ends.
        if (AppTracker.isAdReady(LOCATION_CODE)) {
            Log("loadWithSdkInitialized isAdReady true");
            Log("Ad available so trigger onRewardedVideoLoadSuccess");
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AppTrackerRewardedVideo.class, mApiKey);
        } else {
            AppTracker.loadModuleToCache(activity.getApplicationContext(),LOCATION_CODE);
        }
    }
    @Override
    protected boolean hasVideoAvailable() {
        return AppTracker.isAdReady(LOCATION_CODE);
    }
    @Override
    protected void showVideo() {
        // With no ready ad, the failure is a playback error with NETWORK_NO_FILL rather than a
        // load failure.
        if (hasVideoAvailable()) {
            AppTracker.loadModule(mActivity.getApplicationContext(),LOCATION_CODE);
        } else {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AppTrackerRewardedVideo.class, mApiKey,
                    MoPubErrorCode.NETWORK_NO_FILL);
        }
    }
    @Override
    public void onModuleCached(String s) {
        Log("AppTracker Rewarded Video loaded successfully");
        Log("going to trigger onRewardedVideoLoadSuccess");
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AppTrackerRewardedVideo.class, mApiKey);
    }

    @Override
    public void onModuleLoaded(String s) {
        MoPubRewardedVideoManager.onRewardedVideoStarted(AppTrackerRewardedVideo.class, mApiKey);
    }

    @Override
    public void onModuleClosed(String s, boolean b) {
        // Close is always reported; completion follows only when the flag is true, with an
        // empty-label reward of amount 0.
        MoPubRewardedVideoManager.onRewardedVideoClosed(AppTrackerRewardedVideo.class, mApiKey);
        if (b)
            MoPubRewardedVideoManager.onRewardedVideoCompleted(AppTrackerRewardedVideo.class, mApiKey, MoPubReward.success("", 0));
    }

    @Override
    public void onModuleClicked(String s) {
        MoPubRewardedVideoManager.onRewardedVideoClicked(AppTrackerRewardedVideo.class, mApiKey);
    }

    @Override
    public void onModuleFailed(String s, String s1, boolean b) {
        // Any module failure is reported as a load failure with NETWORK_NO_FILL, whatever the two
        // extra arguments hold.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppTrackerRewardedVideo.class, mApiKey, MoPubErrorCode.NETWORK_NO_FILL);
    }
    private void Log(String text) {
        MoPubLog.d(text);
    }
}
