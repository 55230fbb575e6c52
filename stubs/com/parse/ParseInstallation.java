// Stand-in for the Parse SDK's ParseInstallation: the one installation of this device, saved like any object.
package com.parse;

import java.util.Locale;
import java.util.UUID;

@ParseClassName("_Installation")
public class ParseInstallation extends ParseObject {
    static ParseInstallation current;

    /**
     * The installation lives only in memory here; the SDK keeps it on disk across launches.
     */
    public static ParseInstallation getCurrentInstallation() {
        if (current == null) {
            Locale locale = Locale.getDefault();
            current = new ParseInstallation();
            current.put("installationId", UUID.randomUUID().toString());
            current.put("deviceType", "android");
            current.put("localeIdentifier", locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry());
        }
        return current;
    }

    public static ParseQuery<ParseInstallation> getQuery() {
        return ParseQuery.getQuery(ParseInstallation.class);
    }
}
