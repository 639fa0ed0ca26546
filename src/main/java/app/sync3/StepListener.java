/*
 * Drives a device-pairing sequence with PairingRetryScheduler, where mode picks the step. The
 * default branch stores a fresh PairingJournal as the pending pairing, fetches its remote response
 * and chains a mode 0 listener. Mode 0 schedules a retry, rechecks the pairing, or hands a
 * verified response for this device to a background DispatchTask. Mode 1 reads an activation
 * status; when it is confirmed and active with a session id, it starts a call whose result returns
 * through a mode 2 listener. Each step first cancels retries if its journal is no longer the
 * pending pairing.
 */
package app.sync3;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import app.ui.DispatchTask;

import app.core.BackgroundExecutor;

public final class StepListener implements OnSuccessListener<Object> {
   public final int mode;
   public final PairingRetryScheduler scheduler;
   public final PairingJournal journal;
   public final long timestamp;

   public StepListener(PairingRetryScheduler scheduler, PairingJournal journal, long timestamp, int mode) {
      this.mode = mode;
      this.scheduler = scheduler;
      this.journal = journal;
      this.timestamp = timestamp;
   }

   public final void onSuccess(Object result) {
      switch(this.mode) {
      case 0: {
         RemoteResponse response = (RemoteResponse)result;
         PairingRetryScheduler scheduler = this.scheduler;
         PairingJournal journal = this.journal;
         // This check stops results from an abandoned pairing from acting; the other modes repeat
         // it.
         if (!scheduler.isPendingPairing(journal)) {
            scheduler.cancelRetry();
         } else if (response == null) {
            scheduler.scheduleRetry(journal);
         } else if (!response.verified) {
            scheduler.checkPairingAsync(journal, 3);
         } else if (!journal.pairingId.equals(response.deviceKey)) {
            scheduler.scheduleRetry(journal);
         } else {
            // Only a verified response whose deviceKey matches the pairing id reaches this point.
            BackgroundExecutor.execute(new DispatchTask(scheduler, response, this.timestamp, journal, 18));
         }
         return;
      }
      case 1: {
         ActivationInfo info = (ActivationInfo)result;
         PairingRetryScheduler scheduler = this.scheduler;
         PairingJournal journal = this.journal;
         if (!scheduler.isPendingPairing(journal)) {
            scheduler.cancelRetry();
         } else {
            if (info != null) {
               String sessionId = info.sessionId;
               // Only a "confirmed", active status with a non-empty session id continues the
               // chain; anything else falls through to the expiry handling below.
               if ("confirmed".equals(info.jobId) && info.active && !TextUtils.isEmpty(sessionId)) {
                  EntitlementClient client = scheduler.repository;
                  Tasks.call(EntitlementClient.executor, new com.google.firebase.firestore.k(client, journal, sessionId, 5))
                     .addOnSuccessListener(new StepListener(scheduler, journal, this.timestamp, 2))
                     .addOnFailureListener(new SyncFailureHandler(scheduler, journal, 2));
                  return;
               }
            }

            if (info != null && "expired".equals(info.jobId)) {
               long elapsed = SystemClock.elapsedRealtime();
               // The first expired status starts the elapsed-time clock; lastRetryMillis is only
               // set while it is still 0.
               if (scheduler.lastRetryMillis == 0L) {
                  scheduler.lastRetryMillis = elapsed;
               }

               // For example, with expiresAtMillis 100 000 the wall-clock test passes from 130
               // 000; an expiresAtMillis of 0 or less disables that test, leaving only the 15 000
               // ms elapsed-time test.
               long now = System.currentTimeMillis();
               long expiresAt = journal.expiresAtMillis;
               // give up once the pairing is well past its expiry or has stayed expired long enough
               if (expiresAt > 0L && now >= expiresAt + 30000L || elapsed - scheduler.lastRetryMillis >= 15000L) {
                  scheduler.checkPairingAsync(journal, 3);
               } else {
                  scheduler.scheduleRetry(journal);
               }
            } else {
               scheduler.scheduleRetry(journal);
            }
         }
         return;
      }
      default: {
         // This branch serves mode 2 and any other value besides 0 and 1.
         PairingJournal pairing = (PairingJournal)result;
         PairingRetryScheduler scheduler = this.scheduler;
         if (!scheduler.isPendingPairing(this.journal)) {
            scheduler.cancelRetry();
         } else {
            // The new journal replaces the pending one before the call, so the chained mode 0 step
            // validates against it.
            scheduler.pendingPairing = pairing;
            scheduler.repository.callOnExecutor(pairing.pairingId).addOnSuccessListener(new StepListener(scheduler, pairing, this.timestamp, 0)).addOnFailureListener(new SyncFailureHandler(scheduler, pairing, 0));
         }
         return;
      }
      }
   }
}
