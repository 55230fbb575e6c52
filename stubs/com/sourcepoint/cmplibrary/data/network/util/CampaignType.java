// Stand-in for the consent library's campaign types.
package com.sourcepoint.cmplibrary.data.network.util;

public enum CampaignType {
    GDPR
}
