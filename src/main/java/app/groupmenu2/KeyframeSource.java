package app.groupmenu2;

import com.airbnb.lottie.value.Keyframe;

/** The keyframes behind an animated value and the one that applies at the current progress. */
public interface KeyframeSource {
    boolean isEmpty();

    /** Whether the value must be recomputed at this progress (selecting the keyframe if needed). */
    boolean needsUpdate(float progress);

    Keyframe getCurrentKeyframe();

    float getStartProgress();

    float getEndProgress();

    /** Whether the value cached for the current keyframe and this progress can be reused. */
    boolean updateProgress(float progress);
}
