/*
 * Selects the keyframe whose progress range covers a given progress value and reports whether the
 * value it yields needs recomputing. needsUpdate moves currentKeyframe when progress leaves its
 * range. updateProgress then compares the current keyframe and progress with those recorded on its
 * previous call. The fields are typed Object, and the keyframe methods cast them to List and
 * Keyframe, so those methods assume the List constructor. The Context constructor fills the same
 * fields with other objects.
 */
package app.cache;

import android.app.ActivityManager;
import android.content.Context;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

import com.airbnb.lottie.value.Keyframe;
import app.groupmenu2.KeyframeSource;
import app.misc.DispatchHolder;
import java.util.List;

public final class KeyframesProvider implements KeyframeSource {
    public final Object keyframes;
    /**
     * Under the List constructor this starts at -1, and under the Context constructor it starts at
     * 1, or 0 on a low-RAM device.
     */
    public float lastProgress = 1;
    public Object previousKeyframe;
    public Object currentKeyframe;

    /**
     * Stores the context in keyframes and the ActivityManager in currentKeyframe. previousKeyframe
     * holds a DispatchHolder built from the display metrics.
     */
    public KeyframesProvider(Context context) {
        this.previousKeyframe = new DispatchHolder(context.getResources().getDisplayMetrics(), 8);
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        this.keyframes = context;
        this.currentKeyframe = activityManager;
        if (activityManager.isLowRamDevice()) {
            this.lastProgress = 0.0f;
        }
    }

    /**
     * Any progress at or past the last keyframe's start returns the last keyframe. Otherwise the
     * middle keyframes are scanned from the end for one whose range [start, end) holds the value,
     * skipping currentKeyframe. If none matches, the first keyframe is returned. Example with
     * ranges [0,0.3), [0.3,0.6), [0.6,1]: progress 0.45 fails the last-start test and matches
     * index 1, while 0.1 matches nothing in the loop and falls back to index 0.
     */
    public Keyframe findKeyframe(float progress) {
        List keyframeList = (List) this.keyframes;
        Keyframe last = (Keyframe) ConcatAndHash.elementFromEnd(1, keyframeList);
        if (progress >= last.getStartProgress()) {
            return last;
        }
        // Indexes 0 and size-1 are left out because the fallback and the early test already cover
        // them. With one or two keyframes the loop body never runs.
        for (int index = keyframeList.size() - 2; index >= 1; index--) {
            Keyframe candidate = (Keyframe) keyframeList.get(index);
            if (((Keyframe) this.currentKeyframe) != candidate && progress >= candidate.getStartProgress() && progress < candidate.getEndProgress()) {
                return candidate;
            }
        }
        return (Keyframe) keyframeList.get(0);
    }

    @Override
    public float getEndProgress() {
        return ((Keyframe) ConcatAndHash.elementFromEnd(1, (List) this.keyframes)).getEndProgress();
    }

    @Override
    public float getStartProgress() {
        return ((Keyframe) ((List) this.keyframes).get(0)).getStartProgress();
    }

    @Override
    public final Keyframe getCurrentKeyframe() {
        return (Keyframe) this.currentKeyframe;
    }

    @Override
    public final boolean needsUpdate(float progress) {
        Keyframe current = (Keyframe) this.currentKeyframe;
        // While progress stays inside the current range there is nothing to switch. Only a
        // non-static keyframe then needs updating.
        if (progress >= current.getStartProgress() && progress < current.getEndProgress()) {
            return !((Keyframe) this.currentKeyframe).isStatic();
        }
        // Progress left the range, so the keyframe is replaced and an update is always reported.
        this.currentKeyframe = findKeyframe(progress);
        return true;
    }

    public KeyframesProvider(List keyframes) {
        this.previousKeyframe = null;
        this.lastProgress = -1;
        this.keyframes = keyframes;
        // currentKeyframe is still null during this first search, so no candidate is skipped.
        this.currentKeyframe = findKeyframe(0.0f);
    }


    /**
     * Returns true only when both the keyframe and the progress match the previous call, meaning
     * the earlier result can be reused. Otherwise it records both and returns false. Because
     * lastProgress starts at -1, the first call after the List constructor returns false for any
     * progress in 0 to 1.
     */
    @Override
    public boolean updateProgress(float progress) {
        Object previous = this.previousKeyframe;
        Keyframe keyframe = (Keyframe) this.currentKeyframe;
        if (previous == keyframe && this.lastProgress == progress) {
            return true;
        }
        this.previousKeyframe = keyframe;
        this.lastProgress = progress;
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
