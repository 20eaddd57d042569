package com.elvetor.network.response;

import com.google.gson.annotations.Expose;

/**
 * The user together with the session that signs later requests.
 */
public class RegisterResponse extends UserResponse {
  @Expose
  private String session;

  public String getSession() {
    return session;
  }
}
