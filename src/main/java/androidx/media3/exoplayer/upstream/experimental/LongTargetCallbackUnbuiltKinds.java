// Kinds of LongTargetCallback that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.upstream.experimental;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.media3.common.util.Clock;

import c7.c_2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.connection.PersistentConnectionImpl;
import com.albevo.wave_iptv.viewmodels.VodBrowseBackdropViewModel;

import io.reactivex.functions.Consumer;

import java.util.Deque;

import v6.j_2;

/**
 * The members of {@link LongTargetCallback} that only kinds nothing builds reach (kind 1 is built only by
 * app.tasks.DispatchingCallbackUnbuiltKinds; the backdrop view model, the bandwidth statistic and the
 * connection failure kinds by nothing), same shape.
 */
public final class LongTargetCallbackUnbuiltKinds implements SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction, c_2, OnFailureListener, Consumer {
    public final int a;
    public final long b;
    public final Object c;

    public LongTargetCallbackUnbuiltKinds(long value, Object target, int kind) {
        super();
        this.a = kind;
        this.b = value;
        this.c = target;
    }

    /**
     * Always kind 6. The String argument is not stored.
     */
    public LongTargetCallbackUnbuiltKinds(VodBrowseBackdropViewModel viewModel, long requestId, String unused) {
        this.a = 6;
        this.c = viewModel;
        this.b = requestId;
    }

    public final void accept(Object value) {
        switch(this.a) {
            default: {
                VodBrowseBackdropViewModel viewModel = (VodBrowseBackdropViewModel)this.c;
                // Only the latest request may clear the backdrop. An older failure leaves the
                // current one alone.
                if(this.b == viewModel.requestId) {
                    viewModel.backdrop = null;
                    viewModel.backdropSource = null;
                    return;
                }

                return;
            }
        }
    }

    @Override  // c7.c_2
    public final Object apply(Object input) {
        String[] whereArgs = new String[2];
        j_2 transportContext = (j_2)this.c;
        SQLiteDatabase database = (SQLiteDatabase)input;
        ContentValues values = new ContentValues();
        // Upsert keyed by backend name and priority. Insert only when the update matched no row.
        values.put("next_request_ms", Long.valueOf(this.b));
        String backendName = whereArgs[0] = transportContext.a;
        s6.c_2 priority = transportContext.c;
        whereArgs[1] = String.valueOf(f7.a_2.a(priority));
        if(database.update("transport_contexts", values, "backend_name = ? and priority = ?", whereArgs) < 1) {
            values.put("backend_name", backendName);
            values.put("priority", Integer.valueOf(f7.a_2.a(priority)));
            database.insert("transport_contexts", null, values);
        }

        return null;
    }

    @Override  // SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction
    public final boolean shouldEvictSample(Deque samples) {
        return SlidingWeightedAverageBandwidthStatistic.a(this.b, ((Clock)this.c), samples);
    }

    @Override  // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exception) {
        PersistentConnectionImpl.e(((PersistentConnectionImpl)this.c), this.b, exception);
    }
}
