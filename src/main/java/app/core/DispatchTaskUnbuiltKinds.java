// Kinds of DispatchTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.core;

import androidx.recyclerview.widget.RecyclerView;

import app.common.media.MediaUtils;

import java.util.function.BooleanSupplier;

import android.view.KeyEvent;

import input.KeyHandler;

import app.misc.DispatchHolder;
import app.remote.KeyId;
import app.remote.VodAction;

/** Actions 7 and 2 of {@link DispatchTask}, same shape (see /work/cp/s9/w61-7-notes.md; action 2 is built only by
 * input.KeyHandler, which nothing constructs). */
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
            }
    }
}
