/*
 * Immutable set of four delete flags (channels, movies, series, EPG) with value equality. Besides
 * the plain constructor, a mask constructor and a static copy build selections from bit masks. Bit
 * 1 is channels, bit 2 is movies and bit 4 is series; the constructor also reads bit 8 for EPG.
 * toString and hashCode also carry a constant deleteRecordings value that no field backs.
 */
package app.contentmanagement;

public final class DeleteSelection {
    public final boolean deleteChannels;
    public final boolean deleteMovies;
    public final boolean deleteSeries;
    public final boolean deleteEpg;

    public DeleteSelection(boolean deleteChannels, boolean deleteMovies, boolean deleteSeries, boolean deleteEpg) {
        this.deleteChannels = deleteChannels;
        this.deleteMovies = deleteMovies;
        this.deleteSeries = deleteSeries;
        this.deleteEpg = deleteEpg;
    }

    // Each flag is true unless its bit is set in the mask.
    public DeleteSelection(int mask) {
        // Example: mask 5 sets bits 1 and 4, which gives channels=false, movies=true, series=false
        // and epg=true. Mask 0 selects everything.
        this((mask & 1) == 0, (mask & 2) == 0, (mask & 4) == 0, (mask & 8) == 0);
    }

    // Copies the flags whose bit is set in the mask; the others become false.
    public static DeleteSelection copy(DeleteSelection selection, boolean deleteEpg, int mask) {
        // Bit 8 is not read here; deleteEpg always comes from the argument. Example: mask 3 copies
        // channels and movies from the source selection and sets series to false.
        boolean deleteChannels = (mask & 1) != 0 ? selection.deleteChannels : false;
        boolean deleteMovies = (mask & 2) != 0 ? selection.deleteMovies : false;
        boolean deleteSeries = (mask & 4) != 0 ? selection.deleteSeries : false;
        return new DeleteSelection(deleteChannels, deleteMovies, deleteSeries, deleteEpg);
    }

    @Override
    public final int hashCode() {
        int b = kotlin.collections.unsigned.CommonHelpers.hashStep(kotlin.collections.unsigned.CommonHelpers.hashStep(kotlin.collections.unsigned.CommonHelpers.hashStep(Boolean.hashCode(this.deleteChannels) * 31, 31, this.deleteMovies), 31, this.deleteSeries), 31, this.deleteEpg);
        // The added Boolean.hashCode(false) is a constant, so two selections differ in hash only
        // through the four flags.
        return Boolean.hashCode(false) + b;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DeleteSelection(deleteChannels=");
        sb.append(this.deleteChannels);
        sb.append(", deleteMovies=");
        sb.append(this.deleteMovies);
        sb.append(", deleteSeries=");
        sb.append(this.deleteSeries);
        sb.append(", deleteEpg=");
        sb.append(this.deleteEpg);
        sb.append(", deleteRecordings=");
        // deleteRecordings has no field: it is always printed as false and is not checked by
        // equals.
        sb.append(false);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeleteSelection)) return false;
        DeleteSelection other = (DeleteSelection) obj;
        if (this.deleteChannels != other.deleteChannels) return false;
        if (this.deleteMovies != other.deleteMovies) return false;
        if (this.deleteSeries != other.deleteSeries) return false;
        if (this.deleteEpg != other.deleteEpg) return false;
        return true;
    }
}
