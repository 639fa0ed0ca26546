/*
 * Deferred check that answers true when a live-TV slot does not pass the fragment's date-and-time
 * test. It uses the start, end, date filter and threshold captured at construction. Every kind
 * gives the same result, and the constructor's String argument is not stored.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;
import org.threeten.bp.LocalDate;

public final class EpgSlotCheck implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ EpgFragment fragment;
    public final /* synthetic */ long startMillis;
    public final /* synthetic */ long endMillis;
    public final /* synthetic */ LocalDate filter;
    public final /* synthetic */ Long threshold;

    public /* synthetic */ EpgSlotCheck(EpgFragment fragment, long startMillis, long endMillis, LocalDate filter, Long threshold, String s, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.filter = filter;
        this.threshold = threshold;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The boolean is autoboxed, so invoke returns Boolean.TRUE for a slot that fails
                // the test.
                return !this.fragment.livetvSlotPassesDateAndTime(this.startMillis, this.endMillis, this.filter, this.threshold);
            default:
                return !this.fragment.livetvSlotPassesDateAndTime(this.startMillis, this.endMillis, this.filter, this.threshold);
        }
    }
}
