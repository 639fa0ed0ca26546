/*
 * Runnable that does one of two jobs, chosen by the constructor through mode. Mode 0 belongs to
 * onboarding: it saves a changed user name and avatar, then posts a UI-thread task that gets the
 * dialog, the playlist and the three flags. Mode 1 belongs to the EPG fragment after a category
 * menu payload arrives: it selects the sidebar group, consumes any pending group focus, and then
 * restores focus or applies a pending swap if the fragment is still resumed, focused and on the
 * same menu request. The shared Object fields hold different types per mode, so the casts in run
 * must match the constructor used.
 */
package app.onboarding.callbacks;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.List;

import app.core.SwapState;
import app.epg3.EpgFocusRestoreTask;
import app.epg3.SidebarGroupListAdapter;
import app.epg3.IntegratedLiveMenuPayload;
import app.epg3.StableFocusKey;

public final class EpgRefreshTask implements Runnable {
    public final int mode;
    /**
     * host is the AppIntroActivity in mode 0 and the EpgFragment in mode 1.
     */
    public final Object host;
    /**
     * id is a user id in mode 0. In mode 1 it is the menu request id, compared with the fragment's
     * current menuRequestId so that runs for an older request do nothing.
     */
    public final long id;
    /**
     * name and avatar hold Strings in mode 0, and the menu payload and sidebar adapter in mode 1.
     */
    public final Object name;
    public final Object avatar;
    /**
     * target is the dialog in mode 0 and the category RecyclerView in mode 1; both types implement
     * KeyEvent.Callback.
     */
    public final KeyEvent.Callback target;
    /**
     * item is the PlaylistEntity in mode 0 and a cached StableFocusKey, possibly null, in mode 1.
     */
    public final Object item;
    /**
     * In mode 0 these three flags are only passed on to the UI-thread task. In mode 1 restore
     * selects the swap-only path and forced is read as the press-back restore flag.
     */
    public final boolean restore;
    public final boolean cached;
    public final boolean forced;

