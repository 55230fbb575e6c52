// Stand-in for the geo-IP client: no geo-IP server is reachable here, so the answer is the country of the device's locale
// (the system's, which the app's own language choice does not change).
package com.androidfung.geoip.api;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.androidfung.geoip.model.GeoIpResponseModel;

public class ApiManager {
    public ApiManager(RequestQueue requestQueue) {
    }

    public void getGeoIpInfo(final Response.Listener<GeoIpResponseModel> listener, Response.ErrorListener errorListener) {
        final GeoIpResponseModel response = new GeoIpResponseModel(Resources.getSystem().getConfiguration().getLocales().get(0).getCountry());
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(response));
    }
}
