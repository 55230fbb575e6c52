/*
 * Connects the MoPub rewarded-video adapter to AdZone rewarded requests. Every outcome is reported
 * through static MoPubRewardedVideoManager calls keyed by this class and mAdZoneID.
 * loadWithSdkInitialized resets and reads the id, saves the activity, and starts a request through
 * AdZone.Rewarded. hasVideoAvailable and showVideo gate playback on whether that request is ready.
 * The listener forwards load, failure, click and close, and grants the reward when AdZone calls
 * shouldRewardUser.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.fractionalmedia.sdk.AdRequest;
import com.fractionalmedia.sdk.AdZone;
import com.fractionalmedia.sdk.AdZoneError;
import com.fractionalmedia.sdk.InitializationListener;
import com.fractionalmedia.sdk.RewardedAdRequestListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

public class AdZoneCustomRewardedVideo extends CustomEventRewardedVideo implements  InitializationListener {
    private static final String TAG = "MoPub";
    private AdRequest mAdRequest;
    private Activity mActivity;
    private String mAdZoneID;

    @Override
    protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        // The reset keeps an id from an earlier load from surviving when the server extras lack
        // the key.
        mAdZoneID = null;
        mActivity = activity;
        if (serverExtras.containsKey(AdZoneUtility.ADZONE_ID)) {
            mAdZoneID = serverExtras.get(AdZoneUtility.ADZONE_ID);
        }

        // The activity must be stored first, because requestAdZoneRewarded passes mActivity to
        // AdZone.Rewarded.
        mAdRequest = requestAdZoneRewarded(mAdZoneID);
    }

    @Override
    protected String getAdNetworkId() {
        // Returns an empty string when there is no request, for example after onInvalidate.
        return mAdRequest != null ? mAdRequest.getAdUnitID() : "";
    }

    /**
     * Always returns false and does no initialization of its own.
     */
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        return false;
    }

    /**
     * No lifecycle callbacks are registered for this adapter.
     */
    protected LifecycleListener getLifecycleListener() {
        return null;
    }


    @Override
    protected void onInvalidate() {
        mAdRequest = null;
        mActivity = null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Ready means a request exists and AdZone reports it can be shown.
        return mAdRequest != null && mAdRequest.isReadyToShow();
    }

    @Override
    protected void showVideo() {
        if (hasVideoAvailable()) {
            Log.d(TAG, "Rewarded Ad available. Showing...");

            // The boolean from Show is not checked; started is reported as soon as Show returns.
            mAdRequest.Show();

            MoPubRewardedVideoManager.onRewardedVideoStarted(AdZoneCustomRewardedVideo.class, mAdZoneID);
        } else {
            // A show attempt with nothing ready is reported through the load-failure channel with
            // VIDEO_NOT_AVAILABLE.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class, mAdZoneID, MoPubErrorCode.VIDEO_NOT_AVAILABLE);

            Log.d(TAG, "Rewarded Ad is not available.");
        }
    }

    protected AdRequest requestAdZoneRewarded(String adZoneAdUnitId) {
        if (TextUtils.isEmpty(adZoneAdUnitId)) {
            Log.d(TAG, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString() + " AdZone Ad unit ID is null or empty.");
            // During loadWithSdkInitialized, mAdRequest still holds the previous request or null
            // at this point, so the id reported is that request's ad unit id or "".
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class, getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return null;
        }
        Log.d(TAG, "Request Rewarded ad from AdZone custom rewarded, version " + AdZoneUtility.getVersion());
        return AdZone.Rewarded(mActivity, adZoneAdUnitId, createAdListener());
    }

    private RewardedAdRequestListener createAdListener() {
        return new RewardedAdRequestListener() {
            @Override
            public void OnLoaded(AdRequest request) {
                Log.d(TAG, "Rewarded Ad loaded");

                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void OnFailed(AdRequest request, AdZoneError error) {
                Log.d(TAG, error.toString() + " Rewarded Ad failed.");

                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class, mAdZoneID, AdZoneUtility.getMoPubError(error));
            }

            @Override
            public void OnClicked(AdRequest request) {
                Log.d(TAG, "Rewarded Ad clicked");

                MoPubRewardedVideoManager.onRewardedVideoClicked(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void OnExpanded(AdRequest request) {

            }

            @Override
            public void OnCollapsed(AdRequest request) {
                Log.d(TAG, "Rewarded Ad closed");

                MoPubRewardedVideoManager.onRewardedVideoClosed(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void shouldRewardUser() {
                Log.d(TAG, "Reward user ");

                // The reward has an empty label and an amount of 0, for example
                // MoPubReward.success("", 0).
                MoPubRewardedVideoManager.onRewardedVideoCompleted(
                        AdZoneCustomRewardedVideo.class,
                        mAdZoneID,
                        MoPubReward.success("", 0));
            }
        };
    }

    @Override
    public void onSuccess() {
        // Issues a new request using the id saved by the last load.
        mAdRequest = requestAdZoneRewarded(mAdZoneID);
    }

    @Override
    public void onFailure(AdZoneError error) {
        // The AdZone error is mapped through AdZoneUtility, so null becomes UNSPECIFIED.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class, mAdZoneID, AdZoneUtility.getMoPubError(error));
    }
}
