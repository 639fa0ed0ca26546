/*
 * Handles clicks on the controls of a server URL row and routes them to the host activity. The row
 * itself and the edit button open the edit dialog, the arrows move the entry up or down, and any
 * other action code asks for delete confirmation. The entry's id, not its position, is passed on,
 * so the action still targets the right row if the list changed after binding.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;
import com.albevo.wavetvplayer.R;

import app.callbacks2.RemoveServerUrlTask;

import app.ui2.DialogConfig;

import app.core.PlaylistUtils;

import app.support.AppUtils2;

public final class ServerUrlButtonListener implements View.OnClickListener {
    // 0 : action principale, 1 : modifier, 2 : monter, 3 : descendre, autre : supprimer
    public final int action;
    public final ServerUrlViewHolder holder;
    public final ServerUrlEntry entry;

    public ServerUrlButtonListener(ServerUrlViewHolder holder, ServerUrlEntry entry, int action) {
        this.action = action;
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        ServerUrlManagementActivity activity = holder.adapter.activity;
        switch (action) {
            case 0:
                // The codes passed here equal the focus codes bindFocusHandlers gives each
                // control: 1 and 4 for the dialog from the main action and edit, 2 and 3 to
                // moveEntry from up and down, and 5 to focusItem for delete.
                activity.showEditDialog(1, entry.id);
                return;
            case 1:
                activity.showEditDialog(4, entry.id);
                return;
            case 2:
                activity.moveEntry(-1, 2, entry.id);
                return;
            case 3:
                activity.moveEntry(1, 3, entry.id);
                return;
            default:
                showDeleteConfirmationDialog(activity, entry.id);
        }
    }

    private void showDeleteConfirmationDialog(ServerUrlManagementActivity activity, long entryId) {
        // Does nothing while the activity locks interaction. With one URL left, deletion is
        // refused with a toast and focus returns to this row's delete control.
        if (activity.isInteractionLocked) return;
        if (activity.adapter.entries.size() <= 1) {
            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.server_urls_error_at_least_one), Toast.LENGTH_SHORT)
                    .show();
            activity.adapter.focusItem(5, 0, entryId);
            return;
        }

        // A one-element array lets both dialog tasks share one mutable flag; the last constructor
        // argument is 0 for the delete action and 1 for cancel.
        final boolean[] isDialogActionTaken = {false};
        DialogConfig dialogConfig = new DialogConfig(0);
        dialogConfig.iconRes = R.drawable.ic_dialog_warning;
        dialogConfig.title = activity.getString(R.string.server_urls_delete_title);
        dialogConfig.message = activity.getString(R.string.server_urls_delete_message);
        dialogConfig.positiveText = activity.getString(R.string.btn_supprimer);
        dialogConfig.positiveAction = new RemoveServerUrlTask(activity, isDialogActionTaken, entryId, 0);
        dialogConfig.negativeText = activity.getString(R.string.btn_annuler);
        dialogConfig.negativeAction = new RemoveServerUrlTask(activity, isDialogActionTaken, entryId, 1);

        AppUtils2.createConfirmationDialog(activity, dialogConfig);
    }
}
