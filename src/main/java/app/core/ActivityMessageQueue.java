/*
 * Keeps at most one undispatched message state per activity and resolves it once. enqueue stores a
 * new ChannelState in a synchronized weak map keyed by activity and posts a PlaybackStepTask to
 * the main thread. dispatchPending later claims that exact state under the map's lock and removes
 * it. It then runs the primary action when premium support is reported, otherwise the fallback.
 * Weak keys let an entry disappear once its activity is garbage collected.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import account.PremiumManager;
import tasks.MainThreadTask;

public abstract class ActivityMessageQueue {
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Callers lock on this map for their check-then-act steps, because the synchronized wrapper
    * only makes single calls atomic.
    */
   public static final Map pendingMessages = Collections.synchronizedMap(new WeakHashMap());

   public static void dispatchPending(Activity activity, ChannelState state, boolean checkPremium) {
      Map pending = ActivityMessageQueue.pendingMessages;
      synchronized(pending) {
         // Identity check: a state that was replaced in the map, or was already handled, is
         // ignored, so concurrent callers run the actions at most once.
         if (pending.get(activity) != state || state.handled) {
            return;
         }
         state.handled = true;
         pending.remove(activity);
      }

      if (isActivityAlive(activity)) {
         if (checkPremium) {
            boolean supported = false;
            // A failure while querying premium support counts as unsupported and sends control to
            // the fallback.
            try {
               supported = PremiumManager.getInstance(activity.getApplicationContext()).isSupported();
            } catch (RuntimeException e) {
            }
            if (supported) {
               state.primaryAction.run();
               return;
            }
         }

         Runnable fallback = state.fallbackAction;
         if (fallback != null) {
            fallback.run();
         }
      }
   }

   public static boolean isActivityAlive(Activity activity) {
      return activity != null && !activity.isFinishing() && !activity.isDestroyed();
   }

   public static void postToMain(Runnable runnable) {
      mainHandler.post(new MainThreadTask(runnable, 2));
   }

   public static boolean enqueue(Activity activity, CharSequence message, int kind, int position, int duration, TransferCallback callback, Runnable primaryAction, Runnable fallbackAction) {
      if (!isActivityAlive(activity)) {
         return false;
      }

      // message must be non-null, since toString is called before the lock is taken.
      ChannelState state = new ChannelState(message.toString(), kind, position, duration, callback, primaryAction, fallbackAction);
      Map pending = ActivityMessageQueue.pendingMessages;
      synchronized(pending) {
         ChannelState current = (ChannelState) pending.get(activity);
         // Only one unhandled message per activity
         if (current != null && !current.handled) {
            return false;
         }
         pending.put(activity, state);
      }

      postToMain(new PlaybackStepTask(activity, state, 0));
      return true;
   }
}
