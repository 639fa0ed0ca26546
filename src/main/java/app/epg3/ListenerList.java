package app.epg3;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

/**
 * A groups request of the guide that waits while groups are being collected: the playlist it is
 * for, whether it forces a fresh load, and the callbacks (Function2 of all groups and visible
 * groups) to call once the groups are known.
 */
public final class ListenerList {
    public final ArrayList<Function2<Object, Object, Object>> listeners = new ArrayList<>();
    public long playlistId;
    public boolean forceRefresh;
}
