// Stand-in for the geo-IP client: no geo-IP server is reachable here, so the answer is the country of the device's locale.
package com.androidfung.geoip.api;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.androidfung.geoip.model.GeoIpResponseModel;

import java.util.Locale;

public class ApiManager {
    public ApiManager(RequestQueue requestQueue) {
    }

    public void getGeoIpInfo(final Response.Listener<GeoIpResponseModel> listener, Response.ErrorListener errorListener) {
        final GeoIpResponseModel response = new GeoIpResponseModel(Locale.getDefault().getCountry());
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(response));
    }
}
