// Stand-in for the Parse SDK callback SignUpCallback (delivered on the main looper).
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
