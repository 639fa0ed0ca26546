package account;

import androidx.lifecycle.d0_2;
import androidx.lifecycle.g0_2;

import com.albevo.wave_iptv.AppDatabase;

import kotlin.jvm.functions.Function1;

/**
 * Maps an id to LiveData: kind 0 observes a bundle and any other kind observes a profile.
 */
public final class LiveDataMapper implements Function1 {
    public final int kind;
    public final SessionManager owner;

    public LiveDataMapper(SessionManager owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Long id = (Long) obj;
        switch (kind) {
            case 0:
                // -1 means no id. A LiveData set to null is returned without querying. A null obj
                // fails on unboxing.
                if (id.longValue() == -1L) {
                    d0_2 liveData = new g0_2();
                    liveData.i(null);
                    return liveData;
                }
                return AppDatabase.getInstance(owner.appContext).bundleDao().observeById(id);
            default:
                if (id.longValue() == -1L) {
                    d0_2 liveData2 = new g0_2();
                    liveData2.i(null);
                    return liveData2;
                }
                return AppDatabase.getInstance(owner.appContext).profileDao().observeById(id);
        }
    }
}
