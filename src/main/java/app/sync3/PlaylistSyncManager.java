/*
 * Drives one managed-playlist link session at a time, from remote checks to opening the link
 * screen from a suitable foreground activity. Activity lifecycle callbacks track the resumed
 * activity. Every action carries a session id that is compared with currentSession, so work from
 * an older session is dropped. Remote checks run through listeners on a single-thread executor,
 * which either complete the session or call scheduleBackoff. scheduleBackoff records a wait window
 * and posts a delayed retry on the main handler. attemptLaunch starts the link activity once a
 * pending link, token, active profile and eligible activity are all present, and completeLaunch
 * then marks the session stopped.
 */
package app.sync3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import account.SessionManager;
import app.recording.NamedThreadFactory;
import app.util.AppUtils;
import activation.PlaylistReference;
import playlistui.ViewFader;
import app.core.DatabaseLocks;
import app.core.UpdateSourceTracker;

public final class PlaylistSyncManager implements Application.ActivityLifecycleCallbacks {
   /**
    * Backoff ladder indexed by attempt count and capped at the last entry: attempts 0, 1 and 2
    * wait 5 s, 30 s and 2 min, and every later attempt also waits 2 min.
    */
   public static final long[] RETRY_DELAYS_MS = new long[]{5000L, 30000L, 120000L};
   /**
    * One background thread runs the remote callbacks and deferred launches, so they execute one at
    * a time in submission order.
    */
   public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory(13));
   public static volatile PlaylistSyncManager instance;
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Guards the session flags, the pending link fields and resumedActivity, which are touched from
    * both the main thread and EXECUTOR.
    */
   public final Object lock = new Object();
   public final AtomicBoolean started = new AtomicBoolean(false);
   /**
    * Claimed by tryLaunch for one launch attempt; backoff, completion, or a still-open backoff
    * window clear it again.
    */
   public final AtomicBoolean scheduled = new AtomicBoolean(false);
   /**
    * Set by completeLaunch; once true, scheduleBackoff and postRetry do nothing for the session.
    */
   public final AtomicBoolean stopped = new AtomicBoolean(false);
   /**
    * Keeps a second startActivity from running while one is in flight; it is cleared when a start
    * fails or the profile changes.
    */
   public final AtomicBoolean launching = new AtomicBoolean(false);
   /**
    * While set, postRetry queues nothing more, so at most one delayed retry sits on the handler
    * from postRetry.
    */
   public final AtomicBoolean retryPending = new AtomicBoolean(false);
   public final AtomicInteger retryCount = new AtomicInteger();
   /**
    * isCurrentSession only accepts a positive id equal to this value, so with the initial 0 no
    * session is current.
    */
   public final AtomicInteger currentSession = new AtomicInteger();
   public final Context appContext;
   public final Application app;
   public final EntitlementClient repository;
   public volatile PlaylistReference pendingLink;
   public volatile String pendingToken;
   /**
    * Profile id recorded by attemptLaunch; a different active profile discards the pending link
    * and token.
    */
   public volatile long lastLinkId = -1L;
   /**
    * elapsedRealtime before which launches wait; completeLaunch resets it to 0.
    */
   public volatile long nextAttemptAt;
   /**
    * Held weakly so a paused or finished activity is not kept in memory by the manager.
    */
   public volatile WeakReference<Activity> resumedActivity = new WeakReference(null);

   public PlaylistSyncManager(Context context) {
      this.appContext = context.getApplicationContext();
      this.app = (Application)this.appContext;
      this.repository = new EntitlementClient(this.appContext);
   }

   public final void tryLaunch(int sessionId) {
      long delay;
      synchronized(this.lock) {
         Activity activity = (Activity)this.resumedActivity.get();
         // The compareAndSet on scheduled lets only one caller claim the attempt; the others
         // return.
         if (!this.isCurrentSession(sessionId) || activity == null || !isEligibleActivity(activity) || this.stopped.get() || !this.scheduled.compareAndSet(false, true)) {
            return;
         }

         delay = this.nextAttemptAt - SystemClock.elapsedRealtime();
         // Still inside the backoff window, so the claim is released and a retry is posted for the
         // rest of it; for example, nextAttemptAt 12 000 at now 10 000 posts a retry in 2 000 ms.
         if (delay > 0L) {
            this.scheduled.set(false);
         }
      }

      if (delay > 0L) {
         this.postRetry(sessionId, delay);
      } else {
         // No wait remains, so the attempt continues on EXECUTOR while scheduled stays claimed.
         EXECUTOR.execute(new DeferredSessionAction(this, sessionId, 3));
      }

   }

   public final void attemptLaunch(int sessionId) {
      if (!this.isCurrentSession(sessionId)) {
         return;
      }

      if (!isSyncAllowed()) {
         this.scheduleBackoff(sessionId);
         return;
      }

      // isSyncAllowed() acquired the database read lock
      try {
         // Checked again after taking the read lock because the session may have changed while
         // waiting for it.
         if (!this.isCurrentSession(sessionId)) {
            return;
         }

         // A pending restore that cannot be finished yet defers the launch through backoff.
         if (!PlaylistSyncUtils.finishPendingRestore(this.appContext)) {
            this.scheduleBackoff(sessionId);
            return;
         }

         synchronized(this.lock) {
            if (this.isCurrentSession(sessionId)) {
               PlaylistReference link = this.pendingLink;
               String token = this.pendingToken;
               Activity activity = this.resumedActivity.get();
               long profileId = -1L;
               try {
                  // If reading the active user throws, profileId stays -1, which fails the launch
                  // conditions below.
                  profileId = SessionManager.getInstance(this.appContext).getActiveUserId();
               } catch (RuntimeException ignored) {
               }

               // If any condition fails the method returns without backoff, leaving a later resume
               // or retry to try again.
               if (link != null && !TextUtils.isEmpty(token) && activity != null && profileId != -1L && isEligibleActivity(activity)
                  && !this.stopped.get() && !activity.isFinishing()) {
                  if (activity.isDestroyed()) {
                     return;
                  }

                  // a profile switch invalidates the pending link
                  if (profileId != this.lastLinkId) {
                     this.lastLinkId = profileId;
                     this.pendingLink = null;
                     this.pendingToken = null;
                     this.launching.set(false);
                     this.scheduleBackoff(sessionId);
                     return;
                  }

                  if (!this.launching.compareAndSet(false, true)) {
                     return;
                  }

                  try {
                     // The intent carries the link, token, active profile and current network
                     // availability.
                     activity.startActivity(PlaylistSyncUtils.buildLinkIntent(activity, link, token, true, profileId, this.isNetworkAvailable()));
                     // Pending data is cleared only after startActivity returns, so a failed start
                     // keeps it for the retry.
                     this.pendingLink = null;
                     this.pendingToken = null;
                     this.completeLaunch(sessionId);
                  } catch (RuntimeException e) {
                     // A failed start releases the launch flag and retries after 350 ms through
                     // postRetry, without advancing retryCount.
                     this.launching.set(false);
                     this.postRetry(sessionId, 350L);
                  }
                  return;
               }

               return;
            }
         }
      } finally {
         DatabaseLocks.releaseReadLock();
      }
   }

   /**
    * Ends the session: stopped blocks further backoff and retries, and the cleared activity
    * reference prevents another launch. The follow-up action is posted to the main thread after
    * the lock is released.
    */
   public final void completeLaunch(int sessionId) {
      synchronized(this.lock) {
         if (!this.isCurrentSession(sessionId)) {
            return;
         }

         this.scheduled.set(false);
         this.stopped.set(true);
         this.nextAttemptAt = 0L;
         this.resumedActivity = new WeakReference(null);
      }

      this.handler.post(new DeferredSessionAction(this, sessionId, 1));
   }

   public final void scheduleBackoff(int sessionId) {
      synchronized(this.lock) {
         if (this.isCurrentSession(sessionId)) {
            this.scheduled.set(false);
            if (this.stopped.get()) {
               return;
            }

            // For example, retryCount 0 gives 5 000 ms, 1 gives 30 000 ms, and 4 gives index
            // min(4, 2) = 2, so 120 000 ms; nextAttemptAt lets tryLaunch and onActivityResumed
            // honour the same window.
            int attempt = this.retryCount.getAndIncrement();
            long delay = RETRY_DELAYS_MS[Math.min(attempt, 2)];
            this.nextAttemptAt = SystemClock.elapsedRealtime() + delay;
            this.postRetry(sessionId, delay);
         }
      }
   }

   public final void completeIfCurrent(int sessionId) {
      synchronized(this.lock) {
         if (this.isCurrentSession(sessionId)) {
            // completeLaunch takes the same lock again; Java monitors are reentrant, so this
            // nested acquisition does not block.
            this.completeLaunch(sessionId);
         }
      }
   }

   public final boolean isCurrentSession(int sessionId) {
      return sessionId > 0 && this.currentSession.get() == sessionId;
   }

   public final boolean isNetworkAvailable() {
      ConnectivityManager connectivityManager = (ConnectivityManager)this.appContext.getSystemService("connectivity");
      // A missing ConnectivityManager, no active network, or no capabilities object all report no
      // network.
      if (connectivityManager == null) {
         return false;
      } else {
         Network network = connectivityManager.getActiveNetwork();
         NetworkCapabilities capabilities;
         if (network != null) {
            capabilities = connectivityManager.getNetworkCapabilities(network);
         } else {
            capabilities = null;
         }

         return capabilities != null && capabilities.hasCapability(12);
      }
   }

   /**
    * The splash, profile-selection and intro screens never host the link launch.
    */
   public static boolean isEligibleActivity(Activity activity) {
      return activity != null
         && !(activity instanceof SplashActivity)
         && !(activity instanceof ProfileSelectionActivity)
         && !(activity instanceof AppIntroActivity);
   }

   // On success the database read lock is held and must be released by the caller.
   public static boolean isSyncAllowed() {
      if (!UpdateSourceTracker.isRestoring() && DatabaseLocks.tryAcquireReadLock()) {
         // A restore can start between the first check and taking the lock, so it is checked again
         // and the lock is given back before returning false.
         if (UpdateSourceTracker.isRestoring()) {
            DatabaseLocks.releaseReadLock();
            return false;
         }

         return true;
      }

      return false;
   }

   public final void postRetry(int sessionId, long delay) {
      synchronized(this.lock) {
         // Quits when the session is stale or stopped, or when a retry is already queued.
         if (!this.isCurrentSession(sessionId) || this.stopped.get() || !this.retryPending.compareAndSet(false, true)) {
            return;
         }
      }

      // A negative delay, such as a window that ended moments ago, is clamped to 0 ms.
      this.handler.postDelayed(new DeferredSessionAction(this, sessionId, 2), Math.max(0L, delay));
   }

   /**
    * Uses the premium owner uid, or the managed playlist's owner when that is empty; with no
    * session, no id or no entitlement, the session backs off.
    */
   public final void resolveLink(int sessionId, ViewFader link, PlaylistLinkStore store, SyncSession session) {
      if (this.isCurrentSession(sessionId)) {
         String requestId = null;
         if (session != null) {
            String primaryId = session.ownerUid;
            requestId = primaryId;
            if (TextUtils.isEmpty(primaryId)) {
               requestId = session.managedOwnerUid;
            }
         }

         if (session != null && !TextUtils.isEmpty(requestId) && AppUtils.hasEntitlement(this.appContext)) {
            Task task = this.repository.callOnExecutor(requestId);
            RemoteSyncTask syncTask = new RemoteSyncTask(sessionId, this, link, store, session);
            // RemoteSyncTask receives the fetched result on EXECUTOR, and failures back off
            // through FailureRetry mode 0.
            task.addOnSuccessListener(EXECUTOR, syncTask).addOnFailureListener(EXECUTOR, new FailureRetry(this, sessionId, 0));
         } else {
            this.scheduleBackoff(sessionId);
         }
      }
   }

   public final void startLinkCheck(int sessionId, ViewFader link, PlaylistLinkStore store) {
      if (this.isCurrentSession(sessionId)) {
         if (UpdateSourceTracker.isRestoring()) {
            this.scheduleBackoff(sessionId);
         } else if (link.visible && link.blockDescendants && !AppUtils.hasEntitlement(this.appContext)) {
            this.completeIfCurrent(sessionId);
         } else {
            String container = (String)link.container;
            String animator = (String)link.animator;
            boolean visible = link.visible;
            boolean blockDescendants = link.blockDescendants;
            String treeObserver = (String)link.treeObserver;
            EntitlementClient client = this.repository;
            // The remote call runs on EntitlementClient.executor and its listeners on EXECUTOR;
            // separate LinkTaskListener instances handle success and failure.
            Task task = Tasks.call(EntitlementClient.executor, new RemoteAckCall(client, container, animator, visible, blockDescendants, treeObserver));
            LinkTaskListener listener = new LinkTaskListener(this, sessionId, link, store);
            task.addOnSuccessListener(EXECUTOR, listener)
               .addOnFailureListener(EXECUTOR, new LinkTaskListener(this, sessionId, link, store));
         }
      }
   }

   /**
    * Returns the stored job only when the session is current, no restore is running or awaiting
    * validation, and the stored container equals the link's; otherwise it returns null, which the
    * listeners treat as a reason to back off.
    */
   public final ViewFader findLocalLink(int sessionId, ViewFader link, PlaylistLinkStore store) {
      if (this.isCurrentSession(sessionId) && !UpdateSourceTracker.isRestoring()) {
         SharedPreferences prefs = this.appContext.getApplicationContext().getSharedPreferences("managed_playlist_links", Context.MODE_PRIVATE);
         boolean restorePending;
         // The flag is read under PlaylistLinkStore.linksLock, the lock other code uses around the
         // same preferences.
         synchronized(PlaylistLinkStore.linksLock) {
            restorePending = prefs.getBoolean("restore_validation_pending", false);
         }

         if (!restorePending) {
            ViewFader stored = store.getJobState();
            if (stored != null && ((String)link.container).equals((String)stored.container)) {
               return stored;
            }
         }
      }

      return null;
   }

   public void onActivityCreated(Activity activity, Bundle bundle) {
   }

   public void onActivityDestroyed(Activity activity) {
   }

   public void onActivityPaused(Activity activity) {
      synchronized(this.lock) {
         // Forgets the activity only if it is the one recorded, so pausing an older activity after
         // a newer one resumed keeps the newer one.
         if (this.resumedActivity.get() == activity) {
            this.resumedActivity = new WeakReference(null);
         }
      }
   }

   public void onActivityResumed(Activity activity) {
      int sessionId;
      boolean hasPendingLink;
      long delay;
      synchronized(this.lock) {
         sessionId = this.currentSession.get();
         if (sessionId <= 0 || !this.isCurrentSession(sessionId) || !isEligibleActivity(activity) || this.stopped.get()) {
            return;
         }

         // An eligible resumed activity becomes the launch host for the current session.
         this.resumedActivity = new WeakReference(activity);
         hasPendingLink = this.pendingLink != null;
         delay = this.nextAttemptAt - SystemClock.elapsedRealtime();
      }

      // With a pending link, it launches now or after the rest of the backoff window; without one,
      // it posts deferred action mode 0 after 350 ms.
      if (hasPendingLink) {
         if (delay > 0L) {
            this.postRetry(sessionId, delay);
         } else {
            this.attemptLaunch(sessionId);
         }
         return;
      }

      this.handler.postDelayed(new DeferredSessionAction(this, sessionId, 0), 350L);
   }

   public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
   }

   public void onActivityStarted(Activity activity) {
   }

   public void onActivityStopped(Activity activity) {
   }

}
