package entries;

/**
 * A solver variable's goal strengths as the merged toString (WatchHistorySync kind 14) reads them:
 * one value per strength level, nine levels.
 */
public final class SortableEntry {
    public final float[] values = new float[9];
}
