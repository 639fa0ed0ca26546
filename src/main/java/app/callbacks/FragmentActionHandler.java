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

/** Function2 callbacks bound to a TvMyWaveFragment, selected by kind. */
public final class FragmentActionHandler implements Function2 { public final int kind;
   public final TvMyWaveFragment fragment;
   public FragmentActionHandler(TvMyWaveFragment fragment, int kind){ this.kind=kind; this.fragment=fragment; }
   @Override public final Object invoke(Object arg1, Object arg2){
      switch(kind){
         case 0: {
            // The recovered long-press body reads members that the tree's TvMyWaveFragment,
            // TvMyWaveItem and EpgFragment don't have; it is set apart in
            // FragmentActionHandlerUnbuiltKinds, and a long press does nothing here.
            return Unit.INSTANCE;
         }
         default: {
            // Kind 1 (the card adapter's dismiss handler, which the adapter never invokes): the
            // recovered section selection calls a static selectSection that the tree's
            // TvMyWaveFragment doesn't have; it is set apart in FragmentActionHandlerUnbuiltKinds,
            // and nothing is selected here.
            return false;
         }
      }
}}
