// Stand-in for the consent library's GDPR grants of one vendor: purpose id to granted.
package com.sourcepoint.cmplibrary.model.exposed;

import java.util.Map;

public class GDPRPurposeGrants {
    private final Map<String, Boolean> purposeGrants;

    public GDPRPurposeGrants(Map<String, Boolean> purposeGrants) {
        this.purposeGrants = purposeGrants;
    }

    public Map<String, Boolean> getPurposeGrants() {
        return purposeGrants;
    }
}
