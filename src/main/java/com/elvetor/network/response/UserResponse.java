/*
 * Gson body that wraps one user under the JSON key user.
 */
package com.elvetor.network.response;

import com.elvetor.data.model.User;
import com.google.gson.annotations.Expose;

public class UserResponse {
  @Expose
  private User user;

  public User getUser() {
    return user;
  }
}
