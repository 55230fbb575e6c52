// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: hears how an acknowledgement ended.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
