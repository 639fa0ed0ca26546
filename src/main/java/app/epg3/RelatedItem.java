package app.epg3;

/**
 * One row of the related-items list (RelatedItemsAdapter.submitItems): the film or episode, its
 * counted key and stable id, the shown title, the image URL (null for none) and whether it is
 * cropped from the top, whether it is the current item, and the text size id.
 */
public final class RelatedItem {
    public final Object entity;
    public final EntityKey key;
    public final long id;
    public final String title;
    public final String imageUrl;
    public final boolean cropTop;
    public final boolean current;
    public final int textSize;

    public RelatedItem(Object entity, EntityKey key, long id, String title, String imageUrl, boolean cropTop, boolean current, int textSize) {
        this.entity = entity;
        this.key = key;
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.cropTop = cropTop;
        this.current = current;
        this.textSize = textSize;
    }
}
