/*
 * reportProgress turns an EPG promotion phase into a progress value from 97 to 100 with a
 * localized message, while perform reads one page of report state inside a database transaction
 * under the shared read lock.
 */
package app.cache2;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wavetvplayer.R;

import app.core.DatabaseLocks;
import app.privavia.sync.AccountAction;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.ReportState;
import app.privavia.sync.ReportStateTask;
import app.privavia.sync.SyncReporter;
import app.onboarding.callbacks.LatencyCache;
import stalker.StalkerCallbackHandler;
import lastSession.ActionCodes;

/**
 * Holds two separate actions that share fields. The ChannelLoader constructor is for EPG promotion
 * progress, and the PrivaViaRepository constructor is for a report-state read. Each path casts the
 * fields to its own types.
 */
public final class EpgProgressCallback implements AccountAction {
   public final Object owner;
   public final int status;
   public final Object callback;
   public final int total;

   public EpgProgressCallback(ChannelLoader owner, int status, ProgressReporter callback, int total) {
      this.owner = owner;
      this.status = status;
      this.callback = callback;
      this.total = total;
   }

    public void reportProgress(int done, int count, int phase) {
      ChannelLoader loader=(ChannelLoader)this.owner;
      ProgressReporter reporter=(ProgressReporter)this.callback;
      Context context=loader.context;
      // A count of zero or less falls back to the status field as the expected total.
      int expected=count>0?count:this.status;
      switch(ActionCodes.ordinalOf(phase)){
         case 0:
            reporter.reportProgress(97, context.getString(R.string.update_epg_promoting_prepare));
            return;
         case 1:
            // The copy phase moves from 97 to at most 99: with done 50 of 100 the value is 97 +
            // min(2, 1) = 98, and done 100 gives 99. Without a positive expected total it stays at
            // 97.
            reporter.reportProgress(expected>0?97+Math.min(2,(int)(done*2.0f/expected)):97, context.getString(R.string.update_epg_promoting_copy, new Object[]{Integer.valueOf(done),Integer.valueOf(expected)}));
            return;
         case 2:
            reporter.reportProgress(99, context.getString(R.string.update_epg_promoting_cleanup));
            return;
         case 3:
            reporter.reportProgress(100, context.getString(R.string.update_epg_completed, new Object[]{Integer.valueOf(this.total)}));
            return;
         default:
            return;
      }
    }

    @Override
    public Object perform(LatencyCache cache) {
        PrivaViaRepository owner = (PrivaViaRepository)this.owner;
        String filter = (String)this.callback;
        SyncReporter reporter = owner.queueRecorder;
        reporter.getClass();

        // Any filter outside the six listed values is replaced by an empty string.
        String validFilter = (!"confirmed".equals(filter) && !"pending".equals(filter) && !"rejected".equals(filter)
                && !"unrecognized".equals(filter) && !"already_present".equals(filter) && !"excluded".equals(filter))
                ? "" : filter;

        int offset = Math.max(0, this.status);
        // Offset is clamped to at least 0 and limit to 1..200; for example total 500 gives 200 and
        // total 0 gives 1.
        int limit = Math.max(1, Math.min(200, this.total));
        ReportStateTask task = new ReportStateTask(reporter, cache, validFilter, offset, limit);

        // If the read lock cannot be taken, throwFailure is called with "database_busy" and null
        // is returned should it return; the lock is only released in the finally below once it was
        // acquired.
        if (!DatabaseLocks.tryAcquireReadLock()) {
            StalkerCallbackHandler.throwFailure("database_busy");
            return null;
        }

        try {
            AppDatabase db = AppDatabase.getInstance(reporter.store.context);
            return (ReportState) db.runInTransaction(new com.google.firebase.firestore.k(reporter, cache, task, 7));
        } finally {
            DatabaseLocks.releaseReadLock();
        }
    }

   public EpgProgressCallback(PrivaViaRepository owner, String filter, int offset, int limit) {
      this.owner = owner;
      this.callback = filter;
      this.status = offset;
      this.total = limit;
   }
}
