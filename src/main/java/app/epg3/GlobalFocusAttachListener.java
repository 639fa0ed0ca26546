/*
 * Ties a ProgramGuideKeyListener's global focus listener to a view's window attachment. The
 * listener is registered on attach; on detach the long-press state is reset first and the listener
 * is then unregistered.
 */
package app.epg3;

import android.view.View;

public final class GlobalFocusAttachListener implements View.OnAttachStateChangeListener {
    public final ProgramGuideKeyListener owner;

    public GlobalFocusAttachListener(ProgramGuideKeyListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        ProgramGuideKeyListener._access$registerGlobalFocusListener(this.owner);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        ProgramGuideKeyListener globalFocusController = this.owner;
        globalFocusController.resetLongPress();
        ProgramGuideKeyListener._access$unregisterGlobalFocusListener(globalFocusController);
    }
}
