/*
 * Stand-in for Geocoder of bricolsoftconsulting's geocoderplus library, which no package registry
 * serves. The library asks an online geocoding service; this one looks names up in a place list,
 * the file named by the system property geocoderplus.places (stubs/places.txt by default), one
 * place a line as name;latitude;longitude;formatted address. Only the members the app calls.
 */
package com.bricolsoftconsulting.geocoderplus;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {

    private static final String PLACES = System.getProperty("geocoderplus.places", "stubs/places.txt");

    /**
     * Places whose name or address contains the query, ignoring case, in list order and at most
     * maxResults of them.
     */
    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String query = locationName.trim().toLowerCase(Locale.US);
        List<Address> result = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(PLACES), "UTF-8"));
        try {
            String line;
            while (result.size() < maxResults && (line = reader.readLine()) != null) {
                String[] fields = line.split(";", 4);
                if (fields.length == 4 && !query.isEmpty()
                        && (fields[0] + ";" + fields[3]).toLowerCase(Locale.US).contains(query)) {
                    result.add(new Address(Double.parseDouble(fields[1]), Double.parseDouble(fields[2]), fields[3]));
                }
            }
        } finally {
            reader.close();
        }
        return result;
    }
}
