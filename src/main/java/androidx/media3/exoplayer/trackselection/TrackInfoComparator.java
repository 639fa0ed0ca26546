/*
 * Delegates comparison to one of several track-selection routines chosen by the int given at
 * construction: 0 to 3 compare lists of text, image, video or audio track infos, 4 and 5 apply two
 * different comparisons to a pair of video track infos, 6 compares Formats, and any other value
 * compares Integers.
 */
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.Format;

import java.util.Comparator;
import java.util.List;

public final class TrackInfoComparator implements Comparator {
    /**
     * Inputs must have the types this kind casts to, or compare throws ClassCastException.
     */
    public final int a;

    public TrackInfoComparator(int i) {
        a = i;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result;
        // The kind never changes, so one instance applies the same ordering on every call, as a
        // sort needs.
        switch(this.a) {
            case 0: {
                result = DefaultTrackSelector.TextTrackInfo.compareSelections(((List)first), ((List)second));
                return result;
            }
            case 1: {
                result = DefaultTrackSelector.ImageTrackInfo.compareSelections(((List)first), ((List)second));
                return result;
            }
            case 2: {
                result = DefaultTrackSelector.VideoTrackInfo.compareSelections(((List)first), ((List)second));
                return result;
            }
            case 3: {
                result = DefaultTrackSelector.AudioTrackInfo.compareSelections(((List)first), ((List)second));
                return result;
            }
            case 4: {
                result = DefaultTrackSelector.VideoTrackInfo.b(((DefaultTrackSelector.VideoTrackInfo)first), ((DefaultTrackSelector.VideoTrackInfo)second));
                return result;
            }
            case 5: {
                result = DefaultTrackSelector.VideoTrackInfo.a(((DefaultTrackSelector.VideoTrackInfo)first), ((DefaultTrackSelector.VideoTrackInfo)second));
                return result;
            }
            case 6: {
                result = BaseTrackSelection.a(((Format)first), ((Format)second));
                return result;
            }
            default: {
                result = DefaultTrackSelector.f(((Integer)first), ((Integer)second));
                return result;
            }
        }
    }
}
