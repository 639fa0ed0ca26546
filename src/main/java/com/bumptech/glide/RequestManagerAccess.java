package com.bumptech.glide;

/**
 * Reaches RequestManager's package-private lifecycle for the library copy in
 * app.callbacks.DelayedAction (kind 8, the manager's add-self-to-lifecycle step), which lives
 * outside this package.
 */
public final class RequestManagerAccess {
    private RequestManagerAccess() {
    }

    /** Registers the manager as a listener of its own lifecycle. */
    public static void addSelfToLifecycle(RequestManager manager) {
        manager.lifecycle.addListener(manager);
    }
}
