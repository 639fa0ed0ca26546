/*
 * Value type with no state: every instance equals every other, and the hash uses only constant
 * zeros, so all instances share it. toString prints ten counters, each fixed at zero.
 */
package app.ui.state;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

public final class UpdateStats {

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateStats)) {
            return false;
        }
        // No fields are compared, so any two UpdateStats are equal, which keeps equals consistent
        // with the constant hash.
        return true;
    }

    public final int hashCode() {
        return Integer.hashCode(0) + ConcatAndHash.hashStepInt(0, ConcatAndHash.hashStepInt(0, ConcatAndHash.hashStepInt(0, ConcatAndHash.hashStepInt(0, ConcatAndHash.hashStepInt(0, ConcatAndHash.hashStepInt(0, ConcatAndHash.hashStepInt(0, ConcatAndHash.hashStepInt(0, Integer.hashCode(0) * 31, 31), 31), 31), 31), 31), 31), 31), 31);
    }

    public final String toString() {
        return "UpdateStats(filmsAdded=" + 0 + ", filmsUpdated=" + 0 + ", filmsDeleted=" + 0 + ", seriesAdded=" + 0 + ", seriesUpdated=" + 0 + ", seriesDeleted=" + 0 + ", channelsAdded=" + 0 + ", channelsUpdated=" + 0 + ", channelsDeleted=" + 0 + ", epgItemsAdded=" + 0 + ")";
    }
}
