/*
 * Mutable playlist record. items starts empty and type defaults to "PLAYLIST". premium is a
 * Boolean, so it can be null as well as true or false.
 */
package app.sync3;

import java.util.ArrayList;

public final class PlaylistRecord {
    public boolean local;
    public String managedId;
    public long createdAt;
    public int sortOrder;
    public long updatedAt;
    public String sourceType;
    public String title;
    public String description;
    public String ownerUid;
    public Boolean premium;
    public final ArrayList items = new ArrayList();
    public String type = "PLAYLIST";
}
