// Type 5 of SettingsAction (the guide autoplay choice dialog) that cannot compile here: the autoplay mode labels
// (options.ActionCodes4.labelRes) exist nowhere, nor do their strings. It stands here as it is, out of the build.
package app.playback;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.callbacks2.DialogClickListener;
import app.core.AppUtils;

import com.albevo.wavetvplayer.R;

import lastSession.ActionCodes;

import options.ActionCodes4;

import ui.DialogUtils;

final class SettingsActionUnbuiltKinds implements Runnable {
    public final int type;
    public final PlayerAdvancedOptions controller;

    SettingsActionUnbuiltKinds(PlayerAdvancedOptions controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public final void run() {
        Context context;
        PlayerAdvancedOptions $onThisController;
        switch (this.type) {
            case 5: {
                $onThisController = this.controller;
                context = $onThisController.host.fragment.getContext();
                // Fragment.getContext() is null while the fragment is detached, and no dialog is
                // shown then.
                if (context == null) {
                    return;
                } else {
                    int values[] = ActionCodes.values(3);
                    String names[] = new String[values.length];

                    // Labels are built in the same order as the values, so row i matches
                    // values[i], and the listener receives that same array.
                    for (int i = 0; i < values.length; i++) {
                        int value = values[i];
                        names[i] = context.getString(ActionCodes4.labelRes(value));
                    }

                    // Preselects the stored autoplay mode by its position in that value order.
                    int checkedIndex = ActionCodes.ordinal(AppUtils.getGuideAutoplayMode(context));
                    AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                    builder.setTitle(R.string.advanced_option_auto_play_last_channel_on_guide_entry);
                    builder.setSingleChoiceItems(names, checkedIndex, new DialogClickListener($onThisController, context, values, 11));
                    $onThisController.showSecondaryDialog(DialogUtils.buildDialog(builder.setNegativeButton(R.string.btn_annuler, null), null));
                    return;
                }
            }
        }
    }
}
