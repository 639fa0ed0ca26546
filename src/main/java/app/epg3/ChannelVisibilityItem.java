/*
 * Holds one channel row of the visibility list: id, number, original position and entry id are
 * fixed at construction, while the names, visibility, position and custom-name flag can change.
 */
package app.epg3;

public final class ChannelVisibilityItem {
    public final int id;
    public final long number;
    public String name;
    public String displayName;
    public boolean visible;
    public int position;
    public final int originalPosition;
    /**
     * A reset clears this and sets displayName to name, or to empty when name is null.
     */
    public boolean customName;
    public final Long entryId;

    public ChannelVisibilityItem(int id, long number, String name, String displayName, boolean visible,
                                 int position, int originalPosition, boolean customName, Long entryId) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.displayName = displayName;
        this.visible = visible;
        this.position = position;
        this.originalPosition = originalPosition;
        this.customName = customName;
        this.entryId = entryId;
    }
}
