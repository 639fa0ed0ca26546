/*
 * A Supplier whose kind chooses one of two lookups. Kind 0 reads a film progress row from the
 * database under a shared read lock, using a profile id and two long keys. Any other kind asks a
 * SeriesInfoCache for episodes using the same three values. target is cast to the type the kind
 * expects without any check.
 */
package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import app.core.DatabaseLocks;
import com.google.protobuf.ThrowHelper;

import java.util.function.Supplier;

public final class FilmProgressSupplier implements Supplier {
    public final int kind;
    public final Object target;
    public final long endTime;
    public final long startTime;
    public final int profileId;

    /**
     * Arguments arrive in the order target, startTime, endTime, profileId, then kind.
     */
    public FilmProgressSupplier(Object obj, long j, long j2, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.startTime = j;
        this.endTime = j2;
        this.profileId = i;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                Context filmDetailsActivity = (FilmDetailsActivity) obj;
                long j = this.startTime;
                long j2 = this.endTime;
                int i2 = this.profileId;
                int i5 = FilmDetailsActivity.DEFAULT_STATE;
                FilmProgressEntity entity;
                // If the read lock is not acquired, the busy helper is called with
                // "database_busy", and null is returned if that call returns.
                if (DatabaseLocks.tryAcquireReadLock()) {
                    try {
                        entity = AppDatabase.getInstance(filmDetailsActivity.getApplicationContext()).filmProgressDao().getFilmProgress(i2, j, j2);
                    } finally {
                        DatabaseLocks.releaseReadLock();
                    }
                } else {
                    ThrowHelper.throwIllegalStateMessage("database_busy");
                    entity = null;
                }
                return entity;
            default:
                SeriesInfoCache seriesInfoCache = (SeriesInfoCache) obj;
                long j3 = this.startTime;
                long j4 = this.endTime;
                return seriesInfoCache.getEpisodes(this.profileId, j3, j4);
        }
    }
}
