/*
 * Immutable value holding where a guide recording indicator is drawn: its left offset, scale and
 * text paddings, with value equality over all four fields.
 */
package app.recording;

public final class GuideIndicatorPlacement {
    public final float left;
    public final float scale;
    public final int textPaddingLeft;
    public final int textPaddingRight;

    public GuideIndicatorPlacement(float left, float scale, int textPaddingLeft, int textPaddingRight) {
        this.left = left;
        this.scale = scale;
        this.textPaddingLeft = textPaddingLeft;
        this.textPaddingRight = textPaddingRight;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GuideIndicatorPlacement)) {
            return false;
        }
        GuideIndicatorPlacement guideRecordingIndicatorPlacement = (GuideIndicatorPlacement) obj;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // which matches Float.hashCode.
        return Float.compare(this.left, guideRecordingIndicatorPlacement.left) == 0 && Float.compare(this.scale, guideRecordingIndicatorPlacement.scale) == 0 && this.textPaddingLeft == guideRecordingIndicatorPlacement.textPaddingLeft && this.textPaddingRight == guideRecordingIndicatorPlacement.textPaddingRight;
    }

    @Override
    public int hashCode() {
        // Folds the fields in order with multiplier 31, so left alone contributes
        // Float.hashCode(left) times 29791. All fields zero gives 0, and overflow simply wraps.
        return (((((Float.hashCode(this.left) * 31) + Float.hashCode(this.scale)) * 31) + this.textPaddingLeft) * 31) + this.textPaddingRight;
    }

    @Override
    public String toString() {
        float leftValue = this.left;
        float scaleValue = this.scale;
        int paddingLeft = this.textPaddingLeft;
        int paddingRight = this.textPaddingRight;
        // The text uses the name GuideRecordingIndicatorPlacement rather than this class's own
        // name.
        return "GuideRecordingIndicatorPlacement(left=" + leftValue + ", scale=" + scaleValue + ", textPaddingLeft=" + paddingLeft + ", textPaddingRight=" + paddingRight + ")";
    }
}
