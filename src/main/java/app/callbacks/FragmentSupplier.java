package app.callbacks;

import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveHost;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Function0 callbacks bound to a TvMyWaveFragment, selected by kind. */
public final class FragmentSupplier implements Function0 { public final int kind;
   public final TvMyWaveFragment fragment;
   public FragmentSupplier(TvMyWaveFragment fragment, int kind){ this.kind=kind; this.fragment=fragment; }
   @Override public final Object invoke(){
      switch(kind){
         case 0: {
            TvMyWaveFragment tvMyWaveFragment=this.fragment;
            boolean flag;
            // True only when the fragment is ready and, if sports is visible, the sports fragment
            // exists and is resumed.
            if(tvMyWaveFragment.isShownAndResumed()){
               boolean sportsVisible=tvMyWaveFragment.getSportsSelected();
               flag=true;
               if(sportsVisible){
                  androidx.fragment.app.Fragment fragmentSnapshot=tvMyWaveFragment.sportsFragment;
                  if(fragmentSnapshot==null || !fragmentSnapshot.isResumed()){ flag=false; }
               }
            } else {
               flag=false;
            }
            return flag;
         }
         case 1: {
            TvMyWaveFragment tvMyWaveFragment=this.fragment;
            if(tvMyWaveFragment.isHostActive()){
               TvMyWaveHost panelSnapshot=tvMyWaveFragment.getParentHost();
               // The panel is notified only while the UI is available, and the host is cast to
               // EpgFragment.
               if(panelSnapshot!=null){ ((EpgFragment)panelSnapshot).onPanelClosed(); }
            }
            return Unit.INSTANCE;
         }
         case 2: {
            // The view focus first goes to on this screen: the first visible tab button.
            View viewSnapshot=this.fragment.findFirstVisibleTabButton();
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
            this.fragment.reloadContent();
            return Unit.INSTANCE;
         }
         case 4: return this.fragment.currentSection();
         // After the list laid out a reset tab (ScrollRestorer.restoreWhenReady): the row grid button follows it.
         case 5: this.fragment.updateRowGridButton(false); return Unit.INSTANCE;
         default: {
            TvMyWaveFragment tvMyWaveFragment=this.fragment;
            Button buttonSnapshot;
            // In sports mode a button comes back only if the sports fragment is resumed, its tab
            // active, its view shown and showModes succeeds; otherwise null.
            if(tvMyWaveFragment.getSportsSelected()){
               TvMyWaveSportsFragment sportsFragment=tvMyWaveFragment.sportsFragment;
               buttonSnapshot=null;
               if(sportsFragment!=null && sportsFragment.isSportsEnabled() && sportsFragment.isResumed() && sportsFragment.isTabActive){
                  View viewSnapshot=sportsFragment.getView();
                  if(viewSnapshot!=null && viewSnapshot.isShown() && sportsFragment.showModes(null,false)){
                     buttonSnapshot=sportsFragment.currentModeButton();
                  }
               }
            } else {
               // Outside sports mode, useModeButton chooses between modeButton and the default
               // button: the sports panel's mode button while it is shown (as focusCurrentTab
               // chooses), else the button of the active tab.
               buttonSnapshot=tvMyWaveFragment.getSportsPanelShown() && tvMyWaveFragment.sportsFragment!=null ? tvMyWaveFragment.sportsFragment.currentModeButton() : tvMyWaveFragment.currentFocusButton();
            }
            return buttonSnapshot;
         }
      }
}}
