/*
 * Function1 that maps a Long id to LiveData from the app database, picking the user query or the
 * playlist query by kind. For an id of -1 it skips the database and returns a new MutableLiveData
 * given a null value, so observers receive null rather than a query result.
 */
package account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;

import kotlin.jvm.functions.Function1;

/**
 * Maps an id to LiveData: kind 0 observes a user and any other kind observes a playlist.
 */
public final class LiveDataMapper implements Function1 {
    public final int kind;
    public final SessionManager owner;

    public LiveDataMapper(SessionManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        // The argument must be a non-null Long; unboxing null in longValue throws
        // NullPointerException.
        Long id = (Long) obj;
        switch (kind) {
            case 0:
                if (id.longValue() == -1L) {
                    androidx.lifecycle.MutableLiveData liveData = new MutableLiveData();
                    // postValue hands the null to the main thread later rather than setting it at
                    // once.
                    liveData.postValue(null);
                    return liveData;
                }
                // The database is fetched from the owner's application context on every call.
                return AppDatabase.getInstance(owner.appContext).userDao().observeById(id);
            default:
                if (id.longValue() == -1L) {
                    androidx.lifecycle.MutableLiveData liveData2 = new MutableLiveData();
                    liveData2.postValue(null);
                    return liveData2;
                }
                return AppDatabase.getInstance(owner.appContext).playlistDao().observePlaylist(id);
        }
    }
}
