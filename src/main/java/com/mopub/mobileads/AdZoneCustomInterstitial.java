/*
 * Adapts the MoPub interstitial lifecycle to an AdZone AdRequest. loadInterstitial keeps the
 * listener and the ad unit id from the server extras, starts an interstitial request through
 * AdZone.Interstitial, and holds the request in mAdRequest. showInterstitial shows the ad only
 * when that request reports it is ready, and any other outcome ends in an UNSPECIFIED failure. The
 * request listener turns load, failure, click and collapse into MoPub's loaded, failed, clicked
 * and dismissed calls, and ignores expansion. onSuccess issues a new request with the stored id.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fractionalmedia.sdk.AdRequest;
import com.fractionalmedia.sdk.AdRequestListener;
import com.fractionalmedia.sdk.AdZone;
import com.fractionalmedia.sdk.AdZoneError;
import com.fractionalmedia.sdk.InitializationListener;

import java.util.Map;

public class AdZoneCustomInterstitial extends CustomEventInterstitial implements InitializationListener {
    private static final String TAG = "MoPub";
    private Context mContext;
    private CustomEventInterstitialListener mEventListener;
    /**
     * Package-visible, and null until the server extras supply an id.
     */
    String adZoneAdUnitId = null;
    private AdRequest mAdRequest;

    @Override
    protected void loadInterstitial(final Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mContext = context;
        mEventListener = customEventInterstitialListener;

        if (serverExtras.containsKey(AdZoneUtility.ADZONE_ID)) {
            adZoneAdUnitId = serverExtras.get(AdZoneUtility.ADZONE_ID);
        }

        // Holds null when the id is empty and a listener is present, because the failure has
        // already been reported.
        mAdRequest = requestAdZoneInterstitial(adZoneAdUnitId);
    }

    @Override
    public void showInterstitial() {
        try {
            if (mAdRequest != null && mAdRequest.isReadyToShow()) {
                // If Show returns false, control falls through to the failure report at the end of
                // the method.
                if (mAdRequest.Show()) {
                    if (mEventListener != null) {
                        mEventListener.onInterstitialShown();
                    }
                    return;
                }
            } else {
                if (mAdRequest == null) {
                    Log.e(TAG, "Interstitial Ad is in invalid state, failed to Show");
                } else {
                    Log.e(TAG, "Interstitial Ad is in invalid state - " + mAdRequest.getAdRequestState().toString() +", failed to Show");
                }
            }
        } catch (Exception ex) {
            // The exception is only logged here; the failure callback below still runs.
            Log.e(TAG, "Failed to show Interstitial Ad, " + ex.getMessage());
        }
        // Reached for a null request, a request that is not ready, a false Show, or a caught
        // exception.
        if (mEventListener != null) {
            mEventListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    protected void onInvalidate() {
        // With the request dropped, a later showInterstitial takes the failure path.
        mAdRequest = null;
    }

    protected AdRequest requestAdZoneInterstitial(String adZoneAdUnitId) {
        // TextUtils.isEmpty is true for both null and "". The check also needs a listener, so with
        // no listener an empty id still goes on to AdZone.Interstitial.
        if (TextUtils.isEmpty(adZoneAdUnitId) && mEventListener != null) {
            mEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return null;
        }
        Log.d(TAG, "Request Interstitial Ad from AdZone custom interstitial, version " + AdZoneUtility.getVersion());
        return AdZone.Interstitial(mContext, adZoneAdUnitId, createAdListener());
    }

    private AdRequestListener createAdListener() {
        return new AdRequestListener() {
            @Override
            public void OnLoaded(AdRequest request) {
                Log.d(TAG, "Interstitial Ad loaded");
                if (mEventListener != null) {
                    mEventListener.onInterstitialLoaded();
                }
            }

            @Override
            public void OnFailed(AdRequest request, AdZoneError error) {
                Log.d(TAG, error.toString() + " Interstitial Ad failed");
                if (mEventListener != null) {
                    mEventListener.onInterstitialFailed(AdZoneUtility.getMoPubError(error));
                }
            }

            @Override
            public void OnClicked(AdRequest request) {
                Log.d(TAG, "Interstitial Ad clicked");
                if (mEventListener != null) {
                    mEventListener.onInterstitialClicked();
                }
            }

            // Expansion has no MoPub interstitial counterpart, so nothing is forwarded.
            @Override
            public void OnExpanded(AdRequest request) {

            }

            @Override
            public void OnCollapsed(AdRequest request) {
                // Collapse is the point at which the interstitial counts as dismissed.
                Log.d(TAG, "Interstitial Ad closed");
                if (mEventListener != null) {
                    mEventListener.onInterstitialDismissed();
                }
            }
        };
    }

    @Override
    public void onSuccess() {
        // Replaces any current request with a new one for the id saved by loadInterstitial.
        mAdRequest = requestAdZoneInterstitial(adZoneAdUnitId);
    }

    @Override
    public void onFailure(AdZoneError error) {
        if (mEventListener != null) {
            mEventListener.onInterstitialFailed(AdZoneUtility.getMoPubError(error));
        }
    }
}
