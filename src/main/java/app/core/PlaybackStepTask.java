/*
 * A step-numbered Runnable that moves one ChannelState through a sequence on the main thread, each
 * step posting the next as a new instance. Step 0 shows a premium gate or overlay. Step 1 then
 * polls every second until the overlay closes or 5 minutes pass. Steps 6 and 7 dispatch at once
 * when the callback reports support, or show a warning dialog whose buttons lead to step 4/5 or
 * step 3. Each step first checks under the ActivityMessageQueue.pendingMessages lock that this
 * state is still the pending one for the activity and not cancelled. Each path that ends the flow
 * calls dispatchPending with a result.
 */
package app.core;

import android.app.Activity;
import android.os.SystemClock;

import app.epg3.CallbackDispatcher;
import app.history.WatchHistorySync;
import app.support.AppUtils2;
import app.ui2.DialogConfig;

import com.albevo.wavetvplayer.R;

public final class PlaybackStepTask implements Runnable {
    /**
     * Chooses which stage run() performs.
     */
    public final int step;
    public final Activity activity;
    public final ChannelState state;

    public PlaybackStepTask(Activity activity, ChannelState channelState, int step) {
        this.step = step;
        this.activity = activity;
        this.state = channelState;
    }

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                Activity activity = this.activity;
                ChannelState channelState = this.state;
                // The check and the shownAt write are done under the same lock, so a cancellation
                // or replacement cannot slip in between them.
                synchronized (ActivityMessageQueue.pendingMessages) {
                    if (ActivityMessageQueue.pendingMessages.get(activity) != channelState || channelState.cancelled) {
                        return;
                    }
                    // Records when the gate was shown. Step 1 measures its 5-minute limit from
                    // this time.
                    channelState.shownAt = SystemClock.elapsedRealtime();
                }
                if (!ActivityMessageQueue.isActivityAlive(activity)) {
                    ActivityMessageQueue.dispatchPending(activity, channelState, false);
                    return;
                }
                // This object is passed to the gate or overlay as its callback.
                WatchHistorySync watchHistorySync = new WatchHistorySync(activity, channelState, 3);
                try {
                    int i = channelState.mode;
                    String str = channelState.key;
                    // Mode 2 shows the premium gate. Any other mode shows the overlay.
                    if (i == 2) {
                        AppUtils.showPremiumGate(activity, str, watchHistorySync);
                    } else {
                        AppUtils.showPremiumOverlay(activity, str, watchHistorySync);
                    }
                    // Starts the step-1 polling one second after showing.
                    ActivityMessageQueue.mainHandler.postDelayed(new PlaybackStepTask(activity, channelState, 1), 1000L);
                    return;
                } catch (RuntimeException unused) {
                    ActivityMessageQueue.dispatchPending(activity, channelState, false);
                    return;
                }
            case 1:
                Activity activity2 = this.activity;
                ChannelState channelState2 = this.state;
                synchronized (ActivityMessageQueue.pendingMessages) {
                    if (ActivityMessageQueue.pendingMessages.get(activity2) != channelState2 || channelState2.cancelled) {
                        return;
                    }
                    // Once step 6 or 7 has set finished, polling stops here without dispatching
                    // again.
                    if (channelState2.finished) {
                        return;
                    }
                }
                if (!ActivityMessageQueue.isActivityAlive(activity2)) {
                    ActivityMessageQueue.dispatchPending(activity2, channelState2, false);
                    return;
                }
                // 300000 ms is 5 minutes after shownAt. Past that, the flow finishes with false
                // through step 2.
                if (SystemClock.elapsedRealtime() - channelState2.shownAt >= 300000) {
                    ActivityMessageQueue.postToMain(new PlaybackStepTask(activity2, channelState2, 2));
                    return;
                } else if (AppUtils.isOverlayShowing() || AppUtils.isPremiumDialogShowing()) {
                    ActivityMessageQueue.mainHandler.postDelayed(new PlaybackStepTask(activity2, channelState2, 1), 1000L);
                    return;
                } else {
                    ActivityMessageQueue.postToMain(new PlaybackStepTask(activity2, channelState2, 3));
                    return;
                }
            case 2:
                ActivityMessageQueue.dispatchPending(this.activity, this.state, false);
                return;
            case 3:
                ActivityMessageQueue.dispatchPending(this.activity, this.state, false);
                return;
            // Continue hops through one more main-thread post to step 5. Step 5 dispatches with
            // channelState.accepted, which is set outside this class.
            case 4:
                Activity activity3 = this.activity;
                ChannelState channelState3 = this.state;
                ActivityMessageQueue.postToMain(new PlaybackStepTask(activity3, channelState3, 5));
                return;
            case 5:
                Activity activity4 = this.activity;
                ChannelState channelState4 = this.state;
                ActivityMessageQueue.dispatchPending(activity4, channelState4, channelState4.accepted);
                return;
            // Step 7 (the gate passed at once, for a premium user) goes on as step 6 (the gate
            // closed): from here the warning dispatches, so step 1 stops polling.
            case 7:
            case 6:
                Activity activity5 = this.activity;
                ChannelState channelState5 = this.state;
                boolean z = false;
                synchronized (ActivityMessageQueue.pendingMessages) {
                    // Finished is set only if this state is still current and not cancelled. That
                    // is what stops step 1's polling.
                    if (ActivityMessageQueue.pendingMessages.get(activity5) == channelState5 && !channelState5.cancelled) {
                        z = true;
                        channelState5.finished = true;
                    }
                }
                if (z && ActivityMessageQueue.isActivityAlive(activity5)) {
                    boolean z2 = false;
                    try {
                        // If the support check throws, it is treated as unsupported, so the
                        // warning dialog is shown.
                        z2 = channelState5.callback.isSupported(activity5);
                    } catch (RuntimeException unused2) {
                    }
                    // When supported, the flow finishes with true and no dialog is shown.
                    if (z2) {
                        ActivityMessageQueue.dispatchPending(activity5, channelState5, true);
                        return;
                    }
                    try {
                        DialogConfig dialogConfig = new DialogConfig(0);
                        dialogConfig.cancelable = true;
                        dialogConfig.tag = channelState5.dialogTag;
                        dialogConfig.title = activity5.getString(R.string.dialog_attention);
                        dialogConfig.message = activity5.getString(channelState5.messageResId);
                        dialogConfig.checkboxText = activity5.getString(R.string.recording_connection_warning_dont_show_again);
                        dialogConfig.positiveText = activity5.getString(R.string.dialog_action_continue);
                        dialogConfig.negativeText = activity5.getString(R.string.ui_annuler);
                        // Continue leads to step 4; Cancel or back finishes with false (step 3). If
                        // building or showing the dialog fails, the state finishes with false.
                        dialogConfig.callback = new CallbackDispatcher(channelState5, activity5, 23);
                        dialogConfig.positiveAction = new PlaybackStepTask(activity5, channelState5, 4);
                        dialogConfig.negativeAction = dialogConfig.onCancelAction = new PlaybackStepTask(activity5, channelState5, 3);
                        AppUtils2.createConfirmationDialog(activity5, dialogConfig);
                        return;
                    } catch (RuntimeException unused3) {
                        ActivityMessageQueue.dispatchPending(activity5, channelState5, false);
                        return;
                    }
                }
                // A state that is stale or cancelled, or an activity that has gone, finishes with
                // false.
                ActivityMessageQueue.dispatchPending(activity5, channelState5, false);
                return;
            // Any unknown step number finishes the state with false.
            default:
                ActivityMessageQueue.dispatchPending(this.activity, this.state, false);
                return;
        }
    }
}