    public EpgRefreshTask(AppIntroActivity appIntroActivity, long userId, String name, String avatar, androidx.appcompat.app.AlertDialog dialog, PlaylistEntity playlistEntity, boolean restore, boolean cached, boolean forced) {
        this.mode = 0;
        this.host = appIntroActivity;
        this.id = userId;
        this.name = name;
        this.avatar = avatar;
        this.target = dialog;
        this.item = playlistEntity;
        this.restore = restore;
        this.cached = cached;
        this.forced = forced;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                AppIntroActivity appIntroActivity = (AppIntroActivity) this.host;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) this.target;
                UserEntity userEntity = appIntroActivity.database.userDao().findById(this.id);
                // A missing user skips the save, but the dialog task is still posted.
                if (userEntity != null) {
                    userEntity.setName((String) this.name);
                    userEntity.setAvatar((String) this.avatar);
                    appIntroActivity.database.userDao().updateUser(userEntity);
                }
                appIntroActivity.runOnUiThread(new DismissAndOpenTask(appIntroActivity, dialog, (PlaylistEntity) this.item, this.restore, this.cached, this.forced));
                return;
            default:
                EpgFragment epgFragment = (EpgFragment) this.host;
                SwapState swapState = epgFragment.swapState;
                List list = ((IntegratedLiveMenuPayload) this.name).getGroups();
                SidebarGroupListAdapter categoryAdapter = (SidebarGroupListAdapter) this.avatar;
                RecyclerView categoryList = (RecyclerView) this.target;
                StableFocusKey cachedFocusKey = (StableFocusKey) this.item;
                boolean restoreOnly = this.restore;
                long requestId = this.id;
                boolean focusApplied = false;
                if (restoreOnly) {
                    // Only a pending swap is applied here, and only while the menu is open for
                    // this same request; group selection and focus are left unchanged.
                    if (swapState.hasRequest() && epgFragment.menuVisible && requestId == epgFragment.menuRequestId) {
                        epgFragment.applyPendingSwap();
                    }
                } else {
                    boolean restoreGroup = epgFragment.groupRestorePending || epgFragment.isGroupRestoreRequested();
                    // A result of -1 means no group matched, and the adapter selection is then
                    // cleared.
                    long group = epgFragment.findSelectedGroupId(list, restoreGroup);
                    if (group != -1) {
                        categoryAdapter.selectGroup(epgFragment.resolveSelectedGroup(group, list, restoreGroup), group);
                    } else {
                        categoryAdapter.setSelection(null, null);
                    }
                    // A null pending group (none) reads as -1.
                    Long pendingGroupBox = epgFragment.pendingFocusGroupId;
                    long pendingGroup = pendingGroupBox != null ? pendingGroupBox : -1L;
                    // The pending group focus is consumed (cleared) only when the menu is
                    // visible and ready and the list still uses this adapter. Otherwise it is kept
                    // for a later pass.
                    if (pendingGroup != -1 && epgFragment.menuVisible && epgFragment.isContentReady(false) && categoryList.getAdapter() == categoryAdapter) {
                        epgFragment.pendingFocusGroupId = null;
                        // A negative index means the header is not in the current list.
                        // focusApplied then stays false, so the general restore below may still
                        // run.
                        int indexOfHeader = categoryAdapter.indexOfHeader(pendingGroup);
                        if (indexOfHeader >= 0) {
                            RecyclerView.ViewHolder holder = categoryList.findViewHolderForAdapterPosition(indexOfHeader);
                            View itemView;
                            // Fall back to a posted focus request when the row is not laid out yet
                            if (holder == null || (itemView = holder.itemView) == null || !itemView.requestFocus()) {
                                categoryList.post(new app.ui.DispatchTask(epgFragment, categoryList, categoryAdapter, pendingGroup, 9));
                            }
                            // Focus counts as handled even when it is deferred to the posted task,
                            // which keeps the restore below from competing with it.
                            focusApplied = true;
                        }
                    }
                    View view = epgFragment.getView();
                    boolean pressBackRestore = this.forced;
                    Activity activity;
                    Window window;
                    View decorView;
                    // Every condition must hold: a view, the same request id, a view lifecycle at
                    // least RESUMED, and a decor view with window focus. In addition, a press-back
                    // restore without cached data needs a pending swap.
                    boolean canRestoreFocus = view != null && requestId == epgFragment.menuRequestId && ((LifecycleRegistry) epgFragment.getViewLifecycleOwner().getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0 && (activity = epgFragment.getActivity()) != null && (window = activity.getWindow()) != null && (decorView = window.getDecorView()) != null && decorView.hasWindowFocus() && (this.cached || !pressBackRestore || swapState.hasRequest());
                    if (epgFragment.menuVisible && !focusApplied && canRestoreFocus) {
                        // Order of preference: a pending swap first, then the cached focus key
                        // posted to the list, then the first category unless this is a press-back
                        // restore.
                        if (swapState.hasRequest()) {
                            epgFragment.applyPendingSwap();
                        } else if (cachedFocusKey != null) {
                            if (swapState.hasRequest()) {
                                epgFragment.applyPendingSwap();
                            } else {
                                categoryList.post(new EpgFocusRestoreTask(epgFragment, epgFragment.menuRequestId, categoryList, categoryAdapter, cachedFocusKey, -1, 0));
                            }
                        } else if (!pressBackRestore) {
                            epgFragment.focusCategoryAt(0);
                        }
                    }
                }
                return;
        }
    }

    public EpgRefreshTask(boolean restore, EpgFragment epgFragment, long requestId, IntegratedLiveMenuPayload integratedLiveMenuPayload, SidebarGroupListAdapter categoryAdapter, RecyclerView recyclerView, boolean cached, boolean forced, StableFocusKey cachedFocusKey) {
        this.mode = 1;
        this.restore = restore;
        this.host = epgFragment;
        this.id = requestId;
        this.name = integratedLiveMenuPayload;
        this.avatar = categoryAdapter;
        this.target = recyclerView;
        this.cached = cached;
        this.forced = forced;
        this.item = cachedFocusKey;
    }
}
