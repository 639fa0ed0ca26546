/*
 * Forwards each radio group change to the fragment's updateSourceMode along with the views
 * captured at construction, so the fragment can swap the existing-source and new-source groups,
 * fields, list and buttons. Beyond those references, the listener holds no state of its own.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wavetvplayer.R;

/** Switches the dialog between existing-source and new-source modes. */
public final class SourceTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final boolean existingAvailable;
    public final View existingGroup;
    public final View newGroup;
    public final EditText urlField;
    public final EditText nameField;
    public final RecyclerView list;
    public final Button confirmBtn;
    public final Button cancelBtn;
    public final EditEpgSourceDialogFragment frag;
    public SourceTypeCheckListener(EditEpgSourceDialogFragment frag, boolean existingAvailable, View existingGroup, View newGroup, EditText urlField, EditText nameField, RecyclerView list, Button confirmBtn, Button cancelBtn) {
        this.frag = frag; this.existingAvailable = existingAvailable; this.existingGroup = existingGroup; this.newGroup = newGroup; this.urlField = urlField; this.nameField = nameField; this.list = list; this.confirmBtn = confirmBtn; this.cancelBtn = cancelBtn;
    }
    @Override public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Existing mode is chosen only when existing sources are available and the existing-source
        // radio is checked; any other id, including -1 after the group is cleared, selects
        // new-source mode.
        boolean useExisting = existingAvailable && checkedId == R.id.rbDialogExistingSource;
        frag.updateSourceMode(useExisting, existingGroup, newGroup, urlField, nameField, list, confirmBtn, cancelBtn, false);
    }
}
