/*
 * Immutable set of four include flags (films, series, channels, EPG) with value equality, a hash
 * and readable text output.
 */
package app.contentmanagement;

public final class ContentPolicyState {
    public final boolean includeFilms;
    public final boolean includeSeries;
    public final boolean includeChannels;
    public final boolean includeEpg;

    public ContentPolicyState(boolean includeFilms, boolean includeSeries, boolean includeChannels, boolean includeEpg) {
        this.includeFilms = includeFilms;
        this.includeSeries = includeSeries;
        this.includeChannels = includeChannels;
        this.includeEpg = includeEpg;
    }

    @Override
    public final int hashCode() {
        // Chains films, then series, then channels through the shared hashStep helper with a
        // factor of 31. The hash of epg is added last.
        int b = kotlin.collections.unsigned.CommonHelpers.hashStep(Boolean.hashCode(this.includeFilms) * 31, 31, this.includeSeries);
        return Boolean.hashCode(this.includeEpg) + kotlin.collections.unsigned.CommonHelpers.hashStep(b, 31, this.includeChannels);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ContentPolicyState(films=");
        sb.append(this.includeFilms);
        sb.append(", series=");
        sb.append(this.includeSeries);
        sb.append(", channels=");
        sb.append(this.includeChannels);
        sb.append(", epg=");
        sb.append(this.includeEpg);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // Compares all four flags in order and stops at the first difference. An object of another
        // type, or null, is never equal, because instanceof is false for it.
        if (!(obj instanceof ContentPolicyState)) return false;
        ContentPolicyState other = (ContentPolicyState) obj;
        if (this.includeFilms != other.includeFilms) return false;
        if (this.includeSeries != other.includeSeries) return false;
        if (this.includeChannels != other.includeChannels) return false;
        if (this.includeEpg != other.includeEpg) return false;
        return true;
    }
}
