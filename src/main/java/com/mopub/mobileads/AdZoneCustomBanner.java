/*
 * Connects the MoPub banner custom-event lifecycle to an AdZoneView. loadBanner stores the context
 * and listener, reads the ad unit id from the server extras, and turns the integer width and
 * height from the local extras into an expandable type. It then builds the view and asks it for an
 * ad. The anonymous AdZoneViewListener passes each AdZone event on to the stored MoPub banner
 * listener, and AdZoneUtility turns AdZone errors into MoPub codes. onSuccess rebuilds the view
 * from the fields loadBanner saved, so it depends on loadBanner having run first.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.fractionalmedia.sdk.AdZoneError;
import com.fractionalmedia.sdk.AdZoneExpandableType;
import com.fractionalmedia.sdk.AdZoneView;
import com.fractionalmedia.sdk.AdZoneViewListener;
import com.fractionalmedia.sdk.InitializationListener;

import java.util.Map;

public class AdZoneCustomBanner extends CustomEventBanner  implements InitializationListener {
    private static final String TAG = "MoPub";
    private AdZoneView mAdView;
    private Context mContext;
    private CustomEventBannerListener mEventListener;
    private AdZoneExpandableType mExpandableType;
    private String adZoneAdUnitId = null;

    @Override
    protected void loadBanner(final Context context,
                              CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mContext = context;
        mEventListener = customEventBannerListener;

        // When the key is absent the id stays null, and that null is still passed on to loadAd.
        if (serverExtras.containsKey(AdZoneUtility.ADZONE_ID)) {
            adZoneAdUnitId = serverExtras.get(AdZoneUtility.ADZONE_ID);
        }

        // Validation comes before the Integer casts below, so a missing or wrongly typed size is
        // reported as a configuration error before any cast is attempted.
        if (!validateLocalExtras(localExtras)) {
            mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mExpandableType = AdZoneExpandableType.expandableFromSize((Integer) localExtras.get("com_mopub_ad_width"), (Integer) localExtras.get("com_mopub_ad_height"));

        // A null result means the width and height match no expandable type that AdZone supports.
        if (mExpandableType == null) {
            mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mAdView = new AdZoneView(mContext, null, mExpandableType);
        requestAdZone(adZoneAdUnitId);
    }

    @Override
    protected void onInvalidate() {
        if (mAdView != null) {
            mAdView.clearAd();
        }
        mAdView = null;
    }

    /**
     * Any exception from loadAd is caught and reported to MoPub as a configuration error, so the
     * caller never sees it.
     */
    private void requestAdZone(String adZoneAdUnitId) {
        Log.d(TAG, "Request Ad from AdZone custom banner, version " + AdZoneUtility.getVersion());
        try {
            mAdView.loadAd(adZoneAdUnitId, createAdListener());
        } catch (Exception ex) {
            Log.d(TAG, "Ad request rejected ");
            if (mEventListener != null) {
                mEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    private AdZoneViewListener createAdListener() {
        return new AdZoneViewListener() {
            @Override
            public void OnLoaded(AdZoneView adZoneView) {
                Log.d(TAG, "Ad loaded");
                // The view is told to show its ad before it is handed to MoPub as the banner view.
                adZoneView.showAd();
                if (mEventListener != null) {
                    mEventListener.onBannerLoaded(adZoneView);
                }
            }

            @Override
            public void OnFailed(AdZoneView adZoneView, AdZoneError error) {
                Log.d(TAG, error.toString() + " Ad failed");
                if (mEventListener != null) {
                    mEventListener.onBannerFailed(AdZoneUtility.getMoPubError(error));
                }
            }

            @Override
            public void OnClicked(AdZoneView adZoneView) {
                Log.d(TAG, "Ad clicked");
                if (mEventListener != null) {
                    mEventListener.onBannerClicked();
                }
            }

            @Override
            public void OnExpanded(AdZoneView adZoneView) {
                Log.d(TAG, "Ad expanded ");
                if (mEventListener != null) {
                    mEventListener.onBannerExpanded();
                }
            }

            @Override
            public void OnCollapsed(AdZoneView adZoneView) {
                Log.d(TAG, "Ad closed");
                if (mEventListener != null) {
                    mEventListener.onBannerCollapsed();
                }
            }
        };
    }

    /**
     * Returns true only when both keys hold Integer values. A null map, a missing key or another
     * numeric type, such as a Long 320, gives false.
     */
    boolean validateLocalExtras(final Map<String, Object> localExtras) {
        if (localExtras == null) {
            return false;
        }
        final Object width = localExtras.get("com_mopub_ad_width");
        final Object height = localExtras.get("com_mopub_ad_height");
        boolean result = width instanceof Integer && height instanceof Integer;
        return result;
    }

    /**
     * Reuses mContext, mExpandableType and adZoneAdUnitId as loadBanner left them, replacing any
     * earlier view.
     */
    @Override
    public void onSuccess() {
        mAdView = new AdZoneView(mContext, null, mExpandableType);
        requestAdZone(adZoneAdUnitId);
    }

    @Override
    public void onFailure(AdZoneError error) {
        // The AdZone initialization error is translated through AdZoneUtility, with null becoming
        // UNSPECIFIED.
        if (mEventListener != null) {
            mEventListener.onBannerFailed(AdZoneUtility.getMoPubError(error));
        }
    }
}
