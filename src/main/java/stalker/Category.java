package stalker;

/** A portal category, ordered by its position. */
public final class Category {
    public final int position;

    public Category(int position) {
        this.position = position;
    }
}
