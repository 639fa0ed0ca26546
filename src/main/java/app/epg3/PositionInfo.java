/*
 * A mutable pair of an index and a time value.
 */
package app.epg3;

public final class PositionInfo {
    public int index;
    public long time;
}
