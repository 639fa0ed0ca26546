/*
 * Holds a program's title, logo URL and channel id as mutable fields.
 */
package app.epg3;

public final class ProgramSummary {

    public String title;
    public String logoUrl;
    public Long channelId;
}
