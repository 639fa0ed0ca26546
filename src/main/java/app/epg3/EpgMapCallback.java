/*
 * Receives a batch of EPG programs as a map and launches a GroupRenderTask in the stored coroutine
 * scope to render it. The task also gets the fragment, the empty-result callback, the date, the
 * time window, the channels and the streams captured at construction. It returns Unit so it fits a
 * Kotlin Function1 callback.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class EpgMapCallback implements Function1 {
    public final kotlinx.coroutines.CoroutineScope scope;
    public final EpgFragment fragment;
    public final Function0 onEmpty;
    public final org.threeten.bp.LocalDate source;
    public final long startTime;
    public final long endTime;
    public final Map channels;
    public final List streams;

    public EpgMapCallback(kotlinx.coroutines.CoroutineScope scope, EpgFragment fragment,
                          Function0 onEmpty, org.threeten.bp.LocalDate source,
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
        // A batch that is not a Map fails here with ClassCastException before anything is
        // launched.
        Map epgMap = (Map) epgBatch;
        kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
        kotlinx.coroutines.MainCoroutineDispatcher io = kotlinx.coroutines.Dispatchers.getMain();
        // The incoming batch is passed as the epgMap argument, beside the state this callback
        // captured when it was built.
        GroupRenderTask block = new GroupRenderTask(fragment, onEmpty, source, startTime, endTime, channels, streams, epgMap, null, 1);
        // Launched on the dispatcher from Dispatchers.getMain(), so the render task starts on the
        // Android main thread even though the local is named io.
        coroutines.CoroutineLauncher.launch(scope, io, block, 2);
        return Unit.INSTANCE;
    }
}
