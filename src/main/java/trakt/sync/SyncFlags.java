/*
 * Immutable pair of flags, ready and forced, set once in the constructor.
 */
package trakt.sync;

    public final class SyncFlags {
        public final boolean ready;
        public final boolean forced;

        public SyncFlags(boolean ready, boolean forced) {
            this.ready = ready;
            this.forced = forced;
        }
    }
