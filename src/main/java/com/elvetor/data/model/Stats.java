/*
 * Gson-filled event statistics; only added_at is mapped, as a raw string.
 */
package com.elvetor.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stats {
  @SerializedName("added_at")
  @Expose
  String addedAt;

  public String getAddedAt() {
    return addedAt;
  }
}
