/*
 * Mutable holder for one EPG program's id, title, description, start and end times and a position.
 */
package app.epg3;

public final class ProgramData {
    public Long programId;
    public String title;
    public String description;
    public long startTime;
    public long endTime;
    public int position;
}
