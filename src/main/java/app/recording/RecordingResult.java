/*
 * Holds a recording id, a message resource id and the showInMyWave flag as one immutable value,
 * with equality, hashing and text form all based on those three fields.
 */
package app.recording;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

public final class RecordingResult {
    public final boolean showInMyWave;
    public final int recordingId;
    public final long messageResId;

    /**
     * The argument order is recordingId, messageResId, showInMyWave, which differs from the order
     * the fields are declared in.
     */
    public RecordingResult(int recordingId, long messageResId, boolean showInMyWave) {
        this.messageResId = messageResId;
        this.recordingId = recordingId;
        this.showInMyWave = showInMyWave;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecordingResult)) {
            return false;
        }
        RecordingResult result = (RecordingResult) other;
        // Two results are equal only when all three fields match, the same fields hashCode
        // combines, so equal results hash alike.
        return this.messageResId == result.messageResId && this.recordingId == result.recordingId && this.showInMyWave == result.showInMyWave;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Boolean.hashCode(this.showInMyWave) + ConcatAndHash.hashStepInt(this.recordingId, Long.hashCode(this.messageResId) * 31, 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The helper starts the text with the recordingId and messageResId pairs; the flag and the
        // closing parenthesis are appended after it.
        StringBuilder builder = ConcatAndHash.startBuilderPair(this.recordingId, "Result(recordingId=", ", messageResId=", this.messageResId);
        builder.append(", showInMyWave=");
        builder.append(this.showInMyWave);
        builder.append(")");
        return builder.toString();
    }
}
