/*
 * Mutable entry with a start time, a nullable end time and a title.
 */
package app.epg3;

public final class EntryHolder {
    public long startTime;
    public Long endTime;
    public String title;
}
