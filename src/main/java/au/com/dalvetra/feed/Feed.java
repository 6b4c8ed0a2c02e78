/*
 * Holds a feed's items and its modification time; the constructor turns a null list into an empty
 * one, but setList stores what it is given.
 */
package au.com.dalvetra.feed;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a feed and the time it was last modified (ms, 0 for unknown)
 */
public class Feed<T> {
  private List<T> list;
  private long lastModifiedDate;

  public Feed(List<T> list, long lastModifiedDate) {
    this.list = list != null ? list : new ArrayList<T>();
    this.lastModifiedDate = lastModifiedDate;
  }

  public List<T> getList() {
    return list;
  }

  public void setList(List<T> list) {
    this.list = list;
  }

  public long getLastModifiedDate() {
    return lastModifiedDate;
  }
}
