/*
 * Converts track-selection objects to and from Bundles, with the int fixed at construction
 * choosing type and direction: 0 and 1 write a TrackGroupArray or a SelectionOverride to a Bundle,
 * 2 reads a TrackGroupArray back, and any other value reads a SelectionOverride.
 */
package androidx.media3.exoplayer.trackselection;

import android.os.Bundle;

import androidx.media3.exoplayer.source.TrackGroupArray;

import base.m_2;

public final class BundleConverter implements m_2 {
    /**
     * Fixed per instance; apply casts its input to the type this kind expects, so a mismatched
     * input fails with ClassCastException.
     */
    public final int a;

    public BundleConverter(int i) {
        a = i;
    }

    @Override  // v8.m_2
    public final Object apply(Object input) {
        Object result;
        switch(this.a) {
            case 0: {
                result = ((TrackGroupArray)input).toBundle();
                return result;
            }
            case 1: {
                result = ((DefaultTrackSelector.SelectionOverride)input).toBundle();
                return result;
            }
            case 2: {
                result = TrackGroupArray.fromBundle(((Bundle)input));
                return result;
            }
            default: {
                result = DefaultTrackSelector.SelectionOverride.fromBundle(((Bundle)input));
                return result;
            }
        }
    }
}
