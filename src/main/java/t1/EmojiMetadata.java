package t1;

import app.dao.AppDaoImpl;

import u1.EmojiMetadataList;
import u1.EmojiMetadataItem;

/**
 * The emoji at one index of the metadata list held by an {@link AppDaoImpl} of kind 7.
 */
public class EmojiMetadata {
    private final AppDaoImpl repo;
    private final int index;

    public EmojiMetadata(AppDaoImpl repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /** This emoji's metadata item, read from the owner's list. */
    public EmojiMetadataItem getMetadataItem() {
        return ((EmojiMetadataList) repo.database).item(index);
    }

    public int codepointAt(int position) {
        return getMetadataItem().codepointAt(position);
    }
}
