package stalker;

/** A portal category, ordered by its position. */
public final class Category {
    public final String categoryId;
    public final String name;
    public final int position;
    /** The portal's item count, or -1 when it gave none. */
    public final int totalItems;

    public Category(int position) {
        this(null, null, position, -1);
    }

    public Category(String categoryId, String name, int position, int totalItems) {
        this.categoryId = categoryId;
        this.name = name;
        this.position = position;
        this.totalItems = totalItems;
    }
}
