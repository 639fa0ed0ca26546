/*
 * Receives a result-or-error pair and hands it to a handler thread instead of acting on the
 * calling thread. The kind chooses the receiver. Kind 0 posts to a ContentMoreInfoActivity's
 * uiHandler. Any other kind posts to the Handler held in a TrialManager's keyProvider. In both
 * cases a TaskRunnable2 carries the request id, the failure and the loaded value.
 */
package app.epg3;

import android.os.Handler;

import app.privavia.sync.ListSession;
import app.privavia.sync.LookupResult;
import app.ui.MediaItem2;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import entitlement.TrialManager;
import moreinfo.AdapterHolder;

import java.util.function.BiConsumer;

public final class ResultCallback3 implements BiConsumer {
   public final int kind;
   public final Object owner;
   public final long requestId;
   public final Object payload;
   public final Object extra;

   public ResultCallback3(Object owner, long requestId, Object payload, Object extra, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.requestId = requestId;
      this.payload = payload;
      this.extra = extra;
   }

   /**
    * result and error are passed on unchecked, so either may be null. TaskRunnable2 decides which
    * one applies.
    */
   public final void accept(Object result, Object error) {
      switch (this.kind) {
         case 0: {
            ContentMoreInfoActivity activity = (ContentMoreInfoActivity) this.owner;
            AdapterHolder holder = (AdapterHolder) this.payload;
            MediaItem2 item = (MediaItem2) this.extra;
            MediaItem2 loaded = (MediaItem2) result;
            Throwable failure = (Throwable) error;
            // The requestId is forwarded so the posted task can compare it with the activity's
            // current request.
            activity.uiHandler.post(new TaskRunnable2(activity, this.requestId, failure, loaded, holder, item));
            break;
         }
         default: {
            // keyProvider is cast to Handler, so it must hold a Handler whenever kind is not 0.
            TrialManager manager = (TrialManager) this.owner;
            ListSession session = (ListSession) this.extra;
            LookupResult lookup = (LookupResult) result;
            Throwable failure = (Throwable) error;
            ((Handler) manager.keyProvider).post(new TaskRunnable2(manager, this.requestId, this.payload, session, failure, lookup));
         }
      }

   }
}
