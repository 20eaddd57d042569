package com.elvetor.data.model;

import com.google.gson.annotations.Expose;

/**
 * The signed-in user's relation to an event. star is 1 when the event is starred.
 */
public class Me {
  @Expose
  int star;

  public int getStar() {
    return star;
  }

  public void setStar(int star) {
    this.star = star;
  }
}
