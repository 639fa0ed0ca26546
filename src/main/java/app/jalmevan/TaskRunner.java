package app.jalmevan;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.content.SyncOptions;
import app.dispatch2.PlaylistUpdater;
import app.grid.CardAdapter;
import app.grid.PosterViewHolder;
import app.groupmenu.MenuCountLoader;
import app.support.AppUtils;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

/**
 * Runnables of several unrelated call sites, chosen by kind; each kind casts the captured values to
 * the types its call site passes.
 * <ul>
 * <li>2: (handler, activity, action) runs the action unless the activity is finishing or destroyed.</li>
 * <li>4: (pin field, confirmation field, dialog) closes the create-PIN dialog.</li>
 * <li>5: (processing flag, pin field, dialog) marks the PIN prompt as processed and closes it.</li>
 * <li>6: (weak fragment, premium manager, options) ends the cloud-sync premium check and requests the code.</li>
 * <li>8: (future, loader, in-flight loads, key) loads a group menu and completes the future.</li>
 * <li>10: (row grid, model, adapter) after a page was appended, asks the next one if the grid's end is near.</li>
 * <li>11: (result dispatcher, model, adapter) a section's empty, final answer: the grid stops loading and paging.</li>
 * <li>13: (updater, series key, episodes) replaces a series' stored episodes.</li>
 * <li>18: (custom-text radio, custom text, channel-name radio) enables the custom text only while
 * the custom-text option is checked.</li>
 * <li>27: (fragment, "group:channel" key, job) drops a finished favorite job from the fragment's
 * map, unless a newer job has replaced it.</li>
 * <li>{@link #KIND_GROUP_LABEL}: (adapter, holder, bound id, label) shows a looked-up group label.</li>
 * </ul>
 * Kinds 16, 17 and 26 are owner logic that their call sites don't show.
 */
public final class TaskRunner implements Runnable {
    /** The four-argument form without a kind: a group label posted back to a card. */
    public static final int KIND_GROUP_LABEL = -1;

    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunner(Object owner, Object first, Object second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = null;
    }

    public TaskRunner(int kind, Object owner, Object first, Object second, Object third) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public TaskRunner(CardAdapter adapter, PosterViewHolder holder, String boundId, String groupName) {
        this.kind = KIND_GROUP_LABEL;
        this.owner = adapter;
        this.first = holder;
        this.second = boundId;
        this.third = groupName;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                Activity activity = (Activity) first;
                Function0 action = (Function0) second;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    action.invoke();
                }
                return;
            }
            case 4: {
                EditText pinField = (EditText) owner;
                EditText confirmField = (EditText) first;
                Dialog dialog = (Dialog) second;
                AppUtils.hideKeyboard(pinField);
                AppUtils.hideKeyboard(confirmField);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            case 5: {
                boolean[] processing = (boolean[]) owner;
                EditText input = (EditText) first;
                Dialog dialog = (Dialog) second;
                processing[0] = true;
                AppUtils.hideKeyboard(input);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            case 6: {
                // The premium refresh before a cloud-sync code request ended (CloudSyncClickListener kind 9).
                CloudSyncFragment f = (CloudSyncFragment) ((WeakReference) owner).get();
                if (f == null) {
                    return;
                }
                f.premiumCheckInProgress = false;
                f.updateGenerateCodeButton();
                if (!f.isAdded() || f.viewModel == null) {
                    return;
                }
                f.viewModel.generateSyncCode(f.watchHistorySync, (SyncOptions) second);
                return;
            }
            case 8: {
                CompletableFuture future = (CompletableFuture) owner;
                MenuCountLoader loader = (MenuCountLoader) first;
                ConcurrentHashMap loads = (ConcurrentHashMap) second;
                Object key = third;
                try {
                    try {
                        future.complete(loader.load());
                    } catch (Throwable failure) {
                        future.completeExceptionally(failure);
                    }
                } finally {
                    // Only this load's entry is dropped; a newer load under the same key stays.
                    loads.remove(key, future);
                }
                return;
            }
            case 10: {
                // Posted after a page was appended to the row grid (DeferredActionRunnable kind 1):
                // while the grid still shows that model and adapter, the next page is asked for if
                // its end is still near.
                app.grid.RowGridOverlay host = (app.grid.RowGridOverlay) owner;
                if (host.model == first && host.adapter == second && host.visible) {
                    host.loadMoreIfNeeded();
                }
                return;
            }
            case 11: {
                // The empty, final answer of a section with no paging left (ResultDispatcher
                // .postOrRun): as a page without items and without more pages.
                new app.sports.DeferredActionRunnable((app.grid.ResultDispatcher) owner, (app.grid.RowGridModel) first,
                        (CardAdapter) second, java.util.Collections.emptyList(), false, 0).run();
                return;
            }
            case 13: {
                PlaylistUpdater updater = (PlaylistUpdater) owner;
                String seriesKey = (String) first;
                ArrayList episodes = (ArrayList) second;
                EpisodeDao dao = (EpisodeDao) updater.episodeDao;
                // Runs inside the caller's transaction: episodes gone from the series go with the
                // old rows.
                dao.deleteForSeries(updater.userId, updater.playlistId, seriesKey);
                dao.insertAll(episodes);
                return;
            }
            case 18: {
                CompoundButton customMode = (CompoundButton) owner;
                EditText customText = (EditText) first;
                customText.setEnabled(customMode.isChecked());
                return;
            }
            case 27: {
                EpgFragment fragment = (EpgFragment) owner;
                String requestKey = (String) first;
                ((Map) fragment.favoriteJobs).remove(requestKey, second);
                return;
            }
            case KIND_GROUP_LABEL: {
                PosterViewHolder holder = (PosterViewHolder) first;
                String boundId = (String) second;
                String groupName = (String) third;
                // A holder rebound to another item since the lookup keeps its subtitle.
                if (boundId.equals(holder.boundId) && !TextUtils.isEmpty(groupName)) {
                    CardAdapter.setTextOrHide(holder.subtitleView, groupName);
                }
                return;
            }
            default:
                // Other kinds: no caller shows their work, so they do nothing.
                return;
        }
    }
}
