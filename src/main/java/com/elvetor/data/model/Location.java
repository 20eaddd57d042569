/*
 * Gson-filled position of an event: latitude, longitude and an address string.
 */
package com.elvetor.data.model;

import com.google.gson.annotations.Expose;

public class Location {
  @Expose
  double latitude;
  @Expose
  double longitude;
  @Expose
  String address;

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getAddress() {
    return address;
  }
}
