// Members of CloneSyncTask that nothing in this tree calls and that cannot compile here: the constructor that takes a
// playback.PlaybackController (a class no file holds), the PlaybackHandle constructor and cancel() (fields PlaybackHandle
// lacks; their one caller, entitlement.SignedPaidClock, is out of the build), and the PageLoader constructor with isValid
// and onProgress (PageLoader has no reportProgress; TaskListener declares neither). Set apart as it is, out of the build.
package app.ui;

import app.playback.PlaybackParams;
import playback.PlaybackController;

final class CloneSyncTaskUnbuiltKinds {
   public CloneSyncTaskUnbuiltKinds(
      PlaybackHandle playbackHandle,
      String key,
      EpgFocusSupplier focusSupplier,
      EpgEventHandler eventHandler
   ) {
      this.extra = playbackHandle;
      this.database = focusSupplier;
      this.ratingViews = eventHandler;
      // An uptime-based deadline, delayMillis from now.
      this.userId = SystemClock.uptimeMillis() + playbackHandle.delayMillis;
      this.handler = new DeferredAction(9, playbackHandle, this, (EpgFragment) playbackHandle.fragment, false);
   }

   public CloneSyncTaskUnbuiltKinds(PageLoader loader, String requestId, long startedAt, AtomicInteger threshold, AtomicBoolean cancelled) {
      this.handler = loader;
      this.extra = requestId;
      this.userId = startedAt;
      this.database = threshold;
      this.ratingViews = cancelled;
   }

   /**
    * A saved entry is valid only if the cancel flag is unset and it is under 30 minutes old (30 ×
    * 60 × 1000 = 1,800,000 ms). A null flag means only the age is checked.
    */
   @Override
   public boolean isValid(long savedAt) {
      AtomicBoolean cancelled = (AtomicBoolean)this.ratingViews;
      boolean valid;
      if (cancelled != null && cancelled.get()) {
         valid = false;
      } else {
         valid = System.currentTimeMillis() - savedAt < 30L * 60L * 1000L;
      }

      return valid;
   }

   /**
    * Forwards progress, then moves the threshold past current in steps of 25000. For example, a
    * threshold of 25000 and current 60000 end with the threshold at 75000.
    */
   @Override
   public void onProgress(int current, int total) {
      AtomicInteger threshold = (AtomicInteger)this.database;
      ((PageLoader)this.handler).reportProgress(current, total, this.userId, (String)this.extra);

      while (current >= threshold.get()) {
         threshold.getAndAdd(25000);
         ((String)this.extra).substring(0, 8);
      }
   }

   /**
    * Removes the posted DeferredAction and clears pendingLoad only if it still points here, so a
    * newer load registered later is left alone.
    */
   public void cancel() {
      PlaybackHandle playbackHandle = (PlaybackHandle)this.extra;
      ((Handler)playbackHandle.handler).removeCallbacks((DeferredAction)this.handler);
      if (playbackHandle.pendingLoad == this) {
         playbackHandle.pendingLoad = null;
      }
   }

   public CloneSyncTaskUnbuiltKinds(
      PlaybackController controller, String text, long id, String value, PlaybackParams params
   ) {
      this.database = controller;
      this.extra = text;
      this.userId = id;
      this.ratingViews = value;
      this.handler = params;
   }
}
