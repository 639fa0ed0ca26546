// Kinds of AttachStateListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks;

import accessibility.TouchExplorationListenerWrapper;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import app.callbacks2.ForwardingCallback;
import app.sync.CascadingPopupMenu;
import app.sync.StandardPopupMenu;

import widgets.TouchExplorationView;

import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;

/**
 * Kinds 6 and 7 tidy up a popup's global layout listener when the view detaches. Kind 8 adds a
 * touch-exploration listener on attach and removes it on detach.
 */
public final class AttachStateListenerUnbuiltKinds implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;

    public AttachStateListenerUnbuiltKinds(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            // The popup kinds have nothing to do on attach; all of their work happens on detach.
            case 6:
            case 7:
                return;
            case 8:
                TouchExplorationView touchExplorationView = (TouchExplorationView) obj;
                AccessibilityManager accessibilityManager = touchExplorationView.accessibilityManager;
                // Both the callback and the accessibility manager must be present, or nothing is
                // registered.
                if (!(touchExplorationView.touchExplorationCallback == null || accessibilityManager == null)) {
                    WeakHashMap weakHashMap = ViewCompat.viewMap;
                    // Attachment is checked again before the listener is added to the manager.
                    if (touchExplorationView.isAttachedToWindow()) {
                        ForwardingCallback forwardingCallback = touchExplorationView.touchExplorationCallback;
                        accessibilityManager.addTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(forwardingCallback));
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 6:
                CascadingPopupMenu cascadingPopupMenu = (CascadingPopupMenu) this.target;
                ViewTreeObserver observer = cascadingPopupMenu.treeObserver;
                if (observer != null) {
                    // A ViewTreeObserver that is no longer alive throws when it is used, so it is
                    // first replaced with the view's current observer and then the layout listener
                    // is removed.
                    if (!observer.isAlive()) {
                        cascadingPopupMenu.treeObserver = view.getViewTreeObserver();
                    }
                    cascadingPopupMenu.treeObserver.removeGlobalOnLayoutListener(cascadingPopupMenu.globalLayoutListener);
                }
                // The listener unregisters itself, so this cleanup runs once per attach.
                view.removeOnAttachStateChangeListener(this);
                return;
            case 7:
                StandardPopupMenu standardPopupMenu = (StandardPopupMenu) this.target;
                ViewTreeObserver observer2 = standardPopupMenu.treeObserver;
                if (observer2 != null) {
                    if (!observer2.isAlive()) {
                        standardPopupMenu.treeObserver = view.getViewTreeObserver();
                    }
                    standardPopupMenu.treeObserver.removeGlobalOnLayoutListener(standardPopupMenu.globalLayoutListener);
                }
                // This is the same self-removal as kind 6: after one detach, later attach and
                // detach events no longer reach this popup.
                view.removeOnAttachStateChangeListener(this);
                return;
            case 8:
                // Kind 8 stays registered, so every detach removes the touch-exploration listener
                // and the next attach adds it again.
                TouchExplorationView touchExplorationView = (TouchExplorationView) this.target;
                ForwardingCallback forwardingCallback = touchExplorationView.touchExplorationCallback;
                if (forwardingCallback != null) {
                    AccessibilityManager accessibilityManager = touchExplorationView.accessibilityManager;
                    if (accessibilityManager != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(forwardingCallback));
                    }
                }
                return;
        }
    }
}
