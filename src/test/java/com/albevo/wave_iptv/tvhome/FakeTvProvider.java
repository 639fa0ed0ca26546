/*
 * A ContentProvider keeps every table in memory. A table is named by the URI's first path segment
 * and is made on first use, and its rows are held in a TreeMap by id. An optional second segment
 * picks one row by its id. Every table takes its ids from one counter, so no two rows share an id,
 * even across tables. The public methods are synchronized, so calls from the test thread and from
 * a worker act on one consistent state. The selection, its arguments and the sort order are never
 * read.
 */
package com.albevo.wave_iptv.tvhome;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the device's TV provider (authority android.media.tv) in tests: the channel, preview_program and
 * watch_next_program rows held in memory, by id; "?channel=" filters preview programs by their channel.
 */
public final class FakeTvProvider extends ContentProvider {
    /**
     * The TreeMap keeps rows in ascending id order, which rows() and query() hand out.
     */
    private final Map<String, TreeMap<Long, ContentValues>> tables = new HashMap<>();
    /**
     * The counter is shared by all tables and starts at 1, so the first row inserted anywhere gets
     * id 1.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The rows of a table, in id order. */
    public synchronized List<ContentValues> rows(String table) {
        // The copy lets a caller keep the list while later calls change the table.
        return new ArrayList<>(table(table).values());
    }

    private TreeMap<Long, ContentValues> table(String name) {
        return tables.computeIfAbsent(name, key -> new TreeMap<>());
    }

    private static Long id(Uri uri) {
        // For example, "channel/5" gives 5 and "channel" gives null; a segment that is not a
        // number throws NumberFormatException.
        return uri.getPathSegments().size() > 1 ? Long.valueOf(uri.getPathSegments().get(1)) : null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Long id = id(uri);
        String channel = uri.getQueryParameter("channel");
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : table(uri.getPathSegments().get(0)).values()) {
            // The channel parameter is compared as text, so a stored channel_id of 7 matches
            // "?channel=7".
            if ((id == null || id.equals(row.getAsLong("_id")))
                    && (channel == null || channel.equals(row.getAsString("channel_id")))) {
                rows.add(row);
            }
        }
        // The LinkedHashSet keeps the projection's order and drops repeated names. Without a
        // projection, the columns are the union of the matched rows' keys in the order they are
        // met, and a row without a column gets null in it. With no rows and no projection, the
        // cursor has no columns.
        LinkedHashSet<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(List.of(projection));
        } else {
            rows.forEach(row -> columns.addAll(row.keySet()));
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            columns.forEach(column -> builder.add(row.get(column)));
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // The copy keeps later changes to the caller's values out of the stored row, and the _id
        // put next replaces any _id the caller gave.
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        table(uri.getPathSegments().get(0)).put(id, row);
        // The returned URI ends in the new id, which ContentUris.parseId reads back.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The new values are merged into the row by putAll, and the result is 0 when no row has
        // the id.
        ContentValues row = table(uri.getPathSegments().get(0)).get(id(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        return table(uri.getPathSegments().get(0)).remove(id(uri)) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
