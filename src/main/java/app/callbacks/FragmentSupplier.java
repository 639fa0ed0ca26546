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
         // Kinds 2 to 4 are built into the My Wave card adapter, which never invokes them, and
         // nothing builds kind 5; their recovered bodies read members another TvMyWaveFragment has
         // (initialFocusView, refreshContent, resolveState, updateMode) and are set apart in
         // FragmentSupplierUnbuiltKinds. What stays: kind 2 focuses no view (false), kinds 3 and 5
         // do nothing, kind 4 resolves no state.
         case 2: return false;
         case 3: {
            return Unit.INSTANCE;
         }
         case 4: return null;
         case 5: return Unit.INSTANCE;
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
               // Outside sports mode, the button of the active tab. The recovered choice of a
               // modeButton (useModeButton), which this TvMyWaveFragment doesn't have, is set apart
               // in FragmentSupplierUnbuiltKinds.
               buttonSnapshot=tvMyWaveFragment.currentFocusButton();
            }
            return buttonSnapshot;
         }
      }
}}
