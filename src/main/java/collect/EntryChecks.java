package collect;

/**
 * The entry check of the copied multimap builder (PinnedListStore.addValue): neither the key nor
 * the value of an entry may be null.
 */
public final class EntryChecks {
    private EntryChecks() {
    }

    public static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }
        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }
}
