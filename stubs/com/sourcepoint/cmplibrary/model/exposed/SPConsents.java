// Stand-in for the consent library's consents handed to the client.
package com.sourcepoint.cmplibrary.model.exposed;

public class SPConsents {
    private final SPGDPRConsent gdpr;

    public SPConsents(SPGDPRConsent gdpr) {
        this.gdpr = gdpr;
    }

    public SPGDPRConsent getGdpr() {
        return gdpr;
    }
}
