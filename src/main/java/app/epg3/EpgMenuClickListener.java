/*
 * Sends clicks from the program guide's controls to an EpgFragment, and the action index picks the
 * behaviour. Action 0 switches between EPG and GRID view modes: it fades out the current view and
 * hands the swap to a ModeSwitchTask when the fade ends. The other actions run a fragment action,
 * open the favourites dialog, show quick actions, close the side menu, open search, move to
 * profile selection or dismiss the options dialog. The listener keeps no state of its own and
 * reads and updates only fields on the fragment.
 */
package app.epg3;

import android.content.Intent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import app.error.ExceptionThrowers;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;

public final class EpgMenuClickListener implements View.OnClickListener {
    public final int action;
    public final EpgFragment fragment;

    public EpgMenuClickListener(EpgFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        EpgFragment self = this.fragment;
        switch (i) {
            case 0: {
                // Every click on the toggle counts as activity, so the inactivity timer restarts
                // even when the toggle itself is ignored.
                self.inactivityTracker.reset();
                // modeSwitchInProgress blocks a second toggle; it is set below, before the fade
                // starts.
                if (!self.modeSwitchInProgress) {
                    // An open overlay takes the click: it is closed and the mode stays as it is.
                    if (self.activeOverlay != null) {
                        self.closeActiveOverlay();
                    } else {
                        // The toggle's id is handed to the fragment before the switch begins.
                        self.rememberFocusedControl(R.id.programguide_toggle_view_mode);
                        self.modeSwitchInProgress = true;
                        View rootView = self.getView();
                        // Both views are null when the fragment has no view, and they are passed
                        // to ModeSwitchTask as they are.
                        View programguideTimeRow = rootView != null ? rootView.findViewById(R.id.programguide_time_row) : null;
                        View rootView2 = self.getView();
                        View programguideCurrentTimeIndicator = rootView2 != null ? rootView2.findViewById(R.id.programguide_current_time_indicator) : null;
                        ViewMode viewMode;
                        switch (self.viewMode.ordinal()) {
                            case 0: {
                                // When leaving EPG mode, the selected row and scroll offset are
                                // saved before the list is hidden, so they are still available
                                // when switching back.
                                self.savedSelectedRow = self.selectedRow;
                                self.savedScrollOffset = self.currentScrollOffset();
                                // The layout manager call is made only when the list is backed by
                                // an EpgAdapter.
                                androidx.recyclerview.widget.RecyclerView.Adapter adapter = self.getGuideList().getAdapter();
                                if (adapter instanceof EpgAdapter) {
                                    androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = self.getGuideList().getLayoutManager();
                                    if (layoutManager != null) {
                                        layoutManager.u0();
                                    }
                                }
                                // The guide list fades out over 150 ms, and ModeSwitchTask kind 0
                                // runs at the end with the two views found above.
                                self.getGuideList().animate().alpha(0f).setDuration(150).withEndAction(new ModeSwitchTask(self, programguideTimeRow, programguideCurrentTimeIndicator, 0)).start();
                                viewMode = ViewMode.GRID;
                                break;
                            }
                            case 1: {
                                // When leaving GRID mode, each animator step is null-checked; if
                                // gridContainer is null, no fade and no ModeSwitchTask run, yet
                                // viewMode still becomes EPG below.
                                View gridContainer = self.gridContainer;
                                if (gridContainer != null) {
                                    ViewPropertyAnimator animator = gridContainer.animate();
                                    if (animator != null) {
                                        ViewPropertyAnimator faded = animator.alpha(0f);
                                        if (faded != null) {
                                            ViewPropertyAnimator timed = faded.setDuration(150);
                                            if (timed != null) {
                                                ViewPropertyAnimator withEnd = timed.withEndAction(new ModeSwitchTask(self, programguideTimeRow, programguideCurrentTimeIndicator, 1));
                                                if (withEnd != null) {
                                                    withEnd.start();
                                                }
                                            }
                                        }
                                    }
                                }
                                viewMode = ViewMode.EPG;
                                break;
                            }
                            default: {
                                ExceptionThrowers.throwNoWhenBranchMatched();
                                return;
                            }
                        }
                        // viewMode changes at once rather than when the fade ends, so any read
                        // during the 150 ms fade already sees the new mode.
                        self.viewMode = viewMode;
                        // The timeline offset takes the current hour held to 0..23; e.g. 25 would
                        // become 23 and -1 would become 0.
                        self.timeline.dayOffset = RangesKt.coerceIn(self.currentHour(), 0, 23);
                    }
                }
                return;
            }
            case 1: {
                Regex regex = EpgFragment.REGEX;
                // Action 1 hands EpgFragmentFunction kind 4 to the fragment's runAction.
                self.runAction(new EpgFragmentFunction(self, 4));
                return;
            }
            case 2: {
                Regex regex = EpgFragment.REGEX;
                // Action 2 opens a dialog titled with the favourites string, and
                // FavoritesActionListener kind 2 handles the choice.
                AppUtils.showTitledDialog(self.requireActivity(), self.getString(R.string.favoris), new FavoritesActionListener(self, 2));
                return;
            }
            case 3: {
                // Action 3 shows quick actions only when the fragment has them enabled; null and 7
                // are passed straight to showQuickActions.
                if (self.quickActionsEnabled) {
                    EpgFragment.showQuickActions(self, null, 7);
                    return;
                }
                return;
            }
            case 4: {
                Regex regex = EpgFragment.REGEX;
                // Action 4 only closes the side menu; action 5 closes it first and then opens
                // search.
                self.closeSideMenu();
                return;
            }
            case 5: {
                Regex regex = EpgFragment.REGEX;
                self.closeSideMenu();
                self.showSearch();
                return;
            }
            case 6: {
                Regex regex = EpgFragment.REGEX;
                // Action 6 records the click and saves the UI state before starting profile
                // selection.
                self.trackClick("profile");
                self.saveUiState();
                Intent intent = new Intent(self.getActivity(), ProfileSelectionActivity.class);
                View view = self.profileButton;
                // -1 stands for a missing profile button; it is still passed to saveFocusedViewId,
                // but lastFocusedViewId is only overwritten with a real id.
                int focusedId = -1;
                if (view != null) {
                    focusedId = view.getId();
                }
                self.saveFocusedViewId(focusedId);
                if (focusedId != -1) {
                    self.lastFocusedViewId = focusedId;
                }
                self.startActivity(intent);
                return;
            }
            default: {
                // Any other action dismisses the options dialog if one is open and otherwise does
                // nothing.
                android.app.Dialog dialog = self.optionsDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
            }
        }
    }
}
