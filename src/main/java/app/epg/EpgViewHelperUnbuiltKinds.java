// Members of EpgViewHelper that nothing in this tree calls (setupChannelList is called only from androidx/media3/exoplayer/drm/BundledTaskRunnableUnbuiltKinds.kt; buildProgramActions by nothing) and that cannot compile here (EpgViewKeyListener, FavoritesActionListener and FavoritesAdapter are out of the build; EpgFragment.canRecord exists nowhere); set apart as they are, out of the build.
package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import java.util.ArrayList;
import app.epg3.EpgViewKeyListener;
import app.epg3.FavoritesActionListener;
import app.epg3.ProgramGuideSchedule;
import app.epg3.FavoritesAdapter;
import app.binding.LocalBindingManager;
import app.playback.ProgramAction;
import app.playback.StickyScrollCallback;
import app.playback.RecyclerFocusHelper;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import kotlin.text.StringsKt;

import app.playback.PlayerOverlayViews;
import app.playback.SidePanelViews;
import app.util.ArrayUtils;

public final class EpgViewHelperUnbuiltKinds {
    /**
     * Wires the favorites panel's list and returns true. It returns false early when the overlay
     * has no favorites panel layout or the panel has no recycler. The two branches below differ
     * only in where the StickyLinearLayoutManager comes from: one already on the recycler is
     * reconfigured in place, while any other layout manager, or none, is replaced by a new one.
     * Both branches apply the same settings, so a change to one must also be made in the other.
     */
    public static boolean setupChannelList(PlayerOverlayViews playerOverlayViews, FavoritesAdapter favoritesAdapter, EpgViewKeyListener epgViewKeyListener, int position) {
        SidePanelViews panelViews;
        View panelView = playerOverlayViews.favoritesPanelLayout;
        if (panelView == null) {
            panelViews = null;
        } else {
            panelViews = new SidePanelViews(panelView, 0);
        }
        if (panelViews == null) {
            return false;
        }
        RecyclerView recyclerView = panelViews.recyclerView;
        if (recyclerView == null) {
            return false;
        }
        // The list appearance is applied before the layout manager is examined, so both branches
        // get it.
        applyListAppearance(panelViews);
        RecyclerView.LayoutManager layoutManagerLegacy = recyclerView.getLayoutManager();
        if (layoutManagerLegacy instanceof StickyLinearLayoutManager) {
            StickyLinearLayoutManager stickyLinearLayoutManager = (StickyLinearLayoutManager) layoutManagerLegacy;
            // Sticky behaviour is switched on with one sticky item, an anchor fraction of 0.33 and
            // smooth scrolling; the same four values are repeated for the new manager below.
            stickyLinearLayoutManager.stickyEnabled = true;
            stickyLinearLayoutManager.setStickyCount(1);
            stickyLinearLayoutManager.setAnchorFraction(0.33F);
            stickyLinearLayoutManager.smoothScrollEnabled = true;
            // The adapter is set only when another one, or none, is attached, so calling this
            // again with the same adapter does not make the recycler drop and rebind its views.
            if (recyclerView.getAdapter() != favoritesAdapter) {
                recyclerView.setAdapter(favoritesAdapter);
            }
            recyclerView.setHasFixedSize(true);
            // The recycler can be focused by key navigation but not by touch, and its key events
            // go to the EPG key listener set a few lines below.
            recyclerView.setFocusable(true);
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.setClickable(true);
            recyclerView.setDescendantFocusability(262144);
            recyclerView.setImportantForAccessibility(0);
            recyclerView.setOnKeyListener(epgViewKeyListener);
            // With no item animator, changes to the adapter's items show up without add, remove or
            // change animations.
            recyclerView.setItemAnimator(null);
            RecyclerView recyclerViewLegacy = recyclerView;
            if (recyclerViewLegacy != null) {
                recyclerViewLegacy.setVisibility(View.VISIBLE);
            }
            // Showing the list means hiding the empty message and the loading indicator, each only
            // if the panel has one.
            TextView emptyMessageViewLegacy = panelViews.emptyMessageView;
            if (emptyMessageViewLegacy != null) {
                emptyMessageViewLegacy.setVisibility(View.GONE);
            }
            ProgressBar loadingIndicatorLegacy = panelViews.loadingIndicator;
            if (loadingIndicatorLegacy != null) {
                loadingIndicatorLegacy.setVisibility(View.GONE);
            }
            // The list is attached to the panel root first; the scroll to position is scheduled
            // after that, with a callback that holds the layout manager configured in this branch.
            ArrayUtils.attachList(panelViews.panelRoot, recyclerView);
            RecyclerFocusHelper.scheduleScroll(recyclerView, position, new StickyScrollCallback(stickyLinearLayoutManager, 0));
            return true;
        }
        recyclerView.getContext();
        // Whatever layout manager the recycler had, or none, is replaced here; the configuration
        // that follows matches the reuse branch above.
        StickyLinearLayoutManager stickyLinearLayoutManager2 = new StickyLinearLayoutManager();
        recyclerView.setLayoutManager(stickyLinearLayoutManager2);
        stickyLinearLayoutManager2.stickyEnabled = true;
        stickyLinearLayoutManager2.setStickyCount(1);
        stickyLinearLayoutManager2.setAnchorFraction(0.33F);
        stickyLinearLayoutManager2.smoothScrollEnabled = true;
        if (recyclerView.getAdapter() != favoritesAdapter) {
            recyclerView.setAdapter(favoritesAdapter);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setClickable(true);
        recyclerView.setDescendantFocusability(262144);
        recyclerView.setImportantForAccessibility(0);
        recyclerView.setOnKeyListener(epgViewKeyListener);
        recyclerView.setItemAnimator(null);
        RecyclerView recyclerView2 = recyclerView;
        if (recyclerView2 != null) {
            recyclerView2.setVisibility(View.VISIBLE);
        }
        TextView textView = panelViews.emptyMessageView;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        ProgressBar progressBar = panelViews.loadingIndicator;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        ArrayUtils.attachList(panelViews.panelRoot, recyclerView);
        RecyclerFocusHelper.scheduleScroll(recyclerView, position, new StickyScrollCallback(stickyLinearLayoutManager2, 0));
        return true;
    }

    /**
     * Builds up to two actions for a programme, in this order: a reminder (id 1), then a recording
     * (id 2). currentTime is stored with the actions, while referenceTime decides which ones
     * apply. The list is empty when the programme starts at or before referenceTime, is not the
     * current one, and no recordable schedule is found for the channel.
     */
    public static LocalBindingManager buildProgramActions(ChaineTVEntity favoritesChannel, ProgramGuideSchedule programSchedule, long currentTime, long referenceTime, FavoritesActionListener actionListener) {
        Long providerStart = programSchedule.providerStartUtcMillis;
        // The provider's start time wins when it is set; otherwise the schedule's original start
        // is used.
        long startMillis = providerStart != null ? providerStart : programSchedule.originalTimes.startsAtMillis;
        // Only a strictly later start counts: with referenceTime 1000, a start of 1000 gets no
        // reminder and a start of 1001 does.
        boolean isReminderTarget = startMillis > referenceTime;
        EpgFragment fragment = actionListener.fragment;

        boolean isCurrentProgram = EpgFragment.isCurrentProgram(fragment, programSchedule, referenceTime);
        ProgramGuideSchedule recordingProgram = null;

        // For a programme that is not on now, a recording target is looked up only when the
        // fragment allows recording it and the channel has a non-blank recordable URL; the lookup
        // itself may still return null.
        if (!isCurrentProgram && EpgFragment.canRecord(fragment, programSchedule, referenceTime)) {
            String channelUrl = fragment.getRecordableUrl(favoritesChannel);
            if (channelUrl != null && !StringsKt.isBlank(channelUrl)) {
                recordingProgram = fragment.findScheduleForChannel(favoritesChannel);
            }
        }

        // A current programme is its own recording target; the block above is skipped in that
        // case, so nothing found there is overwritten.
        if (isCurrentProgram) {
            recordingProgram = programSchedule;
        }

        // True only for a programme not on now that has a recording target; that recording action
        // then carries -1 instead of currentTime.
        boolean canRecordNow = !isCurrentProgram && recordingProgram != null;

        // Capacity 2 matches the most actions added below.
        ArrayList<ProgramAction> actions = new ArrayList<>(2);
        if (isReminderTarget) {
            actions.add(new ProgramAction(1, R.string.ui_definir_un_rappel, programSchedule, currentTime));
        }
        if (recordingProgram != null) {
            actions.add(new ProgramAction(
                    2,
                    R.string.tooltip_record_program,
                    recordingProgram,
                    canRecordNow ? -1L : currentTime
            ));
        }
        return new LocalBindingManager(actions);
    }
}
