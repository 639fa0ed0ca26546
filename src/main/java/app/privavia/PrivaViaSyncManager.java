package app.privavia;

import android.content.Context;

/**
 * The sync side of the app's services: the application context and database, the DAOs and
 * stores the playlist and PrivaVia syncs write through, and the PrivaVia repository. Built empty
 * and filled field by field by AppServices.
 */
public final class PrivaViaSyncManager {
    public Context context;
    /** The AppDatabase. */
    public Object database;
    /** A WatchSyncHelper over the database. */
    public Object watchSyncHelper;
    /** The database's PrivaViaDao. */
    public Object dao;
    /** The ContentGroupRepository of custom groups. */
    public Object contentGroupRepository;
    /** The PlaylistLinkStore of managed playlists. */
    public Object playlistLinkStore;
    /** The PrivaViaRepository the device-code flow and the purge go through. */
    public Object repository;

    /** Whether the text holds anything but white space. */
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** The text, or the fallback when it is null or blank. */
    public static String orDefault(String text, String fallback) {
        return hasText(text) ? text : fallback;
    }

    /** The later of two times, e.g. an update time and an added time. */
    public static long latestTime(long first, long second) {
        return Math.max(first, second);
    }
}
