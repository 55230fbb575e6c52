// Stand-in for the Parse SDK callback LogOutCallback (delivered on the main looper).
package com.parse;

public interface LogOutCallback {
    void done(ParseException e);
}
