/*
 * Value object holding five boolean update flags, with field-by-field equality, a hash built from
 * the same flags and a readable string form.
 */
package app.ui.state;

import kotlin.collections.unsigned.CommonHelpers;

public final class UpdateOptions {

    public final boolean updateFilms;
    public final boolean updateSeries;
    public final boolean updateChannels;
    public final boolean updateEPG;
    public final boolean keepFavorites;

    public UpdateOptions(boolean updateFilms, boolean updateSeries, boolean updateChannels, boolean updateEPG, boolean keepFavorites) {
        this.updateFilms = updateFilms;
        this.updateSeries = updateSeries;
        this.updateChannels = updateChannels;
        this.updateEPG = updateEPG;
        this.keepFavorites = keepFavorites;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateOptions)) {
            return false;
        }
        UpdateOptions other = (UpdateOptions) obj;
        // All five flags must match, so two separately built instances with the same flags are
        // equal.
        if (this.updateFilms != other.updateFilms || this.updateSeries != other.updateSeries || this.updateChannels != other.updateChannels || this.updateEPG != other.updateEPG || this.keepFavorites != other.keepFavorites) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the five flags in declaration order through CommonHelpers.hashStep, passing 31 at
        // each step, then adds the hash of a constant false. Equal flags therefore give equal
        // hashes, consistent with equals.
        return Boolean.hashCode(false) + CommonHelpers.hashStep(CommonHelpers.hashStep(CommonHelpers.hashStep(CommonHelpers.hashStep(Boolean.hashCode(this.updateFilms) * 31, 31, this.updateSeries), 31, this.updateChannels), 31, this.updateEPG), 31, this.keepFavorites);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("UpdateOptions(updateFilms=");
        sb.append(this.updateFilms);
        sb.append(", updateSeries=");
        sb.append(this.updateSeries);
        sb.append(", updateChannels=");
        sb.append(this.updateChannels);
        sb.append(", updateEPG=");
        sb.append(this.updateEPG);
        sb.append(", keepFavorites=");
        sb.append(this.keepFavorites);
        // forceFullUpdate is not a field of this class and always prints as false.
        sb.append(", forceFullUpdate=");
        sb.append(false);
        sb.append(')');
        return sb.toString();
    }
}
