/*
 * Value type for a follow-action message whose message resource is fixed. Equality depends only on
 * the action id, while hashCode and toString also mix in that resource.
 */
package app.sports;

import com.albevo.wavetvplayer.R;

/** A user-visible message produced by a follow action (id + string resource). */
public final class SportsActionMessage {
    public final long actionId;

    public SportsActionMessage(long actionId) { this.actionId = actionId; }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SportsActionMessage)) return false;
        SportsActionMessage message = (SportsActionMessage) other;
        if (this.actionId != message.actionId) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Equal ids always give equal hashes, because the resource term is the same constant for
        // every instance.
        return ((Long) this.actionId).hashCode() * 31 + Integer.hashCode(R.string.sports_center_follow_limit_reached);
    }

    @Override
    public final String toString() { return androidx.media3.exoplayer.analytics.ConcatAndHash.wrap(this.actionId, "SportsActionMessage(id=", ", messageResId=2132020994)"); }
}
