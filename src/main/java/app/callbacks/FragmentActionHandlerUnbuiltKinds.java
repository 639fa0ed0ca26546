// Kind 1 of FragmentActionHandler as recovered, set apart as it is, out of the build: built into the card adapter,
// which never invokes it, it calls a static selectSection that the tree's TvMyWaveFragment doesn't have.
package app.callbacks;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.epg3.ActionDialogClickListener;
import app.epg3.DialogDismissListener3;
import app.epg3.ProgramGuideSchedule;
import app.epg3.RecordingActionCallback;
import app.error.ExceptionThrowers;
import ui.DialogUtils;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import androidx.appcompat.view.ContextThemeWrapper;

final class FragmentActionHandlerUnbuiltKinds implements Function2 { public final int kind;
   public final TvMyWaveFragment fragment;
   FragmentActionHandlerUnbuiltKinds(TvMyWaveFragment fragment, int kind){ this.kind=kind; this.fragment=fragment; }
   @Override public final Object invoke(Object arg1, Object arg2){
      switch(kind){
         default: {
            ChannelTab category=(ChannelTab)arg1;
            Integer position=(Integer)arg2;
            TvMyWaveFragment tvMyWaveFragment=this.fragment;
            // Returns false when the UI is unavailable; otherwise it returns the result of
            // selectSection.
            return tvMyWaveFragment.isHostActive() ? TvMyWaveFragment.selectSection(tvMyWaveFragment,category,position,null,null,12) : false;
         }
      }
}}
