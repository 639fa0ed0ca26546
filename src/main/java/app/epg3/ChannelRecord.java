/*
 * Mutable holder for a timestamp, label, group and position.
 */
package app.epg3;

public final class ChannelRecord
{
    public Long timestamp;
    public String label;
    public String group;
    public int position;

    public ChannelRecord() {}
}
