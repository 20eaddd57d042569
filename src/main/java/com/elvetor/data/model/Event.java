package com.elvetor.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Two events are equal when their ids are, so a copy that comes back from another screen finds
 * the original.
 */
public class Event implements Parcelable {
  @Expose
  private int id;
  @Expose
  private String title;
  @Expose
  private String content;
  /**
   * A numeric string; 0 or less means no price is shown.
   */
  @Expose
  private String price;
  @SerializedName("cover_url")
  @Expose
  private String coverUrl;
  @SerializedName("source_url")
  @Expose
  private String sourceUrl;
  @Expose
  private Author author;
  @Expose
  private Category category;
  @Expose
  private Location location;
  @Expose
  private Stats stats;
  @Expose
  private Me me;

  public Event() {
  }

  /**
   * An event known only by its id, as a search result's details return it or a replay finds it no
   * longer loaded; it is not starred.
   */
  public Event(int id) {
    this.id = id;
    me = new Me();
  }

  private Event(Parcel in) {
    id = in.readInt();
    title = in.readString();
    content = in.readString();
    price = in.readString();
    coverUrl = in.readString();
    sourceUrl = in.readString();
    author = new Author();
    author.id = in.readInt();
    author.name = in.readString();
    category = new Category();
    category.id = in.readInt();
    category.categoryName = in.readString();
    location = new Location();
    location.latitude = in.readDouble();
    location.longitude = in.readDouble();
    location.address = in.readString();
    stats = new Stats();
    stats.addedAt = in.readString();
    me = new Me();
    me.star = in.readInt();
  }

  /**
   * Writes the nested objects flat, in the order the Parcel constructor reads them.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(title);
    dest.writeString(content);
    dest.writeString(price);
    dest.writeString(coverUrl);
    dest.writeString(sourceUrl);
    dest.writeInt(author.id);
    dest.writeString(author.name);
    dest.writeInt(category.id);
    dest.writeString(category.categoryName);
    dest.writeDouble(location.latitude);
    dest.writeDouble(location.longitude);
    dest.writeString(location.address);
    dest.writeString(stats.addedAt);
    dest.writeInt(me.star);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Event> CREATOR = new Creator<Event>() {
    @Override
    public Event createFromParcel(Parcel in) {
      return new Event(in);
    }

    @Override
    public Event[] newArray(int size) {
      return new Event[size];
    }
  };

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public String getPrice() {
    return price;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public String getSourceUrl() {
    return sourceUrl;
  }

  public Author getAuthor() {
    return author;
  }

  public Category getCategory() {
    return category;
  }

  public Location getLocation() {
    return location;
  }

  public Stats getStats() {
    return stats;
  }

  public Me getMe() {
    return me;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Event && ((Event) o).id == id;
  }

  @Override
  public int hashCode() {
    return id;
  }
}
