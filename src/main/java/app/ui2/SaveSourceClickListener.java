/*
 * Validates the EPG source dialog's input and writes it as a SearchFilter into the advanced
 * sources list of the activity acting as the fragment's sourceSavedListener. The URL, name and
 * edit id come either from the selected existing source or from the text fields. The entry then
 * replaces the row at targetPosition or is appended, with the list capped at five. A duplicate or
 * a full list only shows a toast. Validation failures keep the dialog open, while every other path
 * dismisses it.
 */
package app.ui2;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import app.core.ServerUrls;
import app.content.SearchFilter;
import app.core.PlaylistUtils;

/** Save button: validates the source, stores it in the advanced sources list, then dismisses. */
public final class SaveSourceClickListener implements View.OnClickListener {
    public final boolean existingMode;
    public final boolean advancedMode;
    public final Long editId;
    public final EditText urlField;
    public final EditText nameField;
    public final boolean existingEnabled;
    public final int activePosition;
    public final int targetPosition;
    public final EditEpgSourceDialogFragment frag;
    public SaveSourceClickListener(EditEpgSourceDialogFragment frag, boolean existingMode, boolean advancedMode, Long editId, EditText urlField, EditText nameField, boolean existingEnabled, int activePosition, int targetPosition) {
        this.frag = frag; this.existingMode = existingMode; this.advancedMode = advancedMode; this.editId = editId;
        this.urlField = urlField; this.nameField = nameField; this.existingEnabled = existingEnabled;
        this.activePosition = activePosition; this.targetPosition = targetPosition;
    }
    @Override public final void onClick(View v) {
        EditEpgSourceDialogFragment f = frag;
        String url, name;
        Long dm_id;
        // The existing-source path applies only when not editing an existing entry, advanced mode
        // is on, and the fragment has existing-source selected.
        if (!existingMode && advancedMode && f.useExistingSource) {
            SourceOption source = null;
            // The bounds check turns a position of -1, or one past the end, into no selection.
            if (f.selectedExistingPosition >= 0 && f.selectedExistingPosition < f.existingSources.size()) source = f.existingSources.get(f.selectedExistingPosition);
            if (source == null || !EditEpgSourceDialogFragment.isNotBlank(source.label)) {
                PlaylistUtils.makeWaveToast(f.requireContext(), f.getString(R.string.epg_sources_advanced_existing_required), 0).show();
                return;
            }
            // The chosen source's label is stored as the URL, with no edit id.
            url = source.label;
            dm_id = null;
            name = source.primaryName != null ? source.primaryName.trim() : null;
            // A name that is blank after trimming is stored as null.
            if (name != null && name.isEmpty()) name = null;
        } else {
            Editable urlText = urlField.getText();
            // Trimmed field text, or an empty string when the field has no Editable.
            url = urlText != null ? kotlin.collections.unsigned.CommonHelpers.trimmedText(urlField) : "";
            String urlNorm = ServerUrls.normalizeShareLink(url);
            // The normalized link is used only when it is not blank; otherwise the trimmed input
            // stays.
            if (EditEpgSourceDialogFragment.isNotBlank(urlNorm)) url = urlNorm.trim();
            // On a blank URL the error shows on the field and the dialog stays open.
            if (!EditEpgSourceDialogFragment.isNotBlank(url)) {
                urlField.setError(f.getString(R.string.epg_sources_advanced_invalid_url));
                return;
            }
            Editable nameText = nameField.getText();
            name = nameText != null ? kotlin.collections.unsigned.CommonHelpers.trimmedText(nameField) : "";
            if (!EditEpgSourceDialogFragment.isNotBlank(name)) name = null;
            dm_id = editId;
        }

        SourceSavedListener listener = f.sourceSavedListener;
        if (listener != null) {
            // New entries are always enabled; edits keep their earlier flag.
            boolean enabled = existingMode ? existingEnabled : true;
            // The listener must be an EpgSourcesAdvancedActivity; any other implementation makes
            // this cast throw.
            EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) listener;
            ArrayList sources = activity.sourceEntries;
            // Checked against targetPosition before any change, so a duplicate leaves the list
            // untouched.
            if (activity.isDuplicateUrl(targetPosition, url)) {
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.epg_sources_advanced_duplicate_url_same_playlist), 0).show();
            } else {
                SearchFilter entry = new SearchFilter();
                entry.playlistId = dm_id;
                entry.query = url;
                entry.category = name;
                entry.active = enabled;
                entry.sortOrder = activePosition;
                // An in-range targetPosition replaces that row; for example, with 3 entries,
                // position 1 is replaced, while -1 or 3 falls through to append.
                if (targetPosition >= 0 && targetPosition < sources.size()) {
                    sources.set(targetPosition, entry);
                    activity.renumberSources();
                    activity.adapter.notifyItemChanged(targetPosition);
                    activity.updateEmptyState();
                } else if (sources.size() >= 5) {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.epg_sources_advanced_max_reached), 0).show();
                } else {
                    sources.add(entry);
                    activity.renumberSources();
                    // After add, the new entry sits at index size minus one.
                    activity.adapter.notifyItemInserted(sources.size() - 1);
                    activity.updateEmptyState();
                }
            }
        }
        // Reached after the duplicate and limit toasts and when no listener is set, so those cases
        // close the dialog as well.
        f.dismiss();
    }
}
