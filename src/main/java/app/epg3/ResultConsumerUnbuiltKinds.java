// The rating branch (index other than 0) of ResultConsumer: the only ResultConsumer built in this tree is
// MyWaveCallbacks:304 with index 0; set apart as it is, out of the build.
package app.epg3;

import android.os.Handler;

import com.albevo.wave_iptv.MyWaveFragment;

final class ResultConsumerUnbuiltKinds {
    final MyWaveFragment fragment;
    final long vodId;
    final long sourceId;
    final long requestId;

    ResultConsumerUnbuiltKinds(MyWaveFragment fragment, long vodId, long sourceId, long requestId) {
        this.fragment = fragment;
        this.vodId = vodId;
        this.sourceId = sourceId;
        this.requestId = requestId;
    }

    final void accept(Object obj, Object obj2) {
        switch (1) {
            default:
                // Any index other than 0 treats the value as a rating. The Throwable is not
                // forwarded on this path.
                Double d = (Double) obj;
                Throwable th = (Throwable) obj2;
                Handler handler = fragment.mainHandler;
                handler.post(new RatingTask(fragment, vodId, this.sourceId, this.requestId, d, 5));
                break;
        }
    }
}
