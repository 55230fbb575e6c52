// Stand-in for Parse's FCM registration: the push token is stored on this device's installation and saved.
package com.parse.fcm;

import com.parse.ParseInstallation;

public final class ParseFCM {
    public static void register(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("deviceToken", token);
        installation.saveInBackground();
    }
}
