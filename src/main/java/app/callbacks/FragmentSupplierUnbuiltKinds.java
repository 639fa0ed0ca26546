// Kinds of FragmentSupplier that cannot compile here: kinds 2 to 5 read initialFocusView, refreshContent(),
// resolveState() and updateMode(boolean), which the tree's TvMyWaveFragment has under no name (another version of
// the screen). TvMyWaveFragment builds kinds 2 to 4 into the My Wave card adapter, which never invokes them, and
// nothing builds kind 5; set apart as they are, out of the build. So is the default kind's choice of a modeButton
// (useModeButton), which the screen doesn't have: the default kind that stays returns the active tab's button.
package app.callbacks;

import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

import kotlin.Unit;

final class FragmentSupplierUnbuiltKinds {
   public final int kind;
   public final TvMyWaveFragment fragment;
   FragmentSupplierUnbuiltKinds(TvMyWaveFragment fragment, int kind){ this.kind=kind; this.fragment=fragment; }
   public final Object invoke(){
      switch(kind){
         case 2: {
            View viewSnapshot=this.fragment.initialFocusView;
            boolean flag;
            if(viewSnapshot!=null){
               // A view that is not shown counts as absent and yields false.
               if(!viewSnapshot.isShown()){ viewSnapshot=null; }
               if(viewSnapshot!=null){
                  if(viewSnapshot.isAttachedToWindow()){
                     flag=viewSnapshot.requestFocus();
                  } else {
                     // A detached view gets focus later through a post, but true is still returned
                     // at once.
                     viewSnapshot.post(new ViewActionRunnable(viewSnapshot,1));
                     flag=true;
                  }
               } else {
                  flag=false;
               }
            } else {
               flag=false;
            }
            return flag;
         }
         case 3: {
            this.fragment.refreshContent();
            return Unit.INSTANCE;
         }
         case 4: return this.fragment.resolveState();
         case 5: this.fragment.updateMode(false); return Unit.INSTANCE;
         default: {
            TvMyWaveFragment tvMyWaveFragment=this.fragment;
            Button buttonSnapshot;
               // Outside sports mode, useModeButton chooses between modeButton and the default
               // button.
               buttonSnapshot=tvMyWaveFragment.useModeButton ? tvMyWaveFragment.modeButton : tvMyWaveFragment.getDefaultButton();
            return buttonSnapshot;
         }
      }
   }
}
