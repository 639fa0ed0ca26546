/*
 * Routes clicks on the playlist general settings screen to a behaviour chosen by action. Action 0
 * starts or stops a content update, 1 stops a running update, 2 opens the update report, 3 shows a
 * dialog for picking the active playlist, and 4 or any other value opens the auto-update time
 * picker. Update work goes through the SettingsActivity's UpdateViewModel when one exists, and
 * falls back to a bound UpdateService otherwise. The fragment's isUpdating and isSwitching flags
 * decide the path a click takes, so they must be current when the click arrives.
 */
package app.epg3;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelKt;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.activities.UpdateReportActivity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import account.SessionManager;
import app.callbacks2.SuspendWorker;
import app.core.PlaylistUtils;
import app.sports.DismissListener;
import app.ui.PlaylistSelectListener;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;
import coroutines.CoroutineLauncher;

public final class PlaylistGeneralClickListener implements View.OnClickListener {
    public final PlaylistGeneralFragment fragment;
    /**
     * Selects the branch in onClick; every value from 4 up opens the time picker.
     */
    public final int action;

    public PlaylistGeneralClickListener(PlaylistGeneralFragment playlistGeneralFragment, int action) {
        this.action = action;
        this.fragment = playlistGeneralFragment;
    }

    @Override
    public final void onClick(View view) {
        // contentSelected stays true unless all four content checkboxes exist and are all unchecked. If any
        // checkbox is null, the check passes and the update may go ahead.
        boolean contentSelected = true;
        switch (this.action) {
            case 0:
                PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
                CompoundButton button = playlistGeneralFragment.cbAutoUpdateFilms;
                // Only complain when every content checkbox exists and none of them is checked
                if (button != null && playlistGeneralFragment.cbAutoUpdateSeries != null && playlistGeneralFragment.cbAutoUpdateChannels != null && playlistGeneralFragment.cbAutoUpdateEPG != null
                        && !button.isChecked() && !playlistGeneralFragment.cbAutoUpdateSeries.isChecked() && !playlistGeneralFragment.cbAutoUpdateChannels.isChecked() && !playlistGeneralFragment.cbAutoUpdateEPG.isChecked()) {
                    contentSelected = false;
                }
                // Only the error dialog appears; no update work is started or stopped.
                if (!contentSelected) {
                    playlistGeneralFragment.showErrorDialog(playlistGeneralFragment.getString(R.string.text_veuillez_selectionner_au_moins_un_contenu_a_mettre_a_jour));
                    return;
                } else if (!playlistGeneralFragment.isUpdating || !(playlistGeneralFragment.getActivity() instanceof SettingsActivity)) {
                    // Outside a SettingsActivity this click does nothing.
                    if (playlistGeneralFragment.getActivity() instanceof SettingsActivity) {
                        SettingsActivity settingsActivity = (SettingsActivity) playlistGeneralFragment.getActivity();
                        UpdateViewModel updateViewModel = settingsActivity.updateViewModel;
                        if (updateViewModel != null) {
                            // The worker runs in the view model's coroutine scope, which is
                            // cancelled when that view model is cleared.
                            CoroutineLauncher.launch(ViewModelKt.getViewModelScope(updateViewModel), null, new SuspendWorker(updateViewModel, null, 5), 3);
                            return;
                        } else {
                            // Without a view model the start path shows a short toast and never
                            // tries the service.
                            PlaylistUtils.makeWaveToast(settingsActivity, settingsActivity.getString(R.string.toast_update_system_unavailable), 0).show();
                            return;
                        }
                    }
                    return;
                } else {
                    SettingsActivity settingsActivity2 = (SettingsActivity) playlistGeneralFragment.getActivity();
                    UpdateViewModel updateViewModel2 = settingsActivity2.updateViewModel;
                    if (updateViewModel2 != null) {
                        // Stop path: the view model is preferred, and the service is asked to
                        // cancel only when there is no view model and the service is bound.
                        updateViewModel2.refresh();
                    } else if (settingsActivity2.serviceBound) {
                        UpdateService updateService = settingsActivity2.updateService;
                        if (updateService != null) {
                            updateService.cancelUpdateByUser();
                        }
                    }
                    // The follow-up runs 300 ms later on the main looper whichever stop path was
                    // taken, even when neither a view model nor a bound service was found.
                    new Handler(Looper.getMainLooper()).postDelayed(new SettingsActionRunner(settingsActivity2, 0), 300L);
                    return;
                }
            case 1:
                Fragment fragment = this.fragment;
                // The stop action needs a SettingsActivity host; otherwise the click is ignored.
                if (fragment.getActivity() instanceof SettingsActivity) {
                    SettingsActivity activity = (SettingsActivity) fragment.getActivity();
                    UpdateViewModel updateViewModel3 = activity.updateViewModel;
                    if (updateViewModel3 != null) {
                        updateViewModel3.refresh();
                        // The visible content fragment is brought in line: a general fragment
                        // records progress 0 with a stopped message, and a settings fragment
                        // re-reads the view model.
                        Fragment currentContentFragment = activity.getCurrentContentFragment();
                        if (currentContentFragment instanceof PlaylistGeneralFragment) {
                            ((PlaylistGeneralFragment) currentContentFragment).saveUpdateProgress(0, activity.getString(R.string.toast_mise_a_jour_arretee));
                        } else if (currentContentFragment instanceof PlaylistSettingsFragment) {
                            ((PlaylistSettingsFragment) currentContentFragment).refreshFromViewModel();
                        }
                        PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_mise_jour_arrte), 0).show();
                        return;
                    } else if (activity.serviceBound) {
                        UpdateService updateService2 = activity.updateService;
                        if (updateService2 != null) {
                            updateService2.cancelUpdateByUser();
                            // On the service path the toast appears only when the service object
                            // exists; a bound flag with a null service does nothing.
                            PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_mise_jour_arrte), 0).show();
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 2:
                Fragment fragment2 = this.fragment;
                // getContext returns null once the fragment is detached, and then the report is
                // not opened.
                if (fragment2.getContext() != null) {
                    fragment2.startActivity(new Intent(fragment2.requireContext(), UpdateReportActivity.class));
                    return;
                }
                return;
            case 3:
                PlaylistGeneralFragment playlistGeneralFragment2 = this.fragment;
                ArrayList arrayList = playlistGeneralFragment2.availablePlaylists;
                // Requires the fragment to be attached and its switcher view model to be set;
                // otherwise nothing happens.
                if (playlistGeneralFragment2.isAdded() && playlistGeneralFragment2.switcherViewModel != null) {
                    if (playlistGeneralFragment2.isUpdating || playlistGeneralFragment2.isSwitching) {
                        // While an update or a switch is in progress, no dialog is shown and only
                        // the update button state is refreshed.
                        playlistGeneralFragment2.refreshUpdateEnabled();
                        return;
                    } else if (arrayList.isEmpty()) {
                        PlaylistUtils.makeWaveToast(playlistGeneralFragment2.requireContext(), playlistGeneralFragment2.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur), 0).show();
                        return;
                    } else if (arrayList.size() <= 1) {
                        // A single playlist leaves nothing to switch to, so neither a dialog nor a
                        // toast appears.
                        return;
                    } else {
                        // The listener indexes into this copy, so later changes to
                        // availablePlaylists do not shift the rows it resolves.
                        ArrayList arrayList2 = new ArrayList(arrayList);
                        long activePlaylistId = SessionManager.getInstance(playlistGeneralFragment2.requireContext()).getActivePlaylistId();
                        CharSequence[] strArr = new CharSequence[arrayList2.size()];
                        // Stays -1, leaving no row checked, when no entry has the active id.
                        int checkedIndex = -1;
                        for (int i2 = 0; i2 < arrayList2.size(); i2++) {
                            PlaylistEntity playlistEntity = (PlaylistEntity) arrayList2.get(i2);
                            String string;
                            // A null entry still takes a row, labelled as invalid, so row indices
                            // stay aligned with the list.
                            if (playlistEntity == null) {
                                string = playlistGeneralFragment2.getString(R.string.profile_selection_error_invalid_playlist);
                            } else {
                                String name = playlistEntity.getName();
                                // Names are trimmed, e.g. '  Home  ' shows as 'Home'; a null or
                                // blank name falls back to a default label built from the playlist
                                // id.
                                string = name != null && !name.trim().isEmpty() ? name.trim() : playlistGeneralFragment2.getString(R.string.text_playlist_default, Long.valueOf(playlistEntity.getPlaylistId()));
                            }
                            strArr[i2] = string;
                            if (playlistEntity != null && playlistEntity.getPlaylistId() == activePlaylistId) {
                                // If several entries share the active id, the last of them ends up
                                // checked.
                                checkedIndex = i2;
                            }
                        }
                        AlertDialog.Builder builder = DialogUtils.createBuilder(playlistGeneralFragment2.requireContext());
                        builder.setTitle(R.string.dialog_choisir_playlist_active);
                        builder.setSingleChoiceItems(strArr, checkedIndex, new PlaylistSelectListener(playlistGeneralFragment2, arrayList2, activePlaylistId, 4));
                        // Cancel has no listener of its own and just closes the dialog; the
                        // dismiss callback below runs however the dialog closes.
                        Dialog buildDialog = DialogUtils.buildDialog(builder.setNegativeButton(R.string.btn_annuler, null), null);
                        DialogUtils.setDismissCallback(buildDialog, new DismissListener(playlistGeneralFragment2, 10));
                        buildDialog.show();
                        return;
                    }
                }
                return;
            case 4:
                this.fragment.pickAutoUpdateTime();
                return;
            default:
                this.fragment.pickAutoUpdateTime();
                return;
        }
    }
}
