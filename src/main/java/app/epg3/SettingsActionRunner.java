/*
 * Runs deferred actions on a SettingsActivity, chosen by mode. Most modes forward to one activity
 * method or clear a flag, with null checks for the update view model, the account controller and
 * the version fragment. Mode 0 starts the update work as a coroutine, or shows a toast when there
 * is no view model. Mode 5 sets up the section list, and the default mode selects the current
 * section again only once sections have loaded.
 */
package app.epg3;

import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountController;
import app.callbacks2.SuspendWorker;
import app.core.PlaylistUtils;
import com.albevo.wave_iptv.AppVersionFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;
import coroutines.CoroutineLauncher;

public final class SettingsActionRunner implements Runnable {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsActionRunner(SettingsActivity settingsActivity, int i) {
        this.mode = i;
        this.activity = settingsActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        SettingsActivity settingsActivity = this.activity;
        switch (mode) {
            case 0:
                UpdateViewModel updateViewModel = settingsActivity.updateViewModel;
                if (updateViewModel != null) {
                    // The view model's scope ties the job to the view model, so the job is
                    // cancelled when the view model is cleared.
                    CoroutineLauncher.launch(ViewModelKt.getViewModelScope(updateViewModel), null, new SuspendWorker(updateViewModel, null, 5), 3);
                } else {
                    PlaylistUtils.makeWaveToast(settingsActivity, settingsActivity.getString(R.string.toast_update_system_unavailable), 0).show();
                }
                return;
            case 1:
                settingsActivity.reloadSections();
                return;
            case 2:
                AccountController accountController = settingsActivity.accountController;
                if (accountController != null) {
                    accountController.refresh();
                }
                return;
            case 3:
                settingsActivity.refreshSummary();
                return;
            case 4:
                settingsActivity.refreshUi();
                return;
            case 5:
                // Setup runs only while isSectionListReady is false. The list is found inside
                // contentContainer and stored on the activity even when the result is null.
                if (!settingsActivity.isSectionListReady()) {
                    RecyclerView sectionList = SettingsActivity.findSectionList(settingsActivity.contentContainer);
                    settingsActivity.sectionList = sectionList;
                    if (sectionList != null) {
                        // Removing the item animator turns off item change animations. An existing
                        // StickyFocusLinearLayoutManager is reconfigured in place and any other
                        // manager is replaced by a new one; both get 4 edge items and a 0.33
                        // anchor ratio.
                        sectionList.setItemAnimator(null);
                        RecyclerView.LayoutManager layoutManager = settingsActivity.sectionList.getLayoutManager();
                        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                            StickyFocusLinearLayoutManager manager = (StickyFocusLinearLayoutManager) layoutManager;
                            manager.setEdgeItemCount(4);
                            manager.setAnchorRatio(0.33F);
                        } else {
                            StickyFocusLinearLayoutManager manager = new StickyFocusLinearLayoutManager();
                            manager.setEdgeItemCount(4);
                            manager.setAnchorRatio(0.33F);
                            settingsActivity.sectionList.setLayoutManager(manager);
                        }
                    }
                }
                return;
            case 6:
                settingsActivity.pendingNavigation = false;
                return;
            case 7:
                settingsActivity.refreshState();
                return;
            case 8:
                AppVersionFragment fragment = settingsActivity.appVersionFragment;
                if (fragment != null) {
                    fragment.refresh();
                }
                return;
            default:
                // Without loaded sections or a content container the call does nothing.
                if (settingsActivity.sectionsLoaded && settingsActivity.contentContainer != null) {
                    settingsActivity.selectSection(settingsActivity.selectedSection);
                }
                return;
        }
    }
}
