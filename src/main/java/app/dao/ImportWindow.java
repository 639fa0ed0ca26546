/*
 * Holds one page of imported items and the total available; hasMore is true while count is below
 * total, e.g. 40 of 100.
 */
package app.dao;

import java.util.ArrayList;

public final class ImportWindow {
  public final ArrayList items;
  public final int total;
  public final boolean hasMore;
  public final int count;

  public ImportWindow(ArrayList items, int total, int count) {
    this.items = items;
    this.total = total;
    this.count = count;
    hasMore = count < total;
  }
}
