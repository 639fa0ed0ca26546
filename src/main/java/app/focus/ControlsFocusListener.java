/*
 * Waits, as a pre-draw listener, until the player controls container is shown and laid out, then
 * ensures a usable control holds focus and unregisters itself. A pass accepts focus already in
 * place, else tries the preferred controls, else any focusable descendant; if the container isn't
 * ready it stays registered for the next frame. The caller sets view, condition and observer
 * first, and detach clears them.
 */
package app.focus;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.media3.ui.R;

import java.util.Iterator;

import app.dispatch.RunnableDispatcher;
import app.epg3.PlaybackIdleCondition;

public final class ControlsFocusListener implements ViewTreeObserver.OnPreDrawListener {
   /**
    * Preferred focus targets, tried in this order before any other focusable.
    */
   public static final int[] CONTROL_IDS = new int[]{R.id.exo_play_pause, R.id.exo_play, R.id.exo_pause, R.id.exo_progress};
   public View view;
   public PlaybackIdleCondition condition;
   public ViewTreeObserver observer;
   public final RunnableDispatcher pendingTask = new RunnableDispatcher(this, 25);

   public final void detach() {
      ViewTreeObserver currentObserver = this.observer;
      // Removing from an observer that is no longer alive throws, so that case is skipped.
      if (currentObserver != null && currentObserver.isAlive()) {
         this.observer.removeOnPreDrawListener(this);
      }

      View rootView = this.view;
      if (rootView != null) {
         ViewTreeObserver rootObserver = rootView.getViewTreeObserver();
         ViewTreeObserver referenceObserver = this.observer;
         // The view's current observer can differ from the stored one, so the listener is removed
         // from both.
         if (rootObserver != referenceObserver && rootObserver.isAlive()) {
            rootObserver.removeOnPreDrawListener(this);
         }

         this.view.removeCallbacks(this.pendingTask);
      }

      this.observer = null;
      this.view = null;
      this.condition = null;
   }

   // Moves focus onto the first usable player control, then stops listening.
   @Override
   public final boolean onPreDraw() {
      View currentView = this.view;
      // A null view, as after detach, or a false condition ends the listener.
      if (currentView != null && this.condition.getAsBoolean()) {
         View controlsRoot = currentView.findViewById(com.albevo.wavetvplayer.R.id.controls_container);
         if (controlsRoot != null && controlsRoot.isShown() && controlsRoot.isLaidOut()) {
            View currentFocus = controlsRoot.findFocus();
            if (currentFocus != null && currentFocus.isShown() && currentFocus.isEnabled() && currentFocus.isFocusable()) {
               this.detach();
            } else {
               // The loop bound 4 equals the length of CONTROL_IDS.
               for(int index = 0; index < 4; ++index) {
                  View controlView = controlsRoot.findViewById(CONTROL_IDS[index]);
                  if (controlView != null && controlView.isShown() && controlView.isEnabled() && controlView.isFocusable() && controlView.requestFocus()) {
                     this.detach();
                     return true;
                  }
               }

               Iterator<View> iterator = controlsRoot.getFocusables(2).iterator();

               while(iterator.hasNext()) {
                  View focusable = iterator.next();
                  if (focusable != null && focusable.isShown() && focusable.isEnabled() && focusable.isFocusable() && focusable.requestFocus()) {
                     this.detach();
                     break;
                  }
               }
            }
         }

         // Returning true lets the frame draw; if no control took focus the listener stays for the
         // next frame.
         return true;
      } else {
         this.detach();
         return true;
      }
   }
}
