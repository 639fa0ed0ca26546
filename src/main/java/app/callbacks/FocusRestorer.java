/*
 * Watches a view's tree and, on a later pre-draw pass, moves focus to a target view supplied on
 * demand, once the view has window focus and a condition holds. attach records the current focus
 * holder and registers the pre-draw and global focus listeners, either at once or when the view
 * attaches to a window. detach removes them on each exit: success, the view hiding or leaving its
 * window, or focus moving away from a live view. The focus, pre-draw and attach callbacks check
 * the attached flag, so callbacks arriving after detach do nothing.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;

/** Moves focus to a target view on pre-draw once the condition holds, then stops listening. */
public final class FocusRestorer implements ViewTreeObserver.OnPreDrawListener, ViewTreeObserver.OnGlobalFocusChangeListener, View.OnAttachStateChangeListener { public boolean attached;
   /**
    * The observer the listeners were added to, kept so detach removes them from that same
    * instance; null while nothing is registered.
    */
   public ViewTreeObserver observer;
   /**
    * The last focus holder seen; a focus change to this same view is ignored.
    */
   public View lastFocused;
   /**
    * True only during this class's own requestFocus call, so the focus change that call causes is
    * not treated as an outside move.
    */
   public boolean restoringFocus;
   public final View view;
   public final FragmentSupplier windowFocusCondition;
   public final FragmentSupplier focusTargetProvider;
   public final Function0 onFocusRestored;
   public FocusRestorer(View view, FragmentSupplier windowFocusCondition, FragmentSupplier focusTargetProvider, Function0 onFocusRestored){ this.view=view; this.windowFocusCondition=windowFocusCondition; this.focusTargetProvider=focusTargetProvider; this.onFocusRestored=onFocusRestored; }
   public final void detach(){
      this.attached=false;
      this.lastFocused=null;
      ViewTreeObserver observerSnapshot=this.observer;
      if(observerSnapshot!=null){
         // ViewTreeObserver throws IllegalStateException on calls once it is no longer alive, so
         // removal is skipped for a dead observer.
         if(!observerSnapshot.isAlive()){ observerSnapshot=null; }
         if(observerSnapshot!=null){
            observerSnapshot.removeOnPreDrawListener(this);
            observerSnapshot.removeOnGlobalFocusChangeListener(this);
         }
      }
      this.observer=null;
      // Removed whether or not observer listeners were registered, so attach followed by detach
      // leaves no listener on the view.
      this.view.removeOnAttachStateChangeListener(this);
   }
   public final void attach(){
      // Clearing first means calling attach twice does not register the listeners twice.
      this.detach();
      this.attached=true;
      View viewSnapshot=this.view;
      this.lastFocused=viewSnapshot.getRootView().findFocus();
      viewSnapshot.addOnAttachStateChangeListener(this);
      // When the view has no window yet, registration waits for onViewAttachedToWindow.
      if(viewSnapshot.isAttachedToWindow()){
         ViewTreeObserver observerSnapshot=viewSnapshot.getViewTreeObserver();
         if(!observerSnapshot.isAlive()){ observerSnapshot=null; }
         if(observerSnapshot!=null){
            this.observer=observerSnapshot;
            observerSnapshot.addOnPreDrawListener(this);
            observerSnapshot.addOnGlobalFocusChangeListener(this);
         }
      }
      // Schedules a frame so onPreDraw gets a chance to run even if nothing else invalidates the
      // view.
      viewSnapshot.postInvalidateOnAnimation();
   }
   @Override public final void onGlobalFocusChanged(View oldFocus, View newFocus){
      // Ignores focus moves made by this class, moves to null, and moves back to lastFocused.
      if(this.attached && !this.restoringFocus && newFocus!=null && newFocus!=this.lastFocused){
         // If the old holder is still shown, focusable and attached, focus left a live view and
         // restoring is abandoned. Otherwise, for example when the old view is gone, the new
         // holder is only recorded.
         if(oldFocus!=null && oldFocus.isShown() && oldFocus.isFocusable() && oldFocus.isAttachedToWindow()){
            this.detach();
            return;
         }
         this.lastFocused=newFocus;
      }
   }
   @Override public final boolean onPreDraw(){
      if(this.attached){
         View viewSnapshot=this.view;
         // A hidden view ends the attempt rather than waiting for it to reappear.
         if(!viewSnapshot.isShown()){
            this.detach();
            return true;
         }
         if(viewSnapshot.hasWindowFocus() && (Boolean)this.windowFocusCondition.invoke()){
            View targetSnapshot=(View)this.focusTargetProvider.invoke();
            // If any of these checks fails, the listener stays registered and tries again on the
            // next pre-draw.
            if(targetSnapshot!=null && targetSnapshot.isAttachedToWindow() && targetSnapshot.isShown() && targetSnapshot.isLaidOut()
                  && targetSnapshot.isFocusable() && targetSnapshot.isEnabled()){
               this.restoringFocus=true;
               try {
                  targetSnapshot.requestFocus();
               } finally {
                  this.restoringFocus=false;
               }
               // The requestFocus result is not used; success is judged by hasFocus, which is also
               // true when a descendant of the target took focus.
               if(this.attached && targetSnapshot.hasFocus() && targetSnapshot.isShown()){
                  this.detach();
                  this.onFocusRestored.invoke();
                  return true;
               }
            }
         }
      }
      // Always true, so this listener never cancels the frame.
      return true;
   }
   @Override public final void onViewAttachedToWindow(View viewAttached){
      if(this.attached){
         // Registers only when attach ran while the view had no window. After a window detach,
         // detach has cleared attached, so reattaching does not resume the attempt.
         ViewTreeObserver observerSnapshot=this.view.getViewTreeObserver();
         if(!observerSnapshot.isAlive()){ observerSnapshot=null; }
         if(observerSnapshot!=null){
            this.observer=observerSnapshot;
            observerSnapshot.addOnPreDrawListener(this);
            observerSnapshot.addOnGlobalFocusChangeListener(this);
         }
      }
   }
   @Override public final void onViewDetachedFromWindow(View viewDetached){ this.detach(); }
}
