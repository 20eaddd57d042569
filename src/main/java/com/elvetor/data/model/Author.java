package com.elvetor.data.model;

import com.google.gson.annotations.Expose;

/**
 * The venue that published an event.
 */
public class Author {
  @Expose
  int id;
  @Expose
  String name;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
