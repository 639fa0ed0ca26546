package app.epg3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.AppVersionFragment;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wavetvplayer.R;

import app.ratings.PersonInfo;
import wave.epg.EpgRoomDao;

/**
 * A step posted to the main thread (or an executor), chosen by kind. The owner is the screen or
 * view the step works on; arg is what it is handed.
 */
public final class UiActionTask implements Runnable {
    public final Object owner;
    public final Object arg;
    public final int kind;

    public UiActionTask(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The person's details (ActorResultConsumer) go onto the actor screen.
                ((ActorDetailsActivity) this.owner).showPersonInfo((PersonInfo) this.arg);
                return;
            case 1: {
                // The counterpart of AddEditProfileActivity.hideKeyboard: shows the keyboard for the
                // focused field and sets the editing flag that hideKeyboard clears.
                AddEditProfileActivity activity = (AddEditProfileActivity) this.owner;
                View view = (View) this.arg;
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
                if (imm != null) {
                    imm.showSoftInput(view, 1);
                }
                if (view instanceof TextView) {
                    ((TextView) view).setCursorVisible(true);
                }
                activity.editing = true;
                return;
            }
            case 2:
                // The release the check fetched goes onto the update screen.
                ((AppVersionFragment) this.owner).showLatestRelease((EpgRoomDao) this.arg);
                return;
            case 3: {
                // The update screen's check, on its executor: the latest release is fetched and
                // shown while the fragment is attached; a failure reports the check's error. The
                // check ends in every case (the flag here, the button and progress on the screen).
                AppVersionFragment fragment = (AppVersionFragment) this.owner;
                try {
                    EpgRoomDao release = AppVersionFragment.fetchLatestRelease((Context) this.arg);
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new UiActionTask(fragment, release, 2));
                    }
                } catch (Exception e) {
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new AppVersionErrorTask(fragment, 0));
                    }
                } finally {
                    fragment.checkInProgress = false;
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new AppVersionErrorTask(fragment, 3));
                    }
                }
                return;
            }
            case 4:
                // The downloaded archive (already stored in downloadResult) goes to the installer.
                ((AppVersionFragment) this.owner).installApk((EpgRoomDao) this.arg);
                return;
            case 5: {
                AppVersionFragment fragment = (AppVersionFragment) this.owner;
                fragment.setStatusText(fragment.getString(((CodedException) this.arg).messageRes));
                return;
            }
            case 7:
                // The more-info screen's section switch is laid out: focus goes back to the
                // clicked tab button.
                ((View) this.arg).requestFocus();
                return;
            case 8: {
                // The counterpart of EditPlaylistActivity.hideKeyboard: sets softInputShown.
                EditPlaylistActivity activity = (EditPlaylistActivity) this.owner;
                View view = (View) this.arg;
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
                if (imm != null) {
                    imm.showSoftInput(view, 1);
                }
                if (view instanceof TextView) {
                    ((TextView) view).setCursorVisible(true);
                }
                activity.softInputShown = true;
                return;
            }
            case 11: {
                // The editor's loaded state (EpgAssignmentActionRunner's load) goes onto the screen:
                // the channel's texts, one row per guide source (its tvgId for this channel and the
                // map's locked flag), the preferred source and strict flag. The fields are filled
                // before hasSnapshot is set, so their listeners don't search or save yet; then the
                // snapshot is taken and the first search runs. A channel that is gone (null state)
                // ends as a load failure.
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) this.owner;
                EpgAssignmentEditorState state = (EpgAssignmentEditorState) this.arg;
                if (state == null) {
                    new EpgAssignmentActionRunner(fragment, 2).run();
                    return;
                }
                if (fragment.getView() == null) {
                    return;
                }
                fragment.assignmentState = state;
                fragment.preferredSourceId = state.preferredSourceId != null ? state.preferredSourceId : -1L;
                fragment.preferredSource = state.logoMode;
                fragment.channelNameText.setText(state.name);
                fragment.setTvgIdText(fragment.tvgIdText, state.tvgId);
                String tvgId = state.tvgId != null ? state.tvgId : "";
                fragment.tvgIdEdit.setText(tvgId);
                fragment.sourceMappingsContainer.removeAllViews();
                fragment.sourceRows.clear();
                LayoutInflater inflater = LayoutInflater.from(fragment.requireContext());
                for (EpgAssignmentSource source : state.sources) {
                    View row = inflater.inflate(R.layout.item_epg_assignment_source_row,
                            fragment.sourceMappingsContainer, false);
                    EditText input = row.findViewById(R.id.etSourceMappingTvgId);
                    SwitchCompat switchView = row.findViewById(R.id.switchSourceMappingLocked);
                    String sourceTvgId = state.sourceTvgIds.get(source.id);
                    input.setText(sourceTvgId != null ? sourceTvgId : "");
                    switchView.setText(!TextUtils.isEmpty(source.name) ? source.name : source.url);
                    switchView.setChecked(state.lockedSourceIds.contains(source.id));
                    fragment.sourceMappingsContainer.addView(row);
                    fragment.sourceRows.add(new WidgetState(source.id, source.enabled, input, switchView));
                }
                fragment.updatePreferredSourceLabel(state.sources);
                fragment.strictModeSwitch.setChecked(state.strictMode);
                fragment.lastSnapshot = fragment.buildSnapshot();
                fragment.hasSnapshot = true;
                fragment.setOverlayBusy(false);
                fragment.updateLogoModeLabel();
                fragment.loadLogoPreview();
                fragment.updateSelectionStates();
                fragment.scheduleSearch(true, false);
                return;
            }
            case 9:
            case 12:
            case 13:
            case 15:
                // runOnUi wrappers of the assignment screens: their checks ran at the call.
                ((Runnable) this.arg).run();
                return;
            case 10:
                ((View) this.arg).requestFocus();
                return;
            case 24: {
                // Fallback focus for the player overlay: the default focus view, else the player view.
                View defaultFocusView = (View) this.owner;
                View playerView = (View) this.arg;
                if ((defaultFocusView == null || !defaultFocusView.requestFocus()) && playerView != null) {
                    playerView.requestFocus();
                }
                return;
            }
            case 29: {
                // The field takes focus first because showSoftInput works on the focused view.
                View view = (View) this.owner;
                InputMethodManager imm = (InputMethodManager) this.arg;
                view.requestFocus();
                imm.showSoftInput(view, 1);
                return;
            }
            default:
                // Kinds 6 and 14 are built, but their work can't be told: they do nothing.
                return;
        }
    }
}
