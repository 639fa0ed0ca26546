/*
 * Deletes one playlist's stored content and the playlist row itself, timing each phase as it goes.
 * run clears the film, series and channel content hashes, marks reminders done and deletes the
 * playlist's epg_staging rows. It then hands the database to s.f, deletes the playlist row and, if
 * that playlist was the current one, activates the user's first remaining playlist. The durations
 * and the new active id are passed back through arrays that the caller also holds.
 */
package app.content;

import android.os.SystemClock;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;

public final class PlaylistCleanupTask implements Runnable {
    /**
     * In run, its fields a, b, c and d are cast to AppDatabase, PlaylistDao, ContentHashDao and
     * ReminderDao respectively.
     */
    public final com.google.crypto.tink.internal.s holder;
    /**
     * Each long[] field is an out-parameter: run writes only index 0, so each array needs at least
     * one element, and the caller reads the values only after run finishes.
     */
    public final long[] totals;
    public final long startTime;
    public final long userId;
    public final long playlistId;
    public final long[] deleteTimes;
    public final long[] vacuumTimes;
    public final long currentPlaylistId;
    public final long[] resultPlaylistId;
    public final long[] updateTimes;

    public PlaylistCleanupTask(com.google.crypto.tink.internal.s holder, long[] totals, long startTime, long userId, long playlistId, long[] deleteTimes, long[] vacuumTimes, long currentPlaylistId, long[] resultPlaylistId, long[] updateTimes) {
        this.holder = holder;
        this.totals = totals;
        this.startTime = startTime;
        this.userId = userId;
        this.playlistId = playlistId;
        this.deleteTimes = deleteTimes;
        this.vacuumTimes = vacuumTimes;
        this.currentPlaylistId = currentPlaylistId;
        this.resultPlaylistId = resultPlaylistId;
        this.updateTimes = updateTimes;
    }

    @Override
    public final void run() {
        PlaylistDao playlistDao = (PlaylistDao) this.holder.b;
        // Measures the delay from startTime until this task began running, not the cleanup itself.
        long elapsedTime = SystemClock.elapsedRealtime() - this.startTime;
        this.totals[0] = elapsedTime;
        SupportSQLiteDatabase writableDatabase = ((AppDatabase) this.holder.a).getOpenHelper().getWritableDatabase();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The local named playlistId holds userId; every DAO call below takes userId first and the
        // playlist id second.
        long playlistId = this.userId;
        long playlistId2 = this.playlistId;
        ((ContentHashDao) this.holder.c).deleteHashes(playlistId, playlistId2, "film");
        ((ContentHashDao) this.holder.c).deleteHashes(playlistId, playlistId2, "serie");
        ((ContentHashDao) this.holder.c).deleteHashes(playlistId, playlistId2, "channel");
        ((ReminderDao) this.holder.d).markDone(playlistId, playlistId2);
        SupportSQLiteStatement supportSqliteStatement = null;
        // Any Exception from compiling or executing the delete is swallowed, so the later steps
        // still run; the statement is passed to s.c on both the normal and the Throwable path.
        try {
            supportSqliteStatement = writableDatabase.compileStatement("DELETE FROM \"epg_staging\" WHERE \"playlistId\" = ?");
            supportSqliteStatement.bindLong(1, playlistId2);
            supportSqliteStatement.execute();
        } catch (Exception unused) {
        } catch (Throwable th) {
            com.google.crypto.tink.internal.s.c(supportSqliteStatement);
            throw th;
        }
        com.google.crypto.tink.internal.s.c(supportSqliteStatement);
        long elapsedTime2 = SystemClock.elapsedRealtime() - elapsedRealtime;
        this.deleteTimes[0] = elapsedTime2;
        long elapsedRealtime2 = SystemClock.elapsedRealtime();
        com.google.crypto.tink.internal.s.f(writableDatabase, playlistId2);
        long elapsedTime3 = SystemClock.elapsedRealtime() - elapsedRealtime2;
        this.vacuumTimes[0] = elapsedTime3;
        long elapsedRealtime3 = SystemClock.elapsedRealtime();
        playlistDao.deleteById(playlistId2);
        // Only when the deleted playlist was the current one does the user's first remaining
        // playlist become active; with none left, resultPlaylistId keeps its prior value.
        // updateTimes covers both this step and the row delete.
        if (this.currentPlaylistId == playlistId2) {
            ArrayList<PlaylistEntity> findByUser = playlistDao.findByUser(playlistId);
            if (!findByUser.isEmpty()) {
                PlaylistEntity playlistEntity = findByUser.get(0);
                playlistDao.setActivePlaylist(playlistId, playlistEntity.getPlaylistId());
                this.resultPlaylistId[0] = playlistEntity.getPlaylistId();
            }
        }
        long elapsedTime4 = SystemClock.elapsedRealtime() - elapsedRealtime3;
        this.updateTimes[0] = elapsedTime4;
    }
}
