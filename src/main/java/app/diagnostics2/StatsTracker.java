/*
 * start() creates fresh UpdateStats stamped with the current wall-clock time in milliseconds and
 * wraps them in a tracker.
 */
package app.diagnostics2;

public final class StatsTracker
{
    public final UpdateStats stats;

    public StatsTracker(UpdateStats updateStats)
    {
        this.stats = updateStats;
    }

    public static StatsTracker start()
    {
        UpdateStats updateStats = new UpdateStats();
        updateStats.startedAt = System.currentTimeMillis();
        return new StatsTracker(updateStats);
    }
}
