package app.dispatch;

/**
 * One person of a title's credits (cast or crew): the person id, the name, the role (character or
 * job) and the photo URL. Lists of entries are merged by key, the person id.
 */
public final class ItemEntry {
    public final long id;
    public final long key;
    public final String name;
    public final String role;
    public final String imageUrl;

    public ItemEntry(long id, String name, String role, String imageUrl) {
        this.id = id;
        this.key = id;
        this.name = name;
        this.role = role;
        this.imageUrl = imageUrl;
    }
}
