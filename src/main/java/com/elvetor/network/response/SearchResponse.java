package com.elvetor.network.response;

import com.elvetor.data.model.SearchItem;
import com.google.gson.annotations.Expose;

import java.util.List;

public class SearchResponse {
  @Expose
  private List<SearchItem> results;
  /**
   * The query these results answer; set by the caller, not sent by the backend.
   */
  private String keyWord;

  public List<SearchItem> getResults() {
    return results;
  }

  public String getKeyWord() {
    return keyWord;
  }

  public void setKeyWord(String keyWord) {
    this.keyWord = keyWord;
  }
}
