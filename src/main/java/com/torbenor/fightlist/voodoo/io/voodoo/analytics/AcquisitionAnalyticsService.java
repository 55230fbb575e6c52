/*
 * Wraps the Tenjin SDK: initialize gets the SDK instance for a key, connects it and marks the
 * service ready, while the two tracking methods forward event names or purchase details to it.
 * Both tracking methods throw a RuntimeException if initialize has not completed first.
 */
package com.torbenor.fightlist.voodoo.io.voodoo.analytics;

import android.content.Context;

import com.tenjin.android.TenjinSDK;

public class AcquisitionAnalyticsService {

    private TenjinSDK tenjin;
    /**
     * Stays false until initialize finishes, keeping the tracking methods from using a null
     * tenjin.
     */
    private Boolean isInitialized = false;

    public void initialize(String runtimeKey, Context context) {
        tenjin = TenjinSDK.getInstance(context, runtimeKey);
        tenjin.connect();
        // Set only after connect returns, so if getInstance or connect throws, the service stays
        // uninitialized.
        isInitialized = true;
    }

    public void trackEvents(AcquisitionAnalyticsEvent event) {
        if(!isInitialized){
            throw new RuntimeException("Attempting to call an acquisition analytics operation without initializing service!");
        }
        tenjin.eventWithName(event.getName());
    }

    /**
     * Track a transaction event
     */
    public void trackTransaction(AcquisitionAnalyticsTransaction acquisitionAnalyticsTransaction) {
        if(!isInitialized){
            throw new RuntimeException("Attempting to call an acquisition analytics operation without initializing service!");
        }
        tenjin.transaction(acquisitionAnalyticsTransaction.getProductName(),
                acquisitionAnalyticsTransaction.getCurrencyCode(),
                acquisitionAnalyticsTransaction.getQuantity(),
                acquisitionAnalyticsTransaction.getUnitPrice()
        );
    }
}
