// Stand-in for the consent library's GDPR consent: vendor id to that vendor's purpose grants.
package com.sourcepoint.cmplibrary.model.exposed;

import java.util.Map;

public class GDPRConsent {
    private final Map<String, GDPRPurposeGrants> grants;

    public GDPRConsent(Map<String, GDPRPurposeGrants> grants) {
        this.grants = grants;
    }

    public Map<String, GDPRPurposeGrants> getGrants() {
        return grants;
    }
}
