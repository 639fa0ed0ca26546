/*
 * Packs one of three deferred jobs into a single Runnable: the constructor used fixes kind, and
 * run() casts the shared generic fields back to the types that constructor stored. Kind 0 finishes
 * a group auto-assignment in the EPG channel assignment fragment, kind 1 looks up skip segments
 * for the video player, and kind 2 retries a RecyclerView focus request. Field names do not match
 * their contents across kinds; text, for example, holds a Runnable for kind 2. run() casts without
 * checks, so each field must hold what its kind's constructor puts there.
 */
package app.epg3;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentStateViewModel;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;
import app.ui.widget.RecyclerFocusHelper;

import priteto.IntroFetcher;
import browser.FileBrowser;

import java.util.concurrent.ExecutorService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class BackgroundAction implements Runnable {
    /**
     * Set only by the constructors, to 0, 1 or 2; it picks the branch in run().
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int firstValue;
    public final int secondValue;
    public final int thirdValue;
    public final Object text;

    /**
     * Kind 0: firstValue is the number of changed channels, payload their ids, text an optional
     * targets description, and secondValue and thirdValue the two numbers formatted into the
     * completion toast.
     */
    public BackgroundAction(EpgChannelAssignmentGroupAutoFragment target, int firstValue, int[] payload, String text, int secondValue, int thirdValue) {
        kind = 0;
        this.target = target;
        this.firstValue = firstValue;
        this.payload = payload;
        this.text = text;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    /**
     * Kind 1: firstValue and secondValue go to the segment lookup, while text, thirdValue and
     * payload are only forwarded to the runnable posted back to the player.
     */
    public BackgroundAction(VideoPlayerActivity target, int firstValue, int secondValue, String text, int thirdValue, String payload) {
        kind = 1;
        this.target = target;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.text = text;
        this.thirdValue = thirdValue;
        this.payload = payload;
    }

    /**
     * Kind 2: text carries the Runnable handed on as the last argument of retryRequestFocus.
     */
    public BackgroundAction(RecyclerFocusHelper target, RecyclerView payload, int firstValue, int secondValue, int thirdValue, Runnable text) {
        kind = 2;
        this.target = target;
        this.payload = payload;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Handles kind 2, and any value other than 0 or 1.
            default: {
                RecyclerFocusHelper listener = (RecyclerFocusHelper) target;
                RecyclerView recycler = (RecyclerView) payload;
                int itemCount = firstValue;
                int groupId = secondValue;
                int targetIndex = thirdValue;
                Runnable nextFocus = (Runnable) text;
                listener.retryRequestFocus(recycler, itemCount, groupId, 0, targetIndex, nextFocus);
                return;
            }
            case 0: {
                EpgChannelAssignmentGroupAutoFragment f = (EpgChannelAssignmentGroupAutoFragment) target;
                int n = firstValue;
                int[] changedIds = (int[]) payload;
                String targetsText = (String) text;
                int gid = secondValue;
                int sid = thirdValue;
                // Clears dirty and busy first; busy is raised again at the end when the follow-up
                // load is queued.
                f.dirty = false;
                f.setBusy(false);
                // Broadcasts only when something changed and the fragment is still attached,
                // because requireContext() throws once it is detached.
                if (n > 0 && f.isAdded()) {
                    try {
                        Intent epg = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
                        epg.putExtra("extra_epg_playlist_id", f.playlistId);
                        epg.putExtra("extra_epg_assignment_mutation", true);
                        epg.putExtra("extra_changed_local_channel_ids", changedIds);
                        epg.putExtra("extra_epg_visible_refresh_required", false);
                        // Each intent is sent twice, through LocalBroadcastManager for in-process
                        // receivers and through the context for receivers registered globally.
                        LocalBroadcastManager.getInstance(f.requireContext()).sendBroadcast(epg);
                        f.requireContext().sendBroadcast(epg);

                        Intent metadata = new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED");
                        metadata.putExtra("extra_playlist_id", f.playlistId);
                        metadata.putExtra("extra_epg_assignment_mutation", true);
                        metadata.putExtra("extra_changed_local_channel_ids", changedIds);
                        metadata.putExtra("extra_epg_visible_refresh_required", false);
                        LocalBroadcastManager.getInstance(f.requireContext()).sendBroadcast(metadata);
                        f.requireContext().sendBroadcast(metadata);
                    } catch (Exception ignored) {
                    }
                }
                EpgChannelAssignmentActivity activity = f.getHostActivity();
                // Change recording depends only on a host activity and a positive count, not on
                // the fragment being attached.
                if (activity != null && n > 0) {
                    activity.recordAssignmentChanges(false, changedIds);
                }
                if (f.isAdded()) {
                    String targetsMessage = null;
                    // Example: secondValue 5, thirdValue 2, text "A, B" gives the with-source
                    // message for 5 and 2, a newline, then the targets line, shown as a long
                    // toast; with thirdValue 0 and empty text it is the short plain message for 5.
                    if (!TextUtils.isEmpty(targetsText) && gid > 0) {
                        targetsMessage = f.getString(R.string.epg_channel_assignment_group_auto_apply_targets_format, targetsText);
                    }
                    String message;
                    if (sid > 0) {
                        message = f.getString(R.string.epg_channel_assignment_group_auto_apply_done_with_source, gid, sid);
                    } else {
                        message = f.getString(R.string.epg_channel_assignment_group_auto_apply_done, gid);
                    }
                    int duration = Toast.LENGTH_SHORT;
                    if (!TextUtils.isEmpty(targetsMessage)) {
                        message = androidx.media3.exoplayer.hls.InflateAndConcat.concat(message, "\n", targetsMessage);
                        duration = Toast.LENGTH_LONG;
                    }
                    PlaylistUtils.makeWaveToast(f.requireContext(), message, duration).show();
                }
                EpgChannelAssignmentStateViewModel vm = f.stateModel;
                if (vm != null) {
                    long chId = f.userId;
                    long plId = f.playlistId;
                    long gid2 = f.groupId;
                    // Locks the view model so the lookup and removal happen as one step for any
                    // other code that synchronizes on it.
                    synchronized (vm) {
                        BroadcastRepository state = vm.savedStates.get(gid2);
                        // Drops the saved state only when its three stored numbers equal this
                        // fragment's userId, playlistId and groupId; a state saved for another
                        // combination stays.
                        if (state != null && state.startTime == chId && state.endTime == plId && state.durationMs == gid2) {
                            vm.savedStates.remove(Long.valueOf(gid2));
                        }
                    }
                }
                f.setBusy(true);
                // Queues GroupAutoLoadRunnable with kind 3 on the fragment's executor after busy
                // is set again.
                f.executor.execute(new GroupAutoLoadRunnable(f, 3));
                return;
            }
            case 1: {
                VideoPlayerActivity playerActivity = (VideoPlayerActivity) target;
                int first = firstValue;
                int second = secondValue;
                String imdbId = (String) text;
                int tmdbp = thirdValue;
                String tmdb = (String) payload;
                ExecutorService unused = VideoPlayerActivity.backgroundExecutor;
                // Starts from an empty result, so a missing id or a failed fetch still posts
                // something to the player.
                FileBrowser skipSegments = FileBrowser.empty(first, second, "");
                // Any exception is swallowed; if fetchSegments succeeds and describeSkipSegments
                // then throws, the fetched segments are kept.
                try {
                    String imdb = playerActivity.resolveImdbId();
                    if (!TextUtils.isEmpty(imdb)) {
                        skipSegments = IntroFetcher.fetchSegments(first, second, imdb);
                        VideoPlayerActivity.describeSkipSegments(skipSegments);
                    }
                } catch (Exception ignored) {
                }
                // The result goes back through the player's handler together with the forwarded
                // values, as kind 9.
                playerActivity.handler.post(new androidx.media3.exoplayer.drm.BundledTaskRunnable(playerActivity, tmdbp, tmdb, imdbId, skipSegments, 9));
                return;
            }
        }
    }
}
