/*
 * Mutable holder for a playlist entry's text fields, image size, sort order and enabled flag.
 */
package app.epg3;

public final class PlaylistRecord {

    public String title;
    public String url;

    public String logoUrl;
    public String groupName;
    public Long updatedAt;

    public int width;

    public int height;

    public int sortIndex;
    public boolean enabled;
}
