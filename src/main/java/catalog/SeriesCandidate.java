package catalog;

/**
 * A local series that qualified as a match while TraktSyncTask looks for a show title; kind says
 * which lookup produced it.
 */
public final class SeriesCandidate {
    public final int kind;

    public SeriesCandidate(int kind) {
        this.kind = kind;
    }
}
