// Stand-in for the geo-IP client's answer.
package com.androidfung.geoip.model;

public class GeoIpResponseModel {
    private final String countryCode;

    public GeoIpResponseModel(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
