// Stand-in for SafeDK's ad touch instrumentation: takes the call; nothing is recorded.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {
    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
    }
}
