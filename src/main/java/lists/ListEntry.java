package lists;

import app.privavia.sync.MediaId;

/** One entry of a synced list: the item's ids (with its list binding) and the list's own data for it. */
public final class ListEntry {
    public final MediaId mediaId;
    public final int rank;
    public final long listedAt;
    public final String title;
    public final String source;

    public ListEntry(MediaId mediaId, int rank, long listedAt, String title, String source) {
        this.mediaId = mediaId;
        this.rank = rank;
        this.listedAt = listedAt;
        this.title = title;
        this.source = source;
    }
}
