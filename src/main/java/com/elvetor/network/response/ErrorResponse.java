/*
 * Gson body of a failed backend call; message holds the backend's text.
 */
package com.elvetor.network.response;

import com.google.gson.annotations.Expose;

public class ErrorResponse {
  @Expose
  private String message;

  public String getMessage() {
    return message;
  }
}
