// Stand-in for the Parse SDK callback GetCallback (delivered on the main looper).
package com.parse;

public interface GetCallback<T extends ParseObject> {
    void done(T object, ParseException e);
}
