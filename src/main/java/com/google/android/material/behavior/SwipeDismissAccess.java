package com.google.android.material.behavior;

/**
 * SwipeDismissBehavior keeps its swipe direction package-private and has no getter; this reads it
 * from the app's packages.
 */
public final class SwipeDismissAccess {

    private SwipeDismissAccess() {
    }

    public static int getSwipeDirection(SwipeDismissBehavior<?> behavior) {
        return behavior.swipeDirection;
    }
}
