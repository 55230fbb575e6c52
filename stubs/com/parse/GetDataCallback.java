// Stand-in for the Parse SDK callback GetDataCallback (delivered on the main looper).
package com.parse;

public interface GetDataCallback {
    void done(byte[] data, ParseException e);
}
