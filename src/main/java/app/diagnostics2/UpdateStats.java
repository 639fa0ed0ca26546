/*
 * Mutable counters and an event list for one update, with the start time in epoch milliseconds.
 */
package app.diagnostics2;

import java.util.ArrayList;

public final class UpdateStats
{
    public long startedAt;
    public int processed;
    public int inserted;
    public int skipped;
    public int failed;
    public final ArrayList events = new ArrayList();
}
