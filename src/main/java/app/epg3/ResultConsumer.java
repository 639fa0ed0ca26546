/*
 * Receives a media result and error pair from an asynchronous lookup and forwards both to the
 * fragment's main handler. They are wrapped in a StateGuardedTask together with the vod, source
 * and request ids this consumer was created with, so the work runs on that handler's thread rather
 * than the caller's.
 */
package app.epg3;

import android.os.Handler;

import com.albevo.wave_iptv.MyWaveFragment;

import app.ui.MediaItem2;

import java.util.function.BiConsumer;

public final class ResultConsumer implements BiConsumer {

    public final MyWaveFragment fragment;
    public final long vodId;
    public final long sourceId;
    public final long requestId;

    public final int index;

    public ResultConsumer(MyWaveFragment myWaveFragment, long vodId, long sourceId, long requestId, int index) {
        this.index = index;
        this.fragment= myWaveFragment;
        this.vodId = vodId;
        this.sourceId = sourceId;
        this.requestId = requestId;
    }

    // Transmet le résultat au thread principal du fragment
    @Override
    public final void accept(Object obj, Object obj2) {
        switch (index) {
            case 0:

                MediaItem2 media = (MediaItem2) obj;
                Throwable throwable = (Throwable) obj2;
                fragment.mainHandler.post(new StateGuardedTask(fragment, this.vodId, this.sourceId, this.requestId, media, throwable));
                break;
            // Any index other than 0 drops the result without posting anything.
            default:
                // kinds nothing builds (ResultConsumerUnbuiltKinds)
                break;
        }
    }
}
