package com.google.firebase.perf.util;

import android.view.ViewTreeObserver;

import androidx.leanback.app.p_2;

import app.focus.VodPauseController;

/**
 * A global layout listener of the app's own, under the name the VOD pause overlay's copy imports.
 * Kind 1 (VodPauseController, its playback handler): after a layout pass, when whether the player's
 * top info bar may show ({@code p_2.canShowInfoBar()}) no longer matches what the controller last
 * read, the controller decides again whether the pause overlay shows. Only kind 1 is built.
 */
public final class InfoBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final Object owner;
    public final int kind;

    public InfoBarLayoutListener(Object target, Object owner, int kind) {
        this.target = target;
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        if (kind != 1) {
            throw new IllegalStateException("InfoBarLayoutListener kind " + kind + " is not built in this tree");
        }
        VodPauseController controller = (VodPauseController) target;
        p_2 playbackHandler = (p_2) owner;
        if (!controller.destroyed && controller.overlayShown != playbackHandler.canShowInfoBar()) {
            controller.refresh();
        }
    }
}
