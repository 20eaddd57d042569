/*
 * Wraps geocoding. The Android Geocoder versions turn a point into one address line, or a text
 * query into up to size addresses. A second forward lookup uses a third-party geocoder and needs
 * no Context. Failures are printed, not thrown.
 */
package com.elvetor.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeoUtils {

    public static String getNearLocationName(Context context, Location location) {
        return getNearLocationName(context, location.getLatitude(), location.getLongitude());
    }

    public static String getNearLocationName(Context context, double latitude, double longitude) {

        Geocoder gcd = new Geocoder(context);

        // Returned unchanged when the lookup throws, including when no address comes back, because
        // get(0) then throws.
        String location = "";

        try {
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            // Uses the second address line (index 1) of the single nearest result, not the first.
            location = addresses.get(0).getAddressLine(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    public static List<com.bricolsoftconsulting.geocoderplus.Address> getNearLocationNames(String query, int size) {
        List<com.bricolsoftconsulting.geocoderplus.Address> list = null;
        com.bricolsoftconsulting.geocoderplus.Geocoder geocoder = new com.bricolsoftconsulting.geocoderplus.Geocoder();
        try {
            list =  geocoder.getFromLocationName(query, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Turns a null result into an empty list, so callers can iterate without a null check.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static List<Address> getNearLocationNames(Context context, String query, int size) {
        List<Address> list = null;
        Geocoder gcd = new Geocoder(context);
        try {
            list = gcd.getFromLocationName(query, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the other forward lookup, this returns null when the lookup throws.
        return list;
    }
}
