// Stand-in for the Parse SDK's ParseCloud: runs the game server's cloud functions (CloudCode) on the in-process stand-in server.
package com.parse;

import java.util.Map;

public final class ParseCloud {
    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        Object[] result = new Object[1];
        ParseException e = Parse.attempt(() -> result[0] = Parse.server().call(name, params));
        if (callback != null) Parse.post(() -> callback.done((T) result[0], e));
    }
}
