// Stand-in for the Facebook SDK's Graph request: no Facebook session exists here, so every request answers with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;
    private final GraphJSONObjectCallback jsonCallback;

    private GraphRequest(String graphPath, Callback callback, GraphJSONObjectCallback jsonCallback) {
        this.graphPath = graphPath;
        this.callback = callback;
        this.jsonCallback = jsonCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest("me", null, callback);
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback, null);
    }

    /**
     * Parameters are dropped here, unlike the SDK, which sends them with the request.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Here every request fails, whatever the token, instead of calling the Graph API.
     */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse(new FacebookRequestError("No Facebook session for " + graphPath));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (jsonCallback != null) {
                jsonCallback.onCompleted(null, response);
            } else if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }
}
