/*
 * Immutable value object that holds a MembershipAction, a changed count and a cloud-limit flag. It
 * compares and hashes by all three fields, so two results built from equal values match in equals
 * checks and as map keys.
 */
package app.callbacks2;

public final class BulkFilterResult {
    public final MembershipAction action;
    public final int changedCount;
    public final boolean cloudLimitReached;

    public BulkFilterResult(MembershipAction action, int changedCount, boolean cloudLimitReached) {
        this.action = action;
        this.changedCount = changedCount;
        this.cloudLimitReached = cloudLimitReached;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BulkFilterResult)) {
            return false;
        }
        BulkFilterResult bulkFilterResult = (BulkFilterResult) other;
        // Compares action by reference, so two results are equal only when they hold the very same
        // MembershipAction instance.
        if (this.action != bulkFilterResult.action) {
            return false;
        }
        if (this.changedCount != bulkFilterResult.changedCount) {
            return false;
        }
        return this.cloudLimitReached == bulkFilterResult.cloudLimitReached;
    }

    @Override
    public final int hashCode() {
        // The action must be non-null here, because action.hashCode() is called directly. The
        // action hash is scaled by 31 before the count and flag are mixed in.
        return Boolean.hashCode(this.cloudLimitReached)
                + androidx.media3.exoplayer.analytics.ConcatAndHash.hashStepInt(this.changedCount, this.action.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BulkFilterResult(action=");
        sb.append(this.action);
        sb.append(", changedCount=");
        sb.append(this.changedCount);
        sb.append(", cloudLimitReached=");
        return com.google.android.recaptcha.internal.MiscUtils.appendAndGetText(sb, this.cloudLimitReached, ")");
    }
}
