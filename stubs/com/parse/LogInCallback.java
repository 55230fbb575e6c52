// Stand-in for the Parse SDK callback LogInCallback (delivered on the main looper).
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
