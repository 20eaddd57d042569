/*
 * Gson body that carries only a photo URL, read from JSON key photo_url.
 */
package com.elvetor.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPhotoResponse {
  @SerializedName("photo_url")
  @Expose
  private String photoUrl;

  public String getPhotoUrl() {
    return photoUrl;
  }
}
