// Stand-in for the Parse SDK's ParseACL: the stand-in server does not enforce grants, so none are kept.
package com.parse;

public class ParseACL {
    public void setReadAccess(ParseUser user, boolean allowed) {
    }

    public void setWriteAccess(ParseUser user, boolean allowed) {
    }
}
