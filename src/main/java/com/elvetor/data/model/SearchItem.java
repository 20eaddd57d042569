/*
 * Models one entry in search results or history, built by Gson from the API, from a typed query,
 * or from a geocoded address. The type constants tell these apart: the String constructor marks an
 * entry as history, and both address constructors mark it as a location and fill its coordinates.
 */
package com.elvetor.data.model;

import android.location.Address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchItem {
  public static final String LOCATION_TYPE = "Location";
  public static final String VENUE_TYPE = "Venue";
  public static final String EVENT_TYPE = "Event";
  public static final String HISTORY_TYPE = "History";

  @Expose
  private int id;
  @Expose
  private String title;
  @Expose
  private String type;
  @SerializedName("added_at")
  @Expose
  private String addedAt;
  @Expose
  private Category category;
  private double longitude;
  private double latitude;

  public SearchItem() {
  }

  public SearchItem(String title) {
    this.type = HISTORY_TYPE;
    this.title = title;
  }

  public SearchItem(Address address) {
    this.type = LOCATION_TYPE;
    latitude = address.getLatitude();
    longitude = address.getLongitude();
    StringBuilder title = new StringBuilder();
    // getMaxAddressLineIndex() is the index of the last line, so it is included
    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
      title.append(address.getAddressLine(i));
      // Joins lines with a comma but puts none after the last, e.g. lines "1 Main St" and
      // "Springfield" give "1 Main St, Springfield"; an address with no lines leaves an empty
      // title.
      if (i != address.getMaxAddressLineIndex()) {
        title.append(", ");
      }
    }
    this.title = title.toString();
  }

  public SearchItem(com.bricolsoftconsulting.geocoderplus.Address address) {
    this.type = LOCATION_TYPE;
    latitude = address.getLatitude();
    longitude = address.getLongitude();
    this.title = address.getFormattedAddress().toString();
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Category getCategory() {
    return category;
  }

  public void setCategory(Category category) {
    this.category = category;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public String getAddedAt() {
    // The trimmed value is written back to addedAt, so later calls and any serialization see it
    // without the time; repeat calls change nothing further, and null is returned as is.
    if (addedAt != null) {
      // strips the time part, e.g. " - 10:30pm"
      addedAt = addedAt.replaceAll(" - \\d+:\\d+\\w+", "");
    }
    return addedAt;
  }

  public void setAddedAt(String addedAt) {
    this.addedAt = addedAt;
  }
}
