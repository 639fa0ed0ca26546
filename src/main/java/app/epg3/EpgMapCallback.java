package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin Function1 that takes one EPG batch map and starts a refresh task carrying the state
 * captured at construction plus that batch.
 */
public final class EpgMapCallback implements Function1 {
    public final hf.c0_2 scope;
    public final EpgFragment fragment;
    public final Function0 onEmpty;
    public final fk.f_2 source;
    public final long startTime;
    public final long endTime;
    public final Map channels;
    public final List streams;

    public EpgMapCallback(hf.c0_2 scope, EpgFragment fragment,
                          Function0 onEmpty, fk.f_2 source,
                          long startTime, long endTime,
                          Map channels, List streams) {
        this.scope = scope;
        this.fragment = fragment;
        this.onEmpty = onEmpty;
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
        this.channels = channels;
        this.streams = streams;
    }

    @Override
    public final Object invoke(Object epgBatch) {
        Map epgMap = (Map) epgBatch;
        qf.e_2 dispatcher = hf.q0_2.a;
        jf.d_2 io = of.p_2.a;
        EpgRefreshTask2 block = new EpgRefreshTask2(fragment, onEmpty, source, startTime, endTime, channels, streams, epgMap, null, 1);
        hf.g0_2.j(scope, io, block, 2);
        return Unit.INSTANCE;
    }
}
