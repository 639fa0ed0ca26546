package app.history;

/**
 * One registration in ChannelSyncManager's key registry (its getSubscribers copy of a library's
 * decoder registry): the data class it accepts and the resource class it produces.
 */
public final class CreditsCacheEntry {
    public final Class aClass;
    public final Class bClass;

    public CreditsCacheEntry(Class aClass, Class bClass) {
        this.aClass = aClass;
        this.bClass = bClass;
    }
}
