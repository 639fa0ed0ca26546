/*
 * Turns the type and scope choices of one dialog into plain values, closes that dialog, and opens
 * a second dialog that asks for the new group's name. The name dialog reuses the group editor
 * layout with its type and scope sections hidden. The chosen type, the all-playlists flag and both
 * ids go to a DialogShowCallback that showDialog receives. The activity's configureDialogInput is
 * applied to the built dialog before show is called.
 */
package app.callbacks2;

import android.view.View;
import android.widget.RadioGroup;
import android.text.InputType;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;
import ui.DialogUtils;

/**
 * Positive-button click listener for the custom-groups type/scope dialog.
 * Reads the radio-button selections, dismisses the dialog,
 * then opens a dialog asking for the new group's name.
 */
public final class AddGroupClickListener implements View.OnClickListener {
    public final CustomGroupManagementActivity activity;
    public final AlertDialog dialog;
    public final String defaultType;
    public final RadioGroup typeGroup;
    public final RadioGroup scopeGroup;
    /**
     * firstId and secondId are not read here except to pass them unchanged to DialogShowCallback.
     */
    public final long firstId;
    public final long secondId;

    public AddGroupClickListener(CustomGroupManagementActivity activity, RadioGroup typeGroup, String defaultType, RadioGroup scopeGroup, AlertDialog dialog, long firstId, long secondId) {
        this.activity = activity;
        this.typeGroup = typeGroup;
        this.defaultType = defaultType;
        this.scopeGroup = scopeGroup;
        this.dialog = dialog;
        this.firstId = firstId;
        this.secondId = secondId;
    }

    @Override
    public final void onClick(View view) {
        int i = CustomGroupManagementActivity.DEFAULT_FLAG;
        int checkedRadioButtonId = typeGroup.getCheckedRadioButtonId();
        // Maps the checked type button to a stored type string, for example the series button
        // gives "SERIE"; when none of the three buttons is checked, getCheckedRadioButtonId
        // returns -1 and defaultType is used.
        String type = checkedRadioButtonId == R.id.rbDialogTypeLive ? "LIVE" :
                checkedRadioButtonId == R.id.rbDialogTypeSeries ? "SERIE" :
                checkedRadioButtonId == R.id.rbDialogTypeMovies ? "VOD" :
                defaultType;
        // Only the current-scope button gives false; any other checked button, or no checked
        // button at all, counts as all playlists.
        boolean allPlaylists = scopeGroup.getCheckedRadioButtonId() != R.id.rbDialogScopeCurrent;
        // The radio groups are read before this dismiss, so the choices are taken from the dialog
        // as it was when clicked.
        dialog.dismiss();
        CustomGroupManagementActivity activity = this.activity;
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_custom_group_editor, null);
        TextInputLayout inputLayout = (TextInputLayout) dialogView.findViewById(R.id.dialogInputLayout);
        TextInputEditText inputField = (TextInputEditText) dialogView.findViewById(R.id.dialogInputEditText);
        View typeSection = dialogView.findViewById(R.id.layoutDialogTypeSection);
        View scopeSection = dialogView.findViewById(R.id.layoutDialogScopeSection);
        // Type and scope were already chosen in the first dialog, so the editor's own sections for
        // them are hidden and only the name field shows.
        typeSection.setVisibility(View.GONE);
        scopeSection.setVisibility(View.GONE);
        inputLayout.setHint(activity.getString(R.string.custom_groups_dialog_name_hint));
        inputLayout.setHintEnabled(true);
        inputLayout.setHintAnimationEnabled(true);
        // plain text with sentence capitalization
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        inputField.setText("");
        AlertDialog.Builder builder = DialogUtils.createBuilder(activity);
        builder.setTitle(R.string.custom_groups_dialog_name_hint);
        // The positive button gets a null listener here; the save action is passed to showDialog
        // instead.
        AlertDialog.Builder configured = builder.setView(dialogView).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.dialog_action_save, null);
        // The type, scope flag and ids handed to the callback are fixed at click time; changing
        // the radio groups afterwards does not affect the save.
        AlertDialog nameDialog = CustomGroupManagementActivity.showDialog(configured, new DialogShowCallback(inputField, activity, inputLayout, type, firstId, secondId, allPlaylists));
        // Input setup runs on the built dialog before show, so the field is configured by the time
        // the dialog appears.
        activity.configureDialogInput(nameDialog, inputField);
        nameDialog.show();
    }
}
