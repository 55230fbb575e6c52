// Stand-in for the consent library's factory.
package com.sourcepoint.cmplibrary.creation;

import android.app.Activity;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;

public class FactoryKt {
    public static SpConsentLib makeConsentLib(SpConfig spConfig, Activity activity, SpClient spClient) {
        return new SpConsentLib(spConfig, activity, spClient);
    }
}
