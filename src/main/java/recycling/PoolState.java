package recycling;

/**
 * The pool flag of a Poolable: true while the object sits in its pool, false while a caller holds
 * it.
 */
public final class PoolState {
    public volatile boolean inPool;
}
