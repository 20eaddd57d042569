/*
 * Gson body of one events page: the events arrive under the JSON key stories, along with that
 * page's pagination data.
 */
package com.elvetor.network.response;

import com.elvetor.data.model.Event;
import com.elvetor.data.model.Pagination;
import com.google.gson.annotations.Expose;

import java.util.List;

public class EventsResponse {
  @Expose
  private List<Event> stories;
  @Expose
  private Pagination pagination;

  public List<Event> getStories() {
    return stories;
  }

  public Pagination getPagination() {
    return pagination;
  }
}
