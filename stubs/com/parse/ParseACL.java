// Stand-in for the Parse SDK's ParseACL: the read and write grants by user objectId, kept with the object (the stand-in server does not enforce them).
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseACL {
    final Map<String, Boolean> readAccess = new HashMap<>();
    final Map<String, Boolean> writeAccess = new HashMap<>();

    public void setReadAccess(ParseUser user, boolean allowed) {
        readAccess.put(user.getObjectId(), allowed);
    }

    public void setWriteAccess(ParseUser user, boolean allowed) {
        writeAccess.put(user.getObjectId(), allowed);
    }
}
