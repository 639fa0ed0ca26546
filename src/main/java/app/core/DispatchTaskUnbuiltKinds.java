// Kinds of DispatchTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.core;

import androidx.recyclerview.widget.RecyclerView;

import app.common.media.MediaUtils;

import java.util.function.BooleanSupplier;

import android.view.KeyEvent;

import input.KeyHandler;

import app.misc.DispatchHolder;
import app.epg3.EpgCallbacks;
import app.playback.OverlayHolder;
import app.playback.RemoteKeyHandler;
import app.remote.RemoteAction;
import app.remote.RemoteControlMapping;
import app.remote.RemoteKey;
import com.albevo.wave_iptv.EpgFragment;
import app.remote.KeyId;
import app.remote.VodAction;

/** Actions 7, 2 and 12 of {@link DispatchTask}, same shape (see /work/cp/s9/w61-7-notes.md; action 2 is built only by
 * input.KeyHandler, which nothing constructs; action 12 only by the remote key handler, which nothing constructs,
 * with an EpgCallbacks, which nothing constructs either). */
public final class DispatchTaskUnbuiltKinds implements Runnable {
    public final int action;
    public final Object primary;
    public final Object secondary;

    public DispatchTaskUnbuiltKinds(Object primary, Object secondary, int action) {
        this.action = action;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
            switch (this.action) {
                case 2:
                    KeyHandler keyHandler = (KeyHandler) this.primary;
                    KeyEvent event = (KeyEvent) this.secondary;
                    // Acts only if the pending key still matches this event and no double tap has
                    // fired yet. Setting the flag before dispatch makes a repeat run a no-op.
                    if (keyHandler.keyCode != event.getKeyCode() || keyHandler.doubleTapPending) {
                        return;
                    }
                    keyHandler.doubleTapPending = true;
                    keyHandler.cancelPending();
                    DispatchHolder dispatchHolder = keyHandler.dispatcher;
                    KeyId keyId = keyHandler.currentKey;
                    VodAction lastAction = keyHandler.lastAction;
                    KeyEvent copiedEvent = keyHandler.eventCopy;
                    // The stored copy of the event is preferred over the one passed in.
                    dispatchHolder.dispatchRemoteKey(keyId, lastAction, copiedEvent != null ? copiedEvent : event);
                    return;
                case 7:
                    MediaUtils.restoreScrollPosition((RecyclerView) this.primary, (BooleanSupplier) this.secondary);
                    return;
                case 12:
                    RemoteKeyHandler remoteKeyHandler = (RemoteKeyHandler) this.primary;
                    EpgCallbacks host = (EpgCallbacks) this.secondary;
                    // The repeat count is read before the pending panel is cancelled.
                    int repeatCount = remoteKeyHandler.repeatCount;
                    remoteKeyHandler.cancelPendingPanel();
                    EpgFragment epgFragment = host.fragment;
                    OverlayHolder epgOverlay = epgFragment.overlayHolder;
                    if (epgOverlay != null && epgOverlay.visible) {
                        // A single press (count of 1 or less) looks up the primary enter mapping;
                        // repeats look up the secondary one.
                        RemoteAction remoteAction = RemoteControlMapping.getPlayerAction(remoteKeyHandler.appContext, repeatCount <= 1 ? RemoteKey.ENTER_PRIMARY : RemoteKey.ENTER_SECONDARY);
                        // Unmapped handling runs both when no action is mapped and when the
                        // fragment does not consume it.
                        if (remoteAction == null) {
                            RemoteKeyHandler.dispatchEpgKey(repeatCount, host);
                            return;
                        } else if (EpgFragment.performRemoteAction(epgFragment, remoteAction)) {
                            return;
                        } else {
                            RemoteKeyHandler.dispatchEpgKey(repeatCount, host);
                            return;
                        }
                    } else {
                        return;
                    }
            }
    }
}
