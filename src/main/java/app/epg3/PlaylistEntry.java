/*
 * Mutable holder for one playlist's name, source URL, id, active flag, channel list and EPG URL,
 * all null or false until set.
 */
package app.epg3;

import java.util.ArrayList;

/** Represents a single playlist entry. */
public final class PlaylistEntry {
    public String name;
    public String url;
    public Long playlistId;
    public boolean isActive;
    public ArrayList channels;
    public String epgUrl;
}
