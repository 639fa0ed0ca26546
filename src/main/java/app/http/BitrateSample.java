package app.http;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Headers;
import okhttp3.internal.Internal;
import okio.BufferedSource;

/**
 * Several small holders that share one class:
 * <ul>
 * <li>a bitrate sample per track type (BitrateEstimator): the last format and its estimated
 * bitrate, -1 while unknown; EpgFragment keeps its subtitle offset in {@link #bitrate} and the
 * last text renderer built with it in {@link #textRenderer};</li>
 * <li>a pending focus request (PlaylistManagementActivity): the buttons to refocus, in order of
 * preference, in {@link #value} and the playlist id in {@link #key};</li>
 * <li>the HTTP/1 response headers reader (Http1Codec): the source and the bytes still allowed for
 * the status line and headers;</li>
 * <li>a request and unlock session (FilmsActivity, parental filters): ids handed out by
 * {@link #nextId()}, of which only the last one is current, and the groups unlocked while it
 * was current.</li>
 * </ul>
 */
public final class BitrateSample {
    /** The limit on the status line and headers together, 256 KiB. */
    private static final long HEADER_LIMIT = 262144L;

    public int kind;
    public Object format;
    public long bitrate = -1L;
    public Object textRenderer;

    public Object value;
    public long key;

    public Object source;
    public long remaining;

    private final AtomicLong generation = new AtomicLong();
    private final HashSet<String> unlockedGroups = new HashSet<>();

    public BitrateSample() {
    }

    public BitrateSample(int kind) {
        this.kind = kind;
    }

    public BitrateSample(int[] value, long key) {
        this.value = value;
        this.key = key;
    }

    public BitrateSample(BufferedSource source) {
        this.source = source;
        this.remaining = HEADER_LIMIT;
    }

    /**
     * Reads header lines up to the empty line that ends them; each line counts against
     * {@link #remaining}.
     */
    public Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = ((BufferedSource) source).readUtf8LineStrict(remaining);
            remaining -= line.length();
            if (line.length() == 0) {
                return builder.build();
            }
            Internal.addHeaderLenient(builder, line);
        }
    }

    /** Hands out a new id; every id handed out before it stops being current. */
    public long nextId() {
        return generation.incrementAndGet();
    }

    public long currentToken() {
        return generation.get();
    }

    public boolean isCurrent(long token) {
        return token == generation.get();
    }

    public boolean isLatest(long token) {
        return isCurrent(token);
    }

    public boolean isActiveGroup(long token) {
        return isCurrent(token);
    }

    public boolean isValid(long token) {
        return isCurrent(token);
    }

    /**
     * Records the group as unlocked for this session, only while the token is current. Returns
     * whether it was recorded.
     */
    public boolean applyGroupChange(long token, long playlistId, long requestedGroupId, long groupId) {
        synchronized (unlockedGroups) {
            if (!isCurrent(token)) {
                return false;
            }
            unlockedGroups.add(playlistId + ":" + groupId);
            return true;
        }
    }

    /** True for a group unlocked in this session, whose lock the filter then leaves out. */
    public boolean excludes(long playlistId, long groupId) {
        synchronized (unlockedGroups) {
            return unlockedGroups.contains(playlistId + ":" + groupId);
        }
    }

    /**
     * The session keeps the group locked for the user: it was not unlocked while this session was
     * current (the group menu's lock entry, UnlockGroupDialog's cached filter). The recorded keys
     * pair the user id with the group id, as the lock table is read per user.
     */
    public boolean isGroupLocked(long userId, long groupId) {
        return !excludes(userId, groupId);
    }
}
