// Stand-in for the Parse SDK callback SaveCallback (delivered on the main looper).
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
