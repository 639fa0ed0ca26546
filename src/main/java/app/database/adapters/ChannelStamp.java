/*
 * Mutable holder pairing an int version with a long lastUpdated.
 */
package app.database.adapters;

public final class ChannelStamp {
    public int version;
    public long lastUpdated;
}
