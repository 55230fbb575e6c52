// Stand-in for the consent library's factory.
package com.lorrefen.cmplibrary.creation;

import android.app.Activity;

import com.lorrefen.cmplibrary.SpClient;
import com.lorrefen.cmplibrary.SpConsentLib;

public class FactoryKt {
    public static SpConsentLib makeConsentLib(SpConfig spConfig, Activity activity, SpClient spClient) {
        return new SpConsentLib(spConfig, activity, spClient);
    }
}
