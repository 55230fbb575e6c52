// Stand-in for the Parse SDK callback FindCallback (delivered on the main looper).
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> {
    void done(List<T> objects, ParseException e);
}
