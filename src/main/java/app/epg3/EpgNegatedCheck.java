/*
 * Wraps EpgFragment.checkRequest as a no-argument function that returns the negation of its result
 * as a Boolean. Action 0 passes the time as a primitive long, while any other action passes it
 * boxed as a Long.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class EpgNegatedCheck implements Function0 {
    public final EpgFragment fragment;
    public final int action;
    public final ProgramGuideRequestKey requestKey;
    public final long time;

    public EpgNegatedCheck(EpgFragment epgFragment, ProgramGuideRequestKey programGuideRequestKey, long j, int i) {
        this.action = i;
        this.fragment = epgFragment;
        this.requestKey = programGuideRequestKey;
        this.time = j;
    }

    @Override
    public final Object invoke() {
        boolean rb;
        int i = this.action;
        long j = this.time;
        ProgramGuideRequestKey programGuideRequestKey = this.requestKey;
        EpgFragment epgFragment = this.fragment;
        switch (i) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                rb = epgFragment.checkRequest(programGuideRequestKey, j);
                break;
            default:
                Long valueOf = Long.valueOf(j);
                Regex regex2 = EpgFragment.REGEX;
                rb = epgFragment.checkRequest(programGuideRequestKey, valueOf);
                break;
        }
        // Negated, e.g. when checkRequest returns true this returns Boolean.FALSE.
        return Boolean.valueOf(!rb);
    }
}
