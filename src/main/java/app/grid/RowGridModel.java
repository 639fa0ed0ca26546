/*
 * Holds what one grid showing needs: title, column mode, items with a total count and a
 * more-available flag, the select, bind, load and view callbacks, and card subtitles. The copy
 * constructor takes unmodifiable snapshots of the list and map but shares the callbacks, and the
 * no-argument constructor starts empty with one column.
 */
package app.grid;

import app.epg3.MyWaveCallbacks;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RowGridModel {
    public CharSequence title;
    /**
     * Column mode, read by RowGridOverlay.computeColumns and also passed raw to CardAdapter.
     */
    public int columns;
    public List<Object> items;
    public int totalCount;
    public boolean hasMore;
    public ItemSelectListener selectListener;
    public ItemBindListener bindListener;
    public DataLoader loader;
    public ContentViewSource viewSource;
    public MyWaveCallbacks dataSource;
    /** Card subtitles by lastSeen id, handed to CardAdapter as its labels. */
    public Map<Long, String> extras;

    public RowGridModel(@NonNull RowGridModel other) {
        this.title = other.title;
        this.columns = other.columns;
        // A later change to other's list does not reach this copy, and a null other.items throws
        // NullPointerException.
        this.items = Collections.unmodifiableList(new ArrayList<>(other.items));
        this.totalCount = other.totalCount;
        this.hasMore = other.hasMore;
        this.selectListener = other.selectListener;
        this.bindListener = other.bindListener;
        this.loader = other.loader;
        this.viewSource = other.viewSource;
        this.dataSource = other.dataSource;
        this.extras = Collections.unmodifiableMap(new HashMap<>(other.extras));
    }

    public RowGridModel() {
        this.title = "";
        this.columns = 1;
        this.items = Collections.EMPTY_LIST;
        this.totalCount = 0;
        this.hasMore = false;
        this.extras = Collections.EMPTY_MAP;
    }

}
