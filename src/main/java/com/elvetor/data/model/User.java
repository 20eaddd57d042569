/*
 * The user as Gson reads it from the backend and as SharedPref saves and loads it. The JSON names
 * username, full_name and photo_url map to the camel-case fields.
 */
package com.elvetor.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
  @Expose
  private int id;
  @Expose
  private String email;
  @SerializedName("username")
  @Expose
  private String userName;
  @SerializedName("full_name")
  @Expose
  private String fullName;
  @SerializedName("photo_url")
  @Expose
  private String photoUrl;

  public User() {
  }

  /**
   * Used by SharedPref.loadUser to rebuild the user from stored prefs, where id 0 means nothing
   * was saved.
   */
  public User(int id, String email, String userName, String fullName, String photoUrl) {
    this.id = id;
    this.email = email;
    this.userName = userName;
    this.fullName = fullName;
    this.photoUrl = photoUrl;
  }

  public int getId() {
    return id;
  }

  public String getEmail() {
    return email;
  }

  public String getUserName() {
    return userName;
  }

  public String getFullName() {
    return fullName;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }
}
