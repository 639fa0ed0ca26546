/*
 * Small tasks posted to handlers or views, each choosing its work by kind. Kind 0 resumes a
 * synopsis auto-scroll, kind 1 reschedules the per-playlist auto-update alarms and recovery work,
 * kind 2 repeatedly tries to move focus to a pending channel row, and any other kind reopens the
 * player options. The target is cast to the type that the kind expects, so a wrong pairing of
 * target and kind fails with a ClassCastException. For kinds 0 and 2 the value is a token compared
 * with a counter on the target, so a newer request turns older posted tasks into no-ops. Kind 2
 * reposts itself until it either succeeds or gives up.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SynopsisAutoScrollView;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.callbacks.DelayedFocusTask;
import app.core.AppUtils;
import app.expand.ChannelKeyNavigator;
import androidx.work.WorkManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.playback.PlayerAdvancedOptions;

/**
 * Kinds 0 to 2 each have their own case. Any other kind (3) reopens the player options dialog on
 * an option.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the case in run, and must match the runtime type of target.
     */
    public final int kind;
    public final Object target;
    /**
     * The token for kinds 0 and 2, the interval in hours for kind 1, and the option passed to
     * showOptions for any other kind.
     */
    public final int value;

    public MultiTaskRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int value = this.value;
        Object obj = this.target;
        switch (i) {
            case 0:
                SynopsisAutoScrollView synopsisAutoScrollView = (SynopsisAutoScrollView) obj;
                // Runs only if resetCount still equals the token captured when this task was
                // created. A reset in between makes the task do nothing.
                if (value == synopsisAutoScrollView.resetCount) {
                    synopsisAutoScrollView.startPaused = false;
                    synopsisAutoScrollView.scrollRunnable.run();
                    return;
                }
                return;
            case 1:
                Context context = (Context) obj;
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock2;
                // Any failure during rescheduling, including database or WorkManager errors, is
                // swallowed, and the alarms that were already set stay as they are.
                try {
                    WorkManager workManager = WorkManager.getInstance(context);
                    // The single unique auto-update work is cancelled first, so that only the
                    // per-playlist schedules built below remain.
                    workManager.cancelUniqueWork("auto_update_work");
                    AppDatabase database = AppDatabase.getInstance(context);
                    if (database != null) {
                        ArrayList<PlaylistEntity> playlists = database.playlistDao().findAllEnabled();
                        if (!playlists.isEmpty()) {
                            SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", 0);
                            // Clamps the interval: 0 or below gives 24, and anything above 168
                            // gives 168. For example, 5 stays 5 and 200 becomes 168.
                            int intervalHours = value <= 0 ? 24 : Math.min(168, Math.max(1, value));
                            String signature = UpdateService.buildMultiScheduleSignature(prefs, playlists, intervalHours);
                            // Compared with the signature saved by an earlier run. It is written
                            // back only when something was scheduled and the signature changed.
                            boolean sameSignature = signature.equals(prefs.getString("auto_update_multi_signature", null));
                            Calendar calendar = Calendar.getInstance();
                            boolean scheduled = false;
                            for (PlaylistEntity playlistEntity : playlists) {
                                if (!AppUtils.isRemotePlaylist(playlistEntity)) {
                                    // Playlists that are not remote can never stay enabled for
                                    // auto-update, so their flag is forced off.
                                    prefs.edit().putBoolean("auto_update_multi_enabled_" + playlistEntity.getPlaylistId(), false).apply();
                                } else {
                                    long playlistId = playlistEntity.getPlaylistId();
                                    if (prefs.getBoolean("auto_update_multi_enabled_" + playlistId, false)) {
                                        // The stored hour and minute are clamped into 0..23 and
                                        // 0..59, with defaults 4 and 0. A stored hour of 30
                                        // becomes 23, and a missing entry means 04:00.
                                        int hour = Math.max(0, Math.min(23, prefs.getInt("auto_update_multi_hour_" + playlistId, 4)));
                                        int minute = Math.max(0, Math.min(59, prefs.getInt("auto_update_multi_minute_" + playlistId, 0)));
                                        long nextSlotMillis = UpdateService.nextSlotMillis(calendar, hour, minute, intervalHours);
                                        calendar.getTimeInMillis();
                                        Date date = new Date(nextSlotMillis);
                                        // Each enabled playlist gets both an alarm and a recovery
                                        // work item, under the same key built from owner id and
                                        // playlist id and for the same next slot time.
                                        UpdateService.scheduleAlarm(context, UpdateService.buildPlaylistKey(playlistEntity.getUserOwnerId(), playlistId), nextSlotMillis, playlistEntity.getUserOwnerId(), playlistId);
                                        UpdateService.scheduleRecoveryWork(context, UpdateService.buildPlaylistKey(playlistEntity.getUserOwnerId(), playlistId), nextSlotMillis, playlistEntity.getUserOwnerId(), playlistId);
                                        playlistEntity.getName();
                                        new SimpleDateFormat("HH:mm dd/MM").format(date);
                                        scheduled = true;
                                    }
                                }
                            }
                            if (scheduled) {
                                if (!sameSignature) {
                                    prefs.edit().putString("auto_update_multi_signature", signature).apply();
                                    return;
                                }
                                return;
                            } else {
                                // When no playlist is enabled, all work tagged for multi-playlist
                                // auto-update is cancelled.
                                workManager.cancelAllWorkByTag("auto_update_multi");
                                return;
                            }
                        }
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 2:
                ChannelKeyNavigator channelKeyNavigator = (ChannelKeyNavigator) obj;
                Handler handler = channelKeyNavigator.handler;
                // Any newer request bumps requestCounter, so a task still carrying an older value
                // stops here without acting.
                if (value == channelKeyNavigator.requestCounter) {
                    BooleanSupplier booleanSupplier = channelKeyNavigator.scrollCondition;
                    // When a scroll condition is set and returns false, the pending navigation is
                    // dropped.
                    if (booleanSupplier != null && !booleanSupplier.getAsBoolean()) {
                        channelKeyNavigator.resetState();
                        return;
                    }
                    RecyclerView recyclerView = channelKeyNavigator.recyclerView;
                    // The list must be attached and shown. With a scroll condition it must also
                    // hold focus and window focus; otherwise the state is reset.
                    if (recyclerView == null || !recyclerView.isAttachedToWindow() || !recyclerView.isShown() || (channelKeyNavigator.scrollCondition != null && (!recyclerView.hasFocus() || !recyclerView.hasWindowFocus()))) {
                        channelKeyNavigator.resetState();
                        return;
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int itemCount = adapter != null ? adapter.getItemCount() : 0;
                    if (itemCount <= 0) {
                        channelKeyNavigator.resetState();
                        return;
                    }
                    // pendingIndex is capped at the last item: a pending 50 with 20 items targets
                    // 19. A negative index resets the state.
                    int position = Math.min(channelKeyNavigator.pendingIndex, itemCount - 1);
                    if (position < 0) {
                        channelKeyNavigator.resetState();
                        return;
                    }
                    // Focus is attempted only when the list is idle and not in layout, and, with a
                    // scroll condition, has no pending adapter updates. Otherwise this pass counts
                    // as a retry.
                    if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() == 0 && (channelKeyNavigator.scrollCondition == null || !recyclerView.hasPendingAdapterUpdates())) {
                        if (channelKeyNavigator.forcedPosition) {
                            if (channelKeyNavigator.focusClosestChild(recyclerView, position)) {
                                return;
                            }
                        } else {
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                            View view = holder != null ? holder.itemView : null;
                            // With a scroll condition and a bound holder, the view is used only if
                            // the holder still shows that position and, under stable ids, the same
                            // item id. Otherwise null is passed.
                            if (channelKeyNavigator.requestFocusOn(channelKeyNavigator.scrollCondition == null || holder == null || (holder.getBindingAdapterPosition() == position && (!adapter.hasStableIds() || holder.getItemId() == adapter.getItemId(position))) ? view : null, recyclerView)) {
                                channelKeyNavigator.applySelection(position);
                                return;
                            }
                        }
                    }
                    // Retries are posted every 32 ms, so 32 retries take roughly one second before
                    // the fallback below is reached.
                    channelKeyNavigator.retryCount++;
                    if (channelKeyNavigator.retryCount >= 32) {
                        // The first time the limit is hit, the task switches to keepScroll, resets
                        // the counter and stops any fling. It then jumps directly to the position
                        // and retries after 160 ms with the same token.
                        if (!channelKeyNavigator.keepScroll) {
                            channelKeyNavigator.keepScroll = true;
                            channelKeyNavigator.retryCount = 0;
                            channelKeyNavigator.smoothScroll = false;
                            recyclerView.stopScroll();
                            ChannelKeyNavigator.scrollToPosition(recyclerView, position);
                            channelKeyNavigator.cancelPending();
                            handler.postDelayed(channelKeyNavigator.scrollRunnable = new MultiTaskRunnable(channelKeyNavigator, value, 2), 160L);
                            return;
                        }
                        // The second time the limit is hit, the task gives up if a scroll
                        // condition is set. Without one, it tries the closest child, then resets
                        // and hands off to a DelayedFocusTask that carries the current counter.
                        if (channelKeyNavigator.scrollCondition != null) {
                            channelKeyNavigator.resetState();
                            return;
                        } else {
                            if (channelKeyNavigator.focusClosestChild(recyclerView, position)) {
                                return;
                            }
                            channelKeyNavigator.resetState();
                            recyclerView.postOnAnimation(new DelayedFocusTask(channelKeyNavigator, channelKeyNavigator.requestCounter, recyclerView, position, 12));
                            return;
                        }
                    }
                    // Every fourth retry (4, 8, 12, and so on) issues the scroll again, unless a
                    // smooth scroll is still moving the list.
                    if (channelKeyNavigator.retryCount % 4 == 0 && !recyclerView.isComputingLayout() && (!channelKeyNavigator.smoothScroll || recyclerView.getScrollState() == 0)) {
                        ChannelKeyNavigator.scrollToPosition(recyclerView, position);
                    }
                    // Any earlier posted retry is cancelled before the new one is stored in
                    // scrollRunnable, so at most one retry is pending.
                    channelKeyNavigator.cancelPending();
                    handler.postDelayed(channelKeyNavigator.scrollRunnable = new MultiTaskRunnable(channelKeyNavigator, value, 2), 32L);
                    return;
                }
                return;
            default:
                ((PlayerAdvancedOptions) obj).showOptions(value, false);
                return;
        }
    }
}
