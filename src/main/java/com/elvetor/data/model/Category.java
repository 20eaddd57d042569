/*
 * A Gson-mapped event category with its id and name, and getColor, which turns the id into the
 * colour used for that category.
 */
package com.elvetor.data.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.elvetor.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ids as CategoryBar sends them: arts 1, entertainment 2, music 3, sports 4, foods 5.
 */
public class Category {
  @Expose
  int id;
  @SerializedName("category_name")
  @Expose
  String categoryName;

  public int getId() {
    return id;
  }

  public String getCategoryName() {
    return categoryName;
  }

  /**
   * The colour int of the category, matching its map markers.
   */
  public int getColor(Context context) {
    int colorRes;
    // Ids 2 to 5 get their own colours; 1, 0 and any unknown id fall back to the arts colour.
    switch (id) {
      case 2:
        colorRes = R.color.category_entertainment;
        break;
      case 3:
        colorRes = R.color.category_music;
        break;
      case 4:
        colorRes = R.color.category_sports;
        break;
      case 5:
        colorRes = R.color.category_foods;
        break;
      default:
        colorRes = R.color.category_arts;
    }
    // Returns a resolved colour int, not the resource id.
    return ContextCompat.getColor(context, colorRes);
  }
}
