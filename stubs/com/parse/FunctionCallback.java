// Stand-in for the Parse SDK callback FunctionCallback (delivered on the main looper).
package com.parse;

public interface FunctionCallback<T> {
    void done(T object, ParseException e);
}
