package com.google.android.material.sidesheet;

import androidx.customview.widget.ViewDragHelper;

/**
 * SideSheetBehavior keeps its drag helper getter and its internal state setter package-private;
 * this reaches them from the app's packages.
 */
public final class SideSheetAccess {

    private SideSheetAccess() {
    }

    public static ViewDragHelper getViewDragHelper(SideSheetBehavior<?> behavior) {
        return behavior.getViewDragHelper();
    }

    public static void setStateInternal(SideSheetBehavior<?> behavior, int state) {
        behavior.setStateInternal(state);
    }
}
