/*
 * Forwards to a VodPauseController: kind 0 calls update, and any other kind calls refresh.
 */
package app.focus;

public final class DispatchRunnable implements Runnable {
   public final int kind;
   public final VodPauseController target;

   public DispatchRunnable(VodPauseController target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         this.target.update();
         break;
      default:
         this.target.refresh();
      }

   }
}
