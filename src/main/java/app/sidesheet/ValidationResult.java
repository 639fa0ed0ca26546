package app.sidesheet;

import android.view.View;
import androidx.core.view.ViewCompat;
import app.dispatch2.SwitchRunnable;
import com.google.android.material.sidesheet.SideSheetBehavior;
import java.lang.ref.WeakReference;

/**
 * The side sheet's settle tracker: it posts SwitchRunnable kind 24 on the sheet view's next
 * animation frame until the drag helper has settled at targetState.
 */
public final class ValidationResult {
   public final SideSheetBehavior<?> behavior;
   public int targetState;
   public boolean continueSettlingPosted;
   private final WeakReference<View> viewRef;
   private final Runnable settleStep = new SwitchRunnable(this, 24);

   public ValidationResult(SideSheetBehavior<?> behavior, View sheetView) {
      this.behavior = behavior;
      this.viewRef = new WeakReference<>(sheetView);
   }

   public void continueSettlingToState(int state) {
      View view = viewRef.get();
      if (view == null) {
         return;
      }
      this.targetState = state;
      // Posted once; kind 24 clears the flag before it posts the next step.
      if (!continueSettlingPosted) {
         ViewCompat.postOnAnimation(view, settleStep);
         continueSettlingPosted = true;
      }
   }
}
