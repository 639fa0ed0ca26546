/*
 * Captures where the guide stands for a manual EPG assignment, then replaces the open popup with a
 * tooltip whose EpgTask carries that snapshot. invoke resolves a program key and picks a schedule
 * to anchor on. It then reads the date, view mode, favorites flags, anchor view, timeline position
 * and the visible and scroll ranges. All of these are packed, with both channel ids, into a
 * ManualEpgAssignmentReturnState. The popup is dismissed and the tooltip shown only after every
 * value has been read.
 */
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
      String[] keys = new String[2];
      EpgOptionsPopupState item = this.item;
      // The action's channel id and position come from the popup item; the constructor's channelId
      // travels separately into the snapshot and the task.
      long actionChannelId = item.actionPlaylistId;
      int channelPosition = item.actualChannelId;
      EpgFragment fragment = this.fragment;
      Pair visibleRange = EpgFragment.rangeToPair(fragment.getVisibleRange());
      Pair scrollRange = EpgFragment.rangeToPair(fragment.scrollWindow);
      String programKey = EpgFragment.buildProgramKey(actionChannelId, channelPosition);
      keys[0] = this.title;
      keys[1] = programKey;
      // The title and the built key are tried in that order, with nulls dropped, and each is
      // mapped through ItemHandler. The first non-null mapping wins; if neither maps, the built
      // key is used unchanged.
      String resolvedKey = (String) SequencesKt.firstOrNull(SequencesKt.mapNotNull(SequencesKt.filterNotNull(SequencesKt.sequenceOf(keys)),
            new ItemHandler(fragment, actionChannelId, 2)));
      String programKey2 = resolvedKey == null ? programKey : resolvedKey;
      ProgramGuideSchedule sourceSchedule = this.schedule;
      if (sourceSchedule == null) {
         // Candidates are tried in order: the focused view's schedule, then the selected schedule,
         // then the last schedule, skipping nulls. When none matches, sourceSchedule stays null
         // and no anchor time is set.
         ProgramGuideItemView<?> view = fragment.getFocusedProgramView();
         Iterator iterator = SequencesKt.filterNotNull(SequencesKt.sequenceOf(new ProgramGuideSchedule[]{view != null
               ? view.getSchedule() : null, fragment.selectedSchedule, fragment.lastSchedule})).iterator();
         // First candidate on the same channel position whose channel resolves to the action's channel
         while (true) {
            Object candidate;
            if (iterator.hasNext()) {
               candidate = iterator.next();
               ProgramGuideSchedule candidateSchedule = (ProgramGuideSchedule) candidate;
               Integer position = fragment.getChannelPosition(candidateSchedule);
               if (position == null || position.intValue() != channelPosition) {
                  continue;
               }
               SimpleProgram program = (SimpleProgram) candidateSchedule.program;
               SimpleChannel channel;
               String channelKey;
               if (program != null && (channel = program.getChannel()) != null) {
                  channelKey = channel.channelId;
               } else {
                  channelKey = null;
               }
               // A missing channel id is passed as an empty string, so resolveChannelId always
               // receives a non-null key.
               if (channelKey == null) {
                  channelKey = "";
               }
               if (fragment.resolveChannelId(channelKey, candidateSchedule) != actionChannelId) {
                  continue;
               }
            } else {
               candidate = null;
            }
            sourceSchedule = (ProgramGuideSchedule) candidate;
            break;
         }
      }
      Long anchorAt;
      if (sourceSchedule != null) {
         long endsAt = sourceSchedule.endsAtMillis;
         long startsAt = sourceSchedule.startsAtMillis;
         long length = endsAt - startsAt;
         // The anchor is the schedule's midpoint. For example, start 1000 and end 4000 give 1000 +
         // 3000 / 2 = 2500. A zero or negative length falls back to the start.
         anchorAt = length > 0L ? startsAt + length / 2L : startsAt;
      } else {
         anchorAt = null;
      }
      long groupId = fragment.currentGroupId;
      // Until the user picks another day, the guide shows today (as its channel load takes a null day).
      LocalDate selectedDate = fragment.selectedDate != null ? fragment.selectedDate : LocalDate.now();
      ViewMode viewMode = fragment.viewMode;
      boolean favoritesVisible = fragment.favoritesVisible;
      boolean allFavoritesVisible = fragment.allFavoritesVisible;
      View anchorView = this.anchorView;
      // The anchor view falls back from the given view to the fragment's fallback anchor, then to
      // the activity's focused view, and may still end up null.
      if (anchorView == null) {
         anchorView = fragment.fallbackAnchor;
         if (anchorView == null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
               anchorView = activity.getCurrentFocus();
            } else {
               anchorView = null;
            }
         }
      }
      Object timelineResult;
      // Any throwable while reading the timeline position counts as missing, and a missing
      // position becomes 0 below.
      try {
         timelineResult = fragment.timeline.position;
      } catch (Throwable e) {
         timelineResult = null;
      }
      Long fallback = 0L;
      long timelinePosition = ((Number) (timelineResult == null ? fallback : timelineResult)).longValue();
      int visibleStart = ((Number) visibleRange.getFirst()).intValue();
      int visibleEnd = ((Number) visibleRange.getSecond()).intValue();
      int scrollStart = ((Number) scrollRange.getFirst()).intValue();
      int scrollEnd = ((Number) scrollRange.getSecond()).intValue();
      long channelId;
      // channelId is captured here so the same value goes into both the snapshot and the EpgTask.
      ManualEpgAssignmentReturnState returnState = new ManualEpgAssignmentReturnState(channelId = this.channelId, actionChannelId, groupId,
            selectedDate, viewMode, favoritesVisible, allFavoritesVisible, anchorView, programKey2, anchorAt, timelinePosition,
            visibleStart, visibleEnd, scrollStart, scrollEnd);
      // The popup is closed only after all state above has been captured.
      fragment.dismissPopup();
      fragment.showTooltip(R.string.tooltip_manual_epg_assignment, new EpgTask(fragment, channelId, item, returnState));
      return Unit.INSTANCE;
   }
}
