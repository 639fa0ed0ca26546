package app.epg3;

/**
 * The two references a callback works on: primary (the owning screen) and secondary (the item
 * it acts for). DebouncedItemClickListener reads them as ContentMoreInfoActivity and MediaItem2.
 */
public final class CallbackContext {
    public final Object primary;
    public final Object secondary;

    public CallbackContext(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
