/*
 * Resolves each back press against EpgFragment state in a fixed priority. The order is the
 * fragment's own handler, then overlay, details and search, then the top-level exit check, then
 * the guide jump to the airing programme, then category handling, and last the activity
 * dispatcher. Each step returns once it acts. Apart from the fragment reference, the only state
 * kept here is the time of the last top-level press. The guide jump writes restoreChannelKey,
 * restoreRow, restoreStartedAt, savedFocusability and restoreScrollListener on the fragment, then
 * leaves the focus restore to scheduleFocusRestore.
 */
package app.epg3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ScrollDispatcher;
import app.core.TimeFormatUtils;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.ProgramGuideGridView;
import com.albevo.wave_iptv.ProgramGuideItemView;
import com.albevo.wave_iptv.ProgramGuideTimelineRow;
import com.albevo.wavetvplayer.R;

/**
 * Back handling for the EPG screen. Open layers are closed first, the top level
 * needs a second press within a second to exit, and in the guide view back can
 * return to the current programme when that preference is enabled. Anything left
 * goes to the activity's own back dispatcher.
 */
public final class EpgBackPressCallback extends androidx.activity.OnBackPressedCallback {

    /**
     * Wall-clock time of the last unconfirmed top-level press. It starts at 0, so the first press
     * is never within one second of it, and it is reset to 0 after a guide jump.
     */
    public long lastBackPressTime;
    public final EpgFragment fragment;

