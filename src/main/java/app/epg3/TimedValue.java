/*
 * Mutable holder for a nullable timestamp and an int count, with no logic of its own.
 */
package app.epg3;

public final class TimedValue {
    public Long timestamp;
    public int count;

}
