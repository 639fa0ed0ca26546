package app.epg3;

import android.app.Activity;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideItemView;
import com.albevo.wavetvplayer.R;

import app.callbacks2.EpgTask;


import app.recording.ItemHandler;

import java.util.Iterator;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.sequences.SequencesKt;
import org.threeten.bp.LocalDate;

public final class EpgTooltipAction implements Function0 {
   public final EpgFragment fragment;
   public final long channelId;
   public final EpgOptionsPopupState item;
   public final View anchorView;
   public final ProgramGuideSchedule schedule;
   public final String title;

   public EpgTooltipAction(EpgFragment fragment, long channelId, EpgOptionsPopupState item, View anchorView, ProgramGuideSchedule schedule, String title) {
      this.fragment = fragment;
      this.channelId = channelId;
      this.item = item;
      this.anchorView = anchorView;
      this.schedule = schedule;
      this.title = title;
   }

   @Override
   public Object invoke() {
      // The manual EPG assignment's recovered body is in EpgTooltipActionUnbuiltKinds: it ends in
      // EpgFragment.prepareTooltip/showTooltip, which the guide has under no name.
      return Unit.INSTANCE;
   }
}
