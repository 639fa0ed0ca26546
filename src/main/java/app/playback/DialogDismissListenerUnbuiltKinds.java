// Kinds of DialogDismissListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.playback;

import android.content.DialogInterface;

import epg.EpgDismissTask;

public final class DialogDismissListenerUnbuiltKinds implements DialogInterface.OnDismissListener {

    public final int type;
    public final PlayerAdvancedOptions controller;

    public DialogDismissListenerUnbuiltKinds(PlayerAdvancedOptions controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.type) {
            default:
                PlayerAdvancedOptions controller3 = this.controller;
                controller3.verticalPluginMenuDialog = null;
                if (controller3.secondaryDismissHandlersEnabled) {
                    EpgDismissTask dismissAction = controller3.secondaryDismissAction;
                    controller3.secondaryDismissAction = null;
                    controller3.secondaryFallbackAction = null;
                    // Setting secondaryDismissSkipped forces the cancel path even when an action
                    // was stored.
                    if (!controller3.secondaryDismissSkipped && dismissAction != null) {
                        dismissAction.run();
                    } else {
                        controller3.host.onCancel();
                    }
                }
                controller3.secondaryDismissSkipped = false;
                controller3.secondaryDismissHandlersEnabled = true;
        }
    }
}
