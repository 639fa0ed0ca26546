/*
 * Routes remote-control keys while the EPG overlay is open. Each key is tried against the user's
 * remote mapping, then a built-in D-pad and channel-key table, and the guide is dismissed when no
 * action runs. It tracks a pending channel runnable on mainHandler and pending panel and hide
 * runnables on delayHandler; their cancel methods also clear related counters and flags, and reset
 * clears all of them. scheduleLongPress opens the secondary action or EPG panel only once, until
 * the panel state is cancelled.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.albevo.wave_iptv.EpgFragment;

import app.callbacks.DeferredAction;
import app.core.DispatchTask;
import app.epg3.EpgCallbacks;
import app.epg3.EpgViewRunnable;
import app.remote.RemoteAction;
import app.remote.RemoteControlMapping;
import app.remote.RemoteKey;

public final class RemoteKeyHandler {
    public boolean keyHandled;
    public long lastActionTime;
    public long lastKeyTime;
    public long pendingDelay;
    public int pendingDirection;
    public int pendingKeyCode;
    public int lastKeyCode;
    public long pendingTimestamp;
    public int repeatCount;
    public DispatchTask pendingPanelRunnable;
    public EpgViewRunnable pendingChannelRunnable;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public boolean longPressFired;
    public boolean panelShown;
    public final Context appContext;
    public DeferredAction pendingHideRunnable;

    /**
     * Keeps the application context when there is one, so this handler does not hold the caller's
     * context; otherwise it falls back to the given context.
     */
    public RemoteKeyHandler(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext != null ? applicationContext : context;
        this.pendingDirection = 0;
        this.lastKeyCode = 0;
        this.pendingKeyCode = 0;
    }

    /**
     * 23 and 66 are KeyEvent.KEYCODE_DPAD_CENTER and KEYCODE_ENTER.
     */
    public static boolean isSelectKey(int i7) {
        if (i7 != 23) {
            return i7 == 66;
        }
        return true;
    }

    public static void dispatchEpgKey(int i7, EpgCallbacks callbacks) {
        // Codes of 1 and below only dismiss the guide. Higher codes try SHOW_EPG_PANEL and dismiss
        // if the fragment does not perform it.
        if (i7 <= 1) {
            callbacks.dismissGuide();
        } else if (!EpgFragment.performRemoteAction(callbacks.fragment, RemoteAction.SHOW_EPG_PANEL)) {
            callbacks.dismissGuide();
        }
    }

    /**
     * Works when nothing is pending; the fields are cleared either way.
     */
    public final void cancelPendingChannel() {
        EpgViewRunnable epgViewRunnable = this.pendingChannelRunnable;
        if (epgViewRunnable != null) {
            this.mainHandler.removeCallbacks(epgViewRunnable);
        }
        this.pendingChannelRunnable = null;
        this.pendingDirection = 0;
        this.pendingTimestamp = 0L;
        this.longPressFired = false;
    }

    public final void cancelPendingPanel() {
        DispatchTask dispatchTask = this.pendingPanelRunnable;
        if (dispatchTask != null) {
            this.delayHandler.removeCallbacks(dispatchTask);
        }
        this.pendingPanelRunnable = null;
        // Clearing panelShown lets a later scheduleLongPress run again.
        cancelPendingHide();
        this.lastActionTime = 0L;
        this.repeatCount = 0;
        this.panelShown = false;
    }

    public final void cancelPendingHide() {
        DeferredAction deferredAction = this.pendingHideRunnable;
        if (deferredAction != null) {
            this.delayHandler.removeCallbacks(deferredAction);
        }
        this.pendingHideRunnable = null;
    }

    public final void handleNavigationKey(int i7, EpgCallbacks callbacks) {
        EpgFragment epgOverlayFragment = callbacks.fragment;
        RemoteKey remoteKey = RemoteKey.findByKeyCode(i7, false);
        Context context = this.appContext;
        RemoteAction playerAction = null;
        if (remoteKey != null) {
            playerAction = RemoteControlMapping.getPlayerAction(context, remoteKey);
        }
        // A mapped action that the fragment performs ends handling here; one it does not perform
        // falls through to the defaults.
        if (playerAction != null && EpgFragment.performRemoteAction(epgOverlayFragment, playerAction)) {
            return;
        }
        // A key mapped to "__none__" is ignored
        if (remoteKey == null || (!RemoteControlMapping.isEnabled(context) || !"__none__".equals(context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).getString("player_".concat(remoteKey.key), null)))) {
            // The built-in table applies when the key is unknown, mapping is off, or its player_
            // preference in remote_control_mapping is not __none__. D-pad up and down (19, 20) and
            // channel up and down (166, 167) change channel; left and right (21, 22) open program
            // details or the program list.
            RemoteAction remoteAction = null;
            switch (i7) {
                case 19:
                    remoteAction = RemoteAction.CHANNEL_NEXT;
                    break;
                case 20:
                    remoteAction = RemoteAction.CHANNEL_PREVIOUS;
                    break;
                case 21:
                    remoteAction = RemoteAction.SHOW_CURRENT_PROGRAM_DETAILS;
                    break;
                case 22:
                    remoteAction = RemoteAction.SHOW_PROGRAM_LIST;
                    break;
                case 166:
                    remoteAction = RemoteAction.CHANNEL_NEXT;
                    break;
                case 167:
                    remoteAction = RemoteAction.CHANNEL_PREVIOUS;
                    break;
            }
            // Codes outside the table, or an action the fragment does not perform, dismiss the
            // guide.
            if (remoteAction == null || !EpgFragment.performRemoteAction(epgOverlayFragment, remoteAction)) {
                callbacks.dismissGuide();
                return;
            }
        }
    }

    public final void reset() {
        this.keyHandled = false;
        cancelPendingChannel();
        cancelPendingPanel();
    }

    public final void scheduleLongPress(int i7, long j7, EpgCallbacks callbacks) {
        // Repeats are ignored until cancelPendingPanel or reset clears panelShown.
        if (this.panelShown) {
            return;
        }
        // Does the same clearing as cancelPendingPanel, except that panelShown ends true.
        DispatchTask dispatchTask = this.pendingPanelRunnable;
        if (dispatchTask != null) {
            this.delayHandler.removeCallbacks(dispatchTask);
        }
        this.pendingPanelRunnable = null;
        cancelPendingHide();
        this.lastActionTime = 0L;
        this.repeatCount = 0;
        this.panelShown = true;
        this.pendingKeyCode = i7;
        this.pendingDelay = j7;
        EpgFragment panelActivity = callbacks.fragment;
        RemoteAction remoteAction = RemoteControlMapping.getPlayerAction(appContext, RemoteKey.ENTER_SECONDARY);
        if (remoteAction != null && EpgFragment.performRemoteAction(panelActivity, remoteAction)) {
            return;
        }
        // Passing 2 takes the SHOW_EPG_PANEL path in dispatchEpgKey.
        dispatchEpgKey(2, callbacks);
    }
}
