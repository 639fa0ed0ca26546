/*
 * Holds mutable search data: query, time range, sort key, filter text, an expanded flag, three
 * item lists and a selection index that starts at -1.
 */
package app.epg3;

import java.util.ArrayList;

public final class SearchState {
    public Long selectedId;
    public String query;
    public long startTime;
    public long endTime;
    public String sortKey = "A";
    public String filterText = "";
    public boolean expanded = false;
    public ArrayList items = new ArrayList<>();
    public ArrayList selectedItems = new ArrayList<>();
    public ArrayList visibleItems = new ArrayList<>();
    public int selectedIndex = -1;
}
