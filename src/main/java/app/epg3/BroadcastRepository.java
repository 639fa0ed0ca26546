/*
 * Mutable holder for entries, a current index and times; index and last event time start at -1.
 */
package app.epg3;

import java.util.ArrayList;

public final class BroadcastRepository {
    public final ArrayList entries = new ArrayList<>();
    public int currentIndex = -1;
    public long lastEventTime = -1L;
    public long durationMs;
    public long startTime;
    public long endTime;
}
