/*
 * Gson model for paging details in API replies; the Gson built in ApiModule skips fields without
 * @Expose, so every field here carries it, and the JSON key more_than maps onto moreThan.
 */
package com.elvetor.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pagination {
  @Expose
  private int total;
  @Expose
  private int page;
  @Expose
  private int from;
  @Expose
  private int items;
  @Expose
  private int pages;
  @SerializedName("more_than")
  @Expose
  private boolean moreThan;

  /**
   * Keys absent from the JSON leave their fields at 0 or false.
   */
  public Pagination() {
  }

  public int getTotal() {
    return total;
  }


  public int getPage() {
    return page;
  }

  public int getFrom() {
    return from;
  }

  public int getItems() {
    return items;
  }

  public int getPages() {
    return pages;
  }

  public boolean isMoreThan() {
    return moreThan;
  }
}
