// Stand-in for the Parse SDK callback DeleteCallback (delivered on the main looper).
package com.parse;

public interface DeleteCallback {
    void done(ParseException e);
}
