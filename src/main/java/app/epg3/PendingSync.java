package app.epg3;

import java.util.ArrayList;

/**
 * selectedIndex and lastIndex use -1 for no position. The lists and the filter start empty rather
 * than null.
 */
public final class PendingSync {
    public Long remoteId;
    public String name;
    public ArrayList items = new ArrayList();
    public ArrayList errors = new ArrayList();
    public long createdAt;
    public long updatedAt;
    public boolean dirty;
    public boolean deleted;
    public int selectedIndex = -1;
    public int lastIndex = -1;
    public String filter = "";
    /** Whether the saved list is a finished load that the catalog can reuse as it is. */
    public boolean complete;
}
