package animation;

import com.airbnb.lottie.value.Keyframe;

/** The keyframes behind an animated value, as the empty source answers for them. */
public interface KeyframeSource {
    boolean isEmpty();

    boolean hasChangedAt(float progress);

    Keyframe currentFrame();

    /** The progress at which the first keyframe starts. */
    float getMinValue();

    /** The progress at which the last keyframe ends. */
    float getScale();

    boolean isCachedAt(float progress);
}
