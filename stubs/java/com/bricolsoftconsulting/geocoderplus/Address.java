/*
 * Stand-in for Address of bricolsoftconsulting's geocoderplus library, which no package registry
 * serves. Only the members the app calls.
 */
package com.bricolsoftconsulting.geocoderplus;

/**
 * One place found by Geocoder: its position and its full written address.
 */
public class Address {

    private final double latitude;
    private final double longitude;
    private final String formattedAddress;

    public Address(double latitude, double longitude, String formattedAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.formattedAddress = formattedAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
