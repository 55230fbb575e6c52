// Stand-in for the Adjust attribution SDK: takes the start call; there is no attribution service here.
package com.adjust.sdk;

public class Adjust {
    public static void initSdk(AdjustConfig config) {
    }
}
