/*
 * Wraps a call to EpgFragment.computeRangeIndex for the start and end times captured at
 * construction, so it can be handed where a Kotlin Function0 is expected. The index is returned
 * boxed as an Integer. kind is stored, but both branches make the same call.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class EpgRangeFunction implements Function0 {
    public final EpgFragment fragment;
    public final long startMs;
    public final long endMs;
    public final int kind;

    /**
     * j and j2 become startMs and endMs, and i becomes kind.
     */
    public EpgRangeFunction(EpgFragment epgFragment, long j, long j2, int i) {
        this.kind = i;
        this.fragment = epgFragment;
        this.startMs = j;
        this.endMs = j2;
    }

    @Override
    public final Object invoke() {
        int rangeIndex;
        switch (kind) {
            case 0: {
                Regex regex = EpgFragment.TEXT_REGEX;
                // The fragment is queried when invoke runs, so the index reflects its state at
                // that moment rather than at construction.
                rangeIndex = this.fragment.computeRangeIndex(this.startMs, this.endMs);
                return rangeIndex;
            }
            default: {
                Regex regex = EpgFragment.TEXT_REGEX;
                rangeIndex = this.fragment.computeRangeIndex(this.startMs, this.endMs);
                return rangeIndex;
            }
        }
    }
}
