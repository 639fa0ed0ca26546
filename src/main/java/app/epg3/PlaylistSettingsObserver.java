/*
 * Observes LiveData for the playlist settings screen, with action choosing which stream it serves.
 * Action 0 receives one-off UiEvents. An error closes any progress dialog and shows an error
 * dialog, with a retry button if the error allows it. Success shows the update result, an
 * authentication request shows a sign-in prompt, and DefaultOptions asks the general playlist
 * fragment to reload its playlists. Any other action receives UpdateState values and hands each to
 * renderUpdateState. The fragment's progressDialog and lastStatusText fields are rewritten here.
 */
package app.epg3;

import android.os.SystemClock;

import androidx.lifecycle.Observer;

import androidx.appcompat.app.AlertDialog;
import app.ui.state.Candidate;
import app.ui.state.DefaultOptions;
import app.ui.state.RequestAuthentication;
import app.ui.state.ShowError;
import app.ui.state.ShowSuccess;
import app.ui.state.UiEvent;
import app.ui.state.UpdateState;
import ui.DialogUtils;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wavetvplayer.R;

public final class PlaylistSettingsObserver implements Observer {
    public final PlaylistSettingsFragment fragment;
    public final int action;

    public PlaylistSettingsObserver(PlaylistSettingsFragment playlistSettingsFragment, int action) {
        this.action = action;
        this.fragment = playlistSettingsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.action;
        PlaylistSettingsFragment playlistSettingsFragment = this.fragment;
        switch (i) {
            case 0:
                UiEvent uiEvent = (UiEvent) obj;
                // A null event, or one of a type not handled below, is ignored.
                if (uiEvent != null) {
                    if (uiEvent instanceof ShowError) {
                        playlistSettingsFragment.dismissProgressDialog();
                        Candidate candidate = ((ShowError) uiEvent).getError();
                        String name = candidate.getName();
                        // Decides whether the error dialog offers a retry button or only OK.
                        boolean isEnabled = candidate.isEnabled();
                        // dismissProgressDialog has already run, but the dialog is built only while the
                        // fragment is attached, since requireContext() throws otherwise.
                        if (playlistSettingsFragment.isAdded()) {
                            if (name == null) {
                                name = playlistSettingsFragment.getString(R.string.dialog_erreur);
                            }
                            SystemClock.elapsedRealtime();
                            StringBuilder sb = new StringBuilder();
                            sb.append(isEnabled ? "R" : "N");
                            sb.append("|");
                            sb.append(name != null ? name : "");
                            // The key joins the retry flag and the message, e.g. a retryable
                            // 'Timeout' gives 'R|Timeout' and a non-retryable one 'N|Timeout', so
                            // the same text with a different flag counts as new.
                            String sb2 = sb.toString();
                            // Skip showing the same error twice in a row
                            if (!sb2.equals(playlistSettingsFragment.lastStatusText)) {
                                // This method never clears the field, so a repeat of the same key
                                // is skipped for as long as the field keeps that value.
                                playlistSettingsFragment.lastStatusText = sb2;
                                playlistSettingsFragment.dismissProgressDialog();
                                AlertDialog.Builder newAlertDialogBuilder = new AlertDialog.Builder(playlistSettingsFragment.requireContext(), R.style.AlertDialogTheme)
                                        .setTitle(playlistSettingsFragment.getString(R.string.dialog_erreur)).setMessage(name);
                                if (isEnabled) {
                                    // Retry goes to an UpdateConfirmListener on the fragment;
                                    // Cancel has no listener and just closes the dialog.
                                    newAlertDialogBuilder.setPositiveButton(playlistSettingsFragment.getString(R.string.btn_reessayer), new UpdateConfirmListener(playlistSettingsFragment, 0));
                                    newAlertDialogBuilder.setNegativeButton(playlistSettingsFragment.getString(R.string.btn_annuler), null);
                                } else {
                                    newAlertDialogBuilder.setPositiveButton(playlistSettingsFragment.getString(R.string.btn_ok), null);
                                }
                                AlertDialog create = newAlertDialogBuilder.create();
                                DialogUtils.setupDialog(create, null);
                                DialogUtils.setDismissCallback(create, new ErrorDialogDismissListener(playlistSettingsFragment, create, 1));
                                // The error dialog replaces whatever progressDialog held; the
                                // earlier dismissProgressDialog calls ran before this assignment.
                                playlistSettingsFragment.progressDialog = create;
                                create.show();
                            }
                        }
                        return;
                    } else if (uiEvent instanceof ShowSuccess) {
                        playlistSettingsFragment.dismissProgressDialog();
                        // The progress dialog is closed before the result is shown, with both
                        // flags set to true.
                        playlistSettingsFragment.showUpdateResult(((ShowSuccess) uiEvent).getMessage(), true, true);
                        return;
                    } else if (uiEvent instanceof RequestAuthentication) {
                        String reason = ((RequestAuthentication) uiEvent).getReason();
                        // Shown only while the fragment is attached. This prompt is neither stored
                        // in progressDialog nor deduplicated, so each event shows a new one.
                        if (playlistSettingsFragment.isAdded()) {
                            if (reason == null) {
                                // A null reason falls back to the title text as the message.
                                reason = playlistSettingsFragment.getString(R.string.dialog_authentification_requise);
                            }
                            AlertDialog.Builder newAlertDialogBuilder2 = new AlertDialog.Builder(playlistSettingsFragment.requireContext(), R.style.AlertDialogTheme)
                                    .setTitle(playlistSettingsFragment.getString(R.string.dialog_authentification_requise)).setMessage(reason)
                                    .setPositiveButton(playlistSettingsFragment.getString(R.string.btn_se_connecter), new UpdateConfirmListener(playlistSettingsFragment, 1))
                                    .setNegativeButton(playlistSettingsFragment.getString(R.string.btn_annuler), null);
                            AlertDialog create2 = newAlertDialogBuilder2.create();
                            DialogUtils.setupDialog(create2, null);
                            create2.show();
                            return;
                        }
                        return;
                    } else if (uiEvent instanceof DefaultOptions) {
                        // The progress dialog is closed before the reload is requested.
                        playlistSettingsFragment.dismissProgressDialog();
                        try {
                            if (playlistSettingsFragment.getActivity() instanceof SettingsActivity) {
                                PlaylistGeneralFragment generalFragment = ((SettingsActivity) playlistSettingsFragment.getActivity()).getPlaylistGeneralFragment();
                                if (generalFragment != null) {
                                    generalFragment.refreshPlaylists();
                                    return;
                                }
                                return;
                            }
                            return;
                        } catch (Exception unused) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                return;
            default:
                UpdateState updateState = (UpdateState) obj;
                updateState.toString();
                // The cast throws ClassCastException if this stream delivers anything other than
                // an UpdateState.
                playlistSettingsFragment.renderUpdateState(updateState);
                return;
        }
    }
}