    public EpgBackPressCallback(EpgFragment fragment) {
        // Registered enabled; it is switched off only briefly while a press is forwarded to the
        // dispatcher.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        long now = System.currentTimeMillis();

        if (fragment.handleBackPressed()) {
            return;
        }

        if (fragment.overlayOpen) {
            fragment.closeOverlay(true);
            return;
        }

        if (fragment.detailsOpen) {
            fragment.closeDetails();
            return;
        }

        if (fragment.searchActive) {
            // The flag is set before clearSearch and reloadChannels run, so both see it set.
            fragment.searchClosedByBack = true;
            fragment.clearSearch();
            fragment.reloadChannels();
            return;
        }

        // At the top level a second press within one second exits.
        if (fragment.isAtTopLevel()) {
            // Example: presses at 10,000 and 10,800 ms are 800 ms apart and exit. A second press
            // at 11,200 ms would be 1,200 ms apart, so it only becomes the new reference time.
            if ((now - lastBackPressTime) <= 1_000L) {
                fragment.exitApp();
                return;
            }
            lastBackPressTime = now;
            return;
        }

        boolean handled = false;

        if (fragment.viewMode == ViewMode.EPG) {
            Context ctx = fragment.getContext();
            // Without a context the preference reads as off, and the press falls through to the
            // category and dispatcher steps.
            SharedPreferences prefs = ctx != null
                    ? ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    : null;
            boolean backReturnsLive = prefs != null
                    && prefs.getBoolean("epg_back_returns_to_live", false);

            if (backReturnsLive) {
                ProgramGuideItemView focused = fragment.getFocusedProgramView();
                ProgramGuideSchedule currentSchedule = focused != null ? focused.getSchedule() : null;
                // A press with no focused programme, or with one not airing now, triggers the
                // jump; focus already on the airing programme skips it.
                boolean isCurrentProgram = currentSchedule != null
                        && TimeFormatUtils.isNowWithin(currentSchedule.startsAtMillis, currentSchedule.endsAtMillis);
                if (!isCurrentProgram) {
                    // Read the focused channel and row before the guide is moved.
                    String nowTarget = fragment.channelKeyFor(currentSchedule);
                    ProgramGuideGridView gridForInfo = fragment.findGridView();
                    int focusedRowIdx = -1;
                    if (gridForInfo != null) {
                        View focusedChild = focused != null ? gridForInfo.findContainingItemView(focused) : null;
                        if (focusedChild == null) focusedChild = gridForInfo.getFocusedChild();
                        // getAbsoluteAdapterPosition gives -1 (NO_POSITION) for a view that is no
                        // longer bound. isValidRow filters that and any out-of-range value, which
                        // leaves focusedRowIdx at -1.
                        int idx = focusedChild != null ? ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition() : -1;
                        Integer validIdx = fragment.isValidRow(idx) ? idx : null;
                        if (validIdx != null) focusedRowIdx = validIdx;
                    }

                    // While an earlier restore is still running nothing is moved, yet the press
                    // still counts as handled.
                    if (!fragment.isRestoreInProgress()) {
                        ChannelIndex idx = fragment.channelIndex;

                        fragment.dismissProgramDialog(true);

                        ProgramGuideGridView grid = fragment.findGridView();
                        if (grid != null) {
                            // Channel to focus again: the schedule's channel if it is still indexed,
                            // otherwise the channel of the previously focused row.
                            String restoredProgramKey = nowTarget;
                            if (restoredProgramKey != null) {
                                Integer restoredIndex;
                                // Any throwable from the lookup is treated as not indexed, which
                                // drops to the row fallback below.
                                try {
                                    restoredIndex = idx.indexOf(restoredProgramKey);
                                } catch (Throwable t) {
                                    restoredIndex = null;
                                }
                                if (restoredIndex == null) restoredProgramKey = null;
                            }
                            if (restoredProgramKey == null) {
                                Integer rowIdx = fragment.isValidRow(focusedRowIdx) ? focusedRowIdx : null;
                                GuideChannelItem channel = rowIdx != null ? idx.channelAt(rowIdx) : null;
                                restoredProgramKey = channel != null
                                        ? ((SimpleChannel) channel).channelId
                                        : null;
                            }
                            fragment.restoreChannelKey = restoredProgramKey;
                            Integer resolvedIndex = null;
                            if (restoredProgramKey != null) {
                                try {
                                    resolvedIndex = idx.indexOf(restoredProgramKey);
                                } catch (Throwable t) {
                                    resolvedIndex = null;
                                }
                            }
                            // Row priority is the resolved channel's index, then the previously
                            // focused row, then the fragment's current row, else -1.
                            int restoredRow;
                            if (resolvedIndex != null) {
                                restoredRow = resolvedIndex;
                            } else if (fragment.isValidRow(focusedRowIdx)) {
                                restoredRow = focusedRowIdx;
                            } else {
                                Integer currentRow = fragment.getCurrentRow();
                                restoredRow = currentRow != null ? currentRow : -1;
                            }
                            fragment.restoreRow = restoredRow;
                            // uptimeMillis marks the start, so wall-clock changes do not affect
                            // it.
                            fragment.restoreStartedAt = SystemClock.uptimeMillis();

                            // Keep the rows from taking focus while the guide scrolls.
                            fragment.savedFocusability = grid.getDescendantFocusability();
                            grid.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            {
                                Activity hostActivity = fragment.getActivity();
                                View currentFocus = hostActivity != null ? hostActivity.getCurrentFocus() : null;
                                // Clearing the current focus and focusing the grid itself keeps
                                // focus off the blocked rows during the scroll.
                                if (currentFocus != null) currentFocus.clearFocus();
                            }
                            grid.requestFocus();

                            View root = fragment.getView();
                            RecyclerView restoreTime = root != null
                                    ? (ProgramGuideTimelineRow) root.findViewById(R.id.programguide_time_row)
                                    : null;
                            // The listener is kept on the fragment as well as attached to the time
                            // row; if the layout has no time row it is only stored.
                            ScrollDispatcher restoreRl = new ScrollDispatcher(fragment, 11);
                            fragment.restoreScrollListener = restoreRl;
                            if (restoreTime != null) restoreTime.addOnScrollListener(restoreRl);

                            fragment.scheduleFocusRestore(80L);
                        }

                        // These run even when the grid is missing, in which case no restore state
                        // was set.
                        ProgramGuideFragment.scrollToNow(fragment, false, 2);
                        fragment.refreshGuide(false);
                    }
                    handled = true;
                }
            }
        }

        if (handled) {
            // Resetting here means a following top-level press starts the exit check anew instead
            // of pairing with an older press.
            lastBackPressTime = 0;
            return;
        }

        if (fragment.insideCategory) {
            fragment.leaveCategory(true);
            return;
        }

        // At this point insideCategory is false. So a category list that exists but lacks focus
        // also triggers leaveCategory, and only a focused list, or none, lets the press reach the
        // dispatcher.
        if (!fragment.insideCategory) {
            View categoryList = fragment.categoryListView;
            if (categoryList != null && !categoryList.hasFocus()) {
                fragment.leaveCategory(true);
                return;
            }
        }

        // Pass the press on to the dispatcher with this callback disabled.
        if (isEnabled()) {
            // With this callback disabled, the dispatcher skips it and passes the press to the
            // next enabled callback or the activity's default handling; otherwise it would call
            // straight back into this method. It is re-enabled right after.
            setEnabled(false);
            fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
        }
    }
}
