/*
 * Loads and shows rewarded video ads and reports the outcome to one HWMIRewardedVideo listener.
 * init creates the ad object, makes this class its listener and starts a load; the SDK callbacks
 * then update rewardVideoIsLoaded and tell the listener about success or failure. Failed loads are
 * retried with a growing delay, and each time an ad is hidden another one is requested. The
 * watching and reward flags link showVideo to the later callbacks, so the listener learns whether
 * the reward was earned.
 */
package com.torbenor.fightlist.managers;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class HWMRewardedVideoManager implements MaxRewardedAdListener {

    public static final String REWARD_VIDEO_AD_UNIT = "YOUR_AD_UNIT_ID";

    private HWMIRewardedVideo iRewardedVideo;

    /**
     * Public mirror of whether an ad is ready, set on load and on a ready check, and cleared on
     * failure or when a show starts.
     */
    public Boolean rewardVideoIsLoaded = false;

    private MaxRewardedAd rewardedAd;
    /**
     * Number of load failures since the last success, used to choose the retry delay.
     */
    private int retryAttempt;

    private static HWMRewardedVideoManager instance;

    private Boolean isWatchingRewardedVideo = false;
    /**
     * Set by onUserRewarded during a show and read when the ad is hidden.
     */
    private boolean shouldGiveReward = false;

    public static HWMRewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new HWMRewardedVideoManager();
        }

        return instance;
    }

    /**
     * Must be called before the other methods, because loadVideo and showVideo work on the ad
     * object created here.
     */
    public void init(HWMIRewardedVideo iRewardedVideo) {
        this.iRewardedVideo = iRewardedVideo;

        rewardedAd = MaxRewardedAd.getInstance(REWARD_VIDEO_AD_UNIT);
        rewardedAd.setListener(this);
        loadVideo();
    }

    public void loadVideo() {
        // pre-condition to show partner ads
        if (HWMUserManager.getInstance().shouldDisplayAds() && !HWMAdsManager.getInstance().canRequestAds()) {
            // With ads to be shown but ad requests not allowed, nothing is loaded and the listener
            // is not called.
            return;
        }

        // When an ad is already ready no load is made and the listener is told straight away;
        // otherwise the answer comes later through onAdLoaded or onAdLoadFailed.
        if (rewardedAd == null || !rewardedAd.isReady()) {
            System.out.println(">>>>>>>>>>>>>>> Loading reward video ad");
            rewardedAd.loadAd();
        } else {
            System.out.println(">>>>>>>>> Has reward video");
            rewardVideoIsLoaded = true;
            if (iRewardedVideo != null) {
                iRewardedVideo.didSuccessToLoadVideo();
            }
        }
    }

    public void showVideo(Activity activity) {
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardVideoIsLoaded = false;
            isWatchingRewardedVideo = true;
            // The reward flag is cleared before each show so a reward from an earlier ad cannot
            // carry over.
            shouldGiveReward = false;

            HWMUserManager.getInstance().addGameAnalyticsEvent("DidWatchRewardedVideo:android");
            rewardedAd.showAd(activity);
        } else {
            rewardVideoIsLoaded = false;
            if (iRewardedVideo != null) {
                iRewardedVideo.didFailToLoadVideo();
            }

            // With no ready ad the listener hears of the failure at once and a new load is started
            // for the next try.
            loadVideo();
        }
    }

    public boolean hasVideo() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        // Reset retry attempt
        retryAttempt = 0;
        // A successful load resets the backoff, so the next failure waits 2 seconds again.
        rewardVideoIsLoaded = true;
        if (iRewardedVideo != null) {
            iRewardedVideo.didSuccessToLoadVideo();
        }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays up to a maximum delay of 64 seconds

        retryAttempt++;
        // Attempt 1 waits 2 s, attempt 3 waits 8 s, and from attempt 6 on the delay stays at 2^6 =
        // 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // The retry is posted through a Handler created on the calling thread, so it runs later on
        // that thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);

        rewardVideoIsLoaded = false;
        if (iRewardedVideo != null) {
            iRewardedVideo.didFailToLoadVideo();
        }
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        // Reports an unfinished watch only for a show started by showVideo, then loads a new ad
        // directly.
        if (isWatchingRewardedVideo) {
            isWatchingRewardedVideo = false;
            if (iRewardedVideo != null) {
                iRewardedVideo.didFinishToWatchVideo(false);
            }
        }
        rewardedAd.loadAd();
    }

    @Override
    public void onAdHidden(final MaxAd maxAd) {
        // Rewarded ad is hidden. Pre-load the next ad
        if (isWatchingRewardedVideo) {
            if (iRewardedVideo != null) {
                // Passes whether onUserRewarded fired during this show, so closing early gives
                // false.
                iRewardedVideo.didFinishToWatchVideo(shouldGiveReward);
            }
            isWatchingRewardedVideo = false;
        }

        loadVideo();
    }

    /**
     * May arrive before onAdHidden; it only sets the flag and the listener is told when the ad
     * closes.
     */
    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        // Rewarded ad was displayed and user should receive the reward
        shouldGiveReward = true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    public interface HWMIRewardedVideo {
        /**
         * Implemented by the screen passed to init; it receives every load result and the end of
         * each show.
         */
        void didSuccessToLoadVideo();

        void didFailToLoadVideo();

        void didFinishToWatchVideo(boolean hasWatchedCompletely);
    }
}
