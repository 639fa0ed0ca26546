/*
 * Value object for a checkpoint outcome, holding a busy code, the number of frames in the log and
 * how many were checkpointed. Equality compares the fields.
 */
package app.core;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

public final class WalCheckpointResult {
    public final int busy;
    public final long checkpointedFrameCount;
    public final long logFrameCount;

    /**
     * The argument order is busy, log count, checkpointed count, which differs from the order the
     * fields are declared in.
     */
    public WalCheckpointResult(int busy, long logFrameCount, long checkpointedFrameCount) {
        this.busy = busy;
        this.logFrameCount = logFrameCount;
        this.checkpointedFrameCount = checkpointedFrameCount;
    }

    /**
     * True only when not busy and every logged frame is checkpointed: (0, 10, 10) passes, while
     * (1, 10, 10) and (0, 10, 7) fail.
     */
    public final boolean isFullyCheckpointed() {
        return this.busy == 0 && this.checkpointedFrameCount >= this.logFrameCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof WalCheckpointResult)) {
            return false;
        } else {
            WalCheckpointResult result = (WalCheckpointResult) other;
            if (this.busy != result.busy) {
                return false;
            } else if (this.logFrameCount != result.logFrameCount) {
                return false;
            } else {
                return this.checkpointedFrameCount == result.checkpointedFrameCount;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines all three fields, so equal results share a hash code as equals requires.
        return Long.hashCode(this.checkpointedFrameCount) + ConcatAndHash.hashStepLong(Integer.hashCode(this.busy) * 31, 31, this.logFrameCount);
    }

    @Override
    public final String toString() {
        StringBuilder builder = (new StringBuilder("WalCheckpointResult(busy=")).append(this.busy).append(", logFrameCount=").append(this.logFrameCount);
        return ConcatAndHash.appendWrappedAndBuild(this.checkpointedFrameCount, ", checkpointedFrameCount=", ")", builder);
    }
}
