/*
 * Value object with four final fields, a program status, an end time and the rendered and provider
 * statuses, plus field-based equals, hashCode and toString.
 */
package app.epg3;

import app.core.ProgramStatus;
import androidx.media3.exoplayer.analytics.ConcatAndHash;

public final class PlaybackTemporalDecision {

    public final ProgramStatus state;
    public final long           endUtc;
    public final ProgramStatus  renderedState;
    public final ProgramStatus  providerState;

    public PlaybackTemporalDecision(ProgramStatus state,
                                    long endUtc,
                                    ProgramStatus renderedState,
                                    ProgramStatus providerState) {
        this.state = state;
        this.endUtc = endUtc;
        this.renderedState = renderedState;
        this.providerState = providerState;
    }


    @Override
    public String toString() {
        return "PlaybackTemporalDecision(state=" + state + ", endUtc=" + endUtc + ", renderedState=" + renderedState + ", providerState=" + providerState + ")";
    }

    @Override
    public int hashCode() {
        // Combines state and endUtc through ConcatAndHash.hashStepLong, then folds in
        // renderedState and providerState with multiplier 31; a null status throws
        // NullPointerException.
        return (ConcatAndHash.hashStepLong(31 * state.hashCode(), 31, endUtc) + renderedState.hashCode()) * 31
                + providerState.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof PlaybackTemporalDecision)) {
                return false;
            } else {
                PlaybackTemporalDecision other = (PlaybackTemporalDecision) o;
                // Statuses are compared by identity and endUtc by value; all four must match.
                if (state != other.state || endUtc != other.endUtc || renderedState != other.renderedState || providerState != other.providerState) {
                    return false;
                }
            }
        }
        return true;
    }
}
