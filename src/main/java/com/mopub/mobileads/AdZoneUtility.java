/*
 * Static helpers shared by the three AdZone adapters: the server-extras key for the ad unit id,
 * the AdZone version string used in log lines, and the mapping from AdZone errors to MoPub errors.
 * The private constructor keeps the class from being instantiated.
 */
package com.mopub.mobileads;

import com.fractionalmedia.sdk.AdZone;
import com.fractionalmedia.sdk.AdZoneError;

public final class AdZoneUtility {

    /**
     * Key under which the MoPub server extras carry the AdZone ad unit id.
     */
    public static final String ADZONE_ID = "adZoneID";

    private AdZoneUtility() {
        // Do Nothing
    }

    public static String getVersion() {
        return AdZone.getVersion();
    }

    /**
     * A null error and any constant not listed map to UNSPECIFIED, and three of the listed
     * constants share INTERNAL_ERROR.
     */
    public static MoPubErrorCode getMoPubError(AdZoneError error) {
        if (error == null) {
            return MoPubErrorCode.UNSPECIFIED;
        }
        switch (error) {
            case E_30400:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case E_30403:
                return MoPubErrorCode.SERVER_ERROR;
            case E_30402:
            case E_30501:
            case E_30601:
                return MoPubErrorCode.INTERNAL_ERROR;
            case E_30600:
                return MoPubErrorCode.NO_CONNECTION;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }
}
