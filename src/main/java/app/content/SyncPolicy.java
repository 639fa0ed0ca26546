/*
 * Immutable set of four per-content flags for films, series, channels and EPG, with value
 * equality.
 */
package app.content;

public final class SyncPolicy {

    public final boolean films;
    public final boolean series;
    public final boolean channels;
    public final boolean epg;

    public SyncPolicy(boolean films, boolean series, boolean channels, boolean epg) {
        this.films = films;
        this.series = series;
        this.channels = channels;
        this.epg = epg;
    }

    /**
     * Keeps a type only when both policies allow it: (true,true,false,true) with
     * (true,false,true,true) gives (true,false,false,true).
     */
    public final SyncPolicy intersect(SyncPolicy other) {
        return new SyncPolicy(
                films && other.films,
                series && other.series,
                channels && other.channels,
                epg && other.epg
        );
    }

    public final String toString() {
        return "Policy(films=" + films +
                ", series=" + series +
                ", channels=" + channels +
                ", epg=" + epg + ")";
    }


    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SyncPolicy)) return false;

        SyncPolicy p = (SyncPolicy) o;

        if (this.films != p.films) return false;
        if (this.series != p.series) return false;
        if (this.channels != p.channels) return false;
        if (this.epg != p.epg) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the four flags in order with multiplier 31 and uses nothing else, so policies that
        // are equal under equals hash equally.
        int result = kotlin.collections.unsigned.CommonHelpers.hashStep(kotlin.collections.unsigned.CommonHelpers.hashStep(Boolean.hashCode(films) * 31, 31,
                series), 31, channels);
        return Boolean.hashCode(epg) + result;
    }
    }
