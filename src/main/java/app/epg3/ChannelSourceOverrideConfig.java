/*
 * Holds an immutable pair of a preferred source id and a strict flag, and compares, hashes and
 * prints them by value.
 */
package app.epg3;

public final class ChannelSourceOverrideConfig {
    public final long preferredSourceId;
    public final boolean strictMode;

    public ChannelSourceOverrideConfig(long preferredSourceId, boolean strictMode) {
        this.preferredSourceId = preferredSourceId;
        this.strictMode = strictMode;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChannelSourceOverrideConfig)) return false;
        ChannelSourceOverrideConfig that = (ChannelSourceOverrideConfig) other;
        if (preferredSourceId != that.preferredSourceId) return false;
        return strictMode == that.strictMode;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * hash(id) + hash(flag), built from the same two fields as equals. For
        // example, id 0 with strictMode true gives 0 * 31 + 1231 = 1231.
        int hashCode = Long.hashCode(preferredSourceId);
        return Boolean.hashCode(strictMode)
                + hashCode * 31;
    }

    @Override
    public final String toString() {
        return "ChannelSourceOverrideConfig(preferredSourceId="
                + preferredSourceId + ", strictMode=" + strictMode + ")";
    }
}
