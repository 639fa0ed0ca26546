/*
 * Moves focus onto the item at adapter position 0 of a RecyclerView, but only if nothing changed
 * after the task was built. The owner's state must still equal the captured token, and the list
 * must be shown with the same adapter and layout manager. The caller's condition must return true,
 * and focus must be absent or still on the view passed in. When focus lands, onFocused runs, with
 * the sticky layout manager's scrollSuppressed flag raised around the request.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import kotlin.jvm.functions.Function0;

/** Applies a delayed first-item focus request unless user focus changed before the task runs. */
public final class FocusFirstItemTask implements Runnable { public final ServiceProvider owner;
   /**
    * Compared with owner.state in run; any change of owner.state after construction makes the task
    * do nothing.
    */
   public final int token;
   public final RecyclerView recyclerView;
   public final androidx.recyclerview.widget.RecyclerView.Adapter adapter;
   public final LinearLayoutManager layoutManager;
   public final Function0 condition;
   /**
    * Focus holder passed in by the caller; focus still on this view counts as no change.
    */
   public final View previousFocus;
   /**
    * May be null; then focus is requested without toggling scrollSuppressed.
    */
   public final StickyLinearLayoutManager stickyLayoutManager;
   public final Function0 onFocused;
   public FocusFirstItemTask(ServiceProvider owner, int token, RecyclerView recyclerView, androidx.recyclerview.widget.RecyclerView.Adapter adapter, LinearLayoutManager layoutManager, Function0 condition, View previousFocus, StickyLinearLayoutManager stickyLayoutManager, Function0 onFocused){ this.owner=owner; this.token=token; this.recyclerView=recyclerView; this.adapter=adapter; this.layoutManager=layoutManager; this.condition=condition; this.previousFocus=previousFocus; this.stickyLayoutManager=stickyLayoutManager; this.onFocused=onFocused; }
   @Override public final void run(){
      Function0 onFocusedSnapshot=this.onFocused;
      ServiceProvider providerSnapshot=this.owner;
      // Cleared on every run, before any check, so even a task that stops early clears owner.data.
      providerSnapshot.data=null;
      int state=providerSnapshot.state;
      if(this.token==state){
         RecyclerView recyclerViewSnapshot=this.recyclerView;
         // The adapter and layout manager are compared by identity, so a new instance of the same
         // class also stops the task.
         if(recyclerViewSnapshot.isShown() && recyclerViewSnapshot.getAdapter()==this.adapter && recyclerViewSnapshot.getLayoutManager()==this.layoutManager && (Boolean)this.condition.invoke()){
            View focusSnapshot=recyclerViewSnapshot.getRootView().findFocus();
            if(focusSnapshot==null || focusSnapshot==this.previousFocus){
               // Null when position 0 has no bound holder, for example when it is scrolled away or
               // the adapter is empty; the task then ends without focusing.
               RecyclerView.ViewHolder holderSnapshot=recyclerViewSnapshot.findViewHolderForAdapterPosition(0);
               if(holderSnapshot!=null){
                  View firstViewSnapshot=holderSnapshot.itemView;
                  if(firstViewSnapshot!=null){
                     StickyLinearLayoutManager stickyLayoutSnapshot=this.stickyLayoutManager;
                     if(stickyLayoutSnapshot!=null){
                        // scrollSuppressed stays set only while requestFocus runs, and it is reset
                        // on both the normal and the exception path.
                        stickyLayoutSnapshot.scrollSuppressed=true;
                     }
                     try {
                        // onFocused runs only when requestFocus reports success.
                        if(firstViewSnapshot.requestFocus()){
                           onFocusedSnapshot.invoke();
                        }
                     } catch (Throwable throwable) {
                        if(stickyLayoutSnapshot!=null){
                           stickyLayoutSnapshot.scrollSuppressed=false;
                        }
                        throw throwable;
                     }
                     if(stickyLayoutSnapshot!=null){
                        stickyLayoutSnapshot.scrollSuppressed=false;
                        return;
                     }
                  }
               }
            }
         }
      }
   }
}
