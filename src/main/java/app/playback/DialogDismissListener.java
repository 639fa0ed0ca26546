/*
 * Handles the closing of the two advanced-options dialogs on a PlayerAdvancedOptions controller,
 * and type picks the dialog. Type 0 handles the primary dialog and type 1 the secondary one. Each
 * branch first clears the controller's reference to that dialog. Follow-up work runs only while
 * the matching dismiss-enabled flag is set, and the branch then resets that flag to true. A caller
 * that clears the flag before dismissing therefore skips the follow-up for that one dismissal
 * only. For the primary dialog the follow-up is the stored pending action or a host cancel; the
 * secondary dialog either reopens the options list or closes out the whole options flow.
 */
package app.playback;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import app.epg3.EpgCallbacks;
import app.epg3.EpgFragmentTask;
import app.epg3.IntArgUiActionTask;

/**
 * Dismiss handling for the advanced-options dialogs; {@code type} selects which dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    /**
     * Selects the branch in onDismiss: 0 is the primary dialog, 1 is the secondary dialog, and any
     * other value makes onDismiss return without touching the controller.
     */
    public final int type;
    public final PlayerAdvancedOptions controller;

    public DialogDismissListener(PlayerAdvancedOptions controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.type) {
            case 0:
                PlayerAdvancedOptions controller = this.controller;
                // Cleared whether or not follow-up runs, so the controller never keeps a reference
                // to a dialog that has already closed.
                controller.dialog = null;
                if (controller.dialogDismissEnabled) {
                    // Both stored actions are taken and cleared before anything runs, so each runs
                    // at most once, and code the action triggers sees no stale action on the
                    // controller.
                    EpgFragmentTask actionToRun = controller.pendingAction;
                    controller.pendingAction = null;
                    controller.dismissAction = null;
                    if (actionToRun != null) {
                        actionToRun.run();
                    } else {
                        controller.host.onCancel();
                    }
                }
                // Re-armed after every dismissal, so a suppressed follow-up affects only the
                // dismissal it was cleared for.
                controller.dialogDismissEnabled = true;
                return;
            case 1:
                PlayerAdvancedOptions controller2 = this.controller;
                EpgCallbacks host = controller2.host;
                EpgFragment fragment = host.fragment;
                View overlayRoot = null;
                controller2.secondaryDialog = null;
                if (controller2.secondDismissEnabled) {
                    // The stored option is consumed and reset to -1, which means nothing to
                    // reopen, so a later dismissal cannot reopen it again.
                    int pendingOption = controller2.previousOption;
                    controller2.previousOption = -1;
                    // Reopening needs all three conditions: no dismissed flag, a stored option,
                    // and the controller allowing options to be shown; anything else falls through
                    // to the closing path.
                    if (!controller2.dismissed && pendingOption != -1 && controller2.canShowOptions()) {
                        OverlayHolder overlayHolder = fragment.playerOverlay;
                        // The overlay or its views may be absent, and then overlayRoot stays null
                        // and the direct call below is used.
                        PlayerOverlayViews views = overlayHolder != null ? (PlayerOverlayViews) overlayHolder.overlayHolder : null;
                        if (views != null) overlayRoot = views.root;
                        final View root = overlayRoot;
                        if (root != null) {
                            // Posting on the overlay root defers the reopen to the view's UI
                            // message queue, after the current dismiss callback has returned.
                            root.post(new IntArgUiActionTask(controller2, root, pendingOption, 23));
                        } else {
                            controller2.showOptions(pendingOption, false);
                        }
                    } else {
                        // The dismiss action runs only when the dismissed flag is set, but the
                        // host cancel and the fragment notification happen on every path that does
                        // not reopen.
                        if (controller2.dismissed) {
                            EpgFragmentTask runnable = controller2.dismissAction;
                            controller2.dismissAction = null;
                            controller2.pendingAction = null;
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                        host.onCancel();
                        fragment.onOptionsDialogClosed(true);
                    }
                }
                // Both flags are reset here so the next secondary dialog starts undismissed with
                // its follow-up enabled.
                controller2.dismissed = false;
                controller2.secondDismissEnabled = true;
                return;
            default:
                // Types nothing builds (the vertical plugin menu's branch is in
                // DialogDismissListenerUnbuiltKinds).
                return;
        }
    }
}
