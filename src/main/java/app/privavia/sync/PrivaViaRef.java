package app.privavia.sync;

/**
 * One watched item waiting for import: the remote identity, the watch time in epoch millis and
 * the local title. The identity is replaced when a missing IMDb id is filled in.
 */
public final class PrivaViaRef {
    public MediaId item;
    public final long listId;
    public final String slug;

    public PrivaViaRef(MediaId item, long listId, String slug) {
        this.item = item;
        this.listId = listId;
        this.slug = slug;
    }
}
