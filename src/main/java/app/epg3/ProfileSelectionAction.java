/*
 * One Runnable carries five actions of the profile selection screen, chosen by the action code.
 * Code 0 goes back, 1 opens a playlist picker, 2 opens playlist management, 3 exits the app, and
 * any other code resumes playback or opens the main screen on the guide. The picker reads the
 * activity's playlists and the profile manager's active playlist id, and starts with that playlist
 * selected. Choices go to ProfileSelectionClickListener or ProfileSelectionHolder, depending on
 * which dialog is built. The resume path hands its result to DeferredTask on the UI thread.
 */
package app.epg3;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.media3.common.video.TaskRunnable;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.LocalBindingManager;
import app.callbacks2.DialogDismissListener;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;
import app.core.AppUtils;
import app.core.PlaylistUtils;

import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.List;

public final class ProfileSelectionAction implements Runnable {
    public final int action;
    public final ProfileSelectionActivity activity;

    public ProfileSelectionAction(ProfileSelectionActivity profileSelectionActivity, int action) {
        this.action = action;
        activity = profileSelectionActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        ProfileSelectionActivity profileSelectionActivity = this.activity;
        switch (i) {
            case 0:
                profileSelectionActivity.onBackPressed();
                return;
            case 1:
                ProfileSelectionActivity profileSelectionActivity2 = profileSelectionActivity;
                // When the view model forbids selection nothing is shown; when it allows it but
                // the list is null or empty, a toast replaces the dialog.
                if (profileSelectionActivity2.viewModel.canSelectPlaylist()) {
                    List<PlaylistEntity> playlists = profileSelectionActivity2.playlists;
                    if (playlists == null || playlists.isEmpty()) {
                        PlaylistUtils.makeWaveToast(profileSelectionActivity2, profileSelectionActivity2.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur), 0).show();
                        return;
                    }
                    View inflate = LayoutInflater.from(profileSelectionActivity2).inflate(R.layout.dialog_playlist_selection, null);
                    RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.rvDialogPlaylists);
                    Button button = (Button) inflate.findViewById(R.id.btnDialogCancel);
                    // Decides which row starts selected; if no playlist matches this id, row 0
                    // stays selected.
                    long currentPlaylistId = profileSelectionActivity2.profileManager.getActivePlaylistId();
                    // With a window present, a single-choice AlertDialog is shown and the method
                    // returns; the RecyclerView dialog further down is built only when getWindow()
                    // returns null.
                    if (profileSelectionActivity2.getWindow() != null) {
                        int i2 = 0;
                        int selectedIndex = 0;
                        CharSequence[] charSequenceArr = new CharSequence[profileSelectionActivity2.playlists.size()];
                        while (i2 < profileSelectionActivity2.playlists.size()) {
                            PlaylistEntity playlistEntity = profileSelectionActivity2.playlists.get(i2);
                            String name = playlistEntity.getName();
                            // Null or blank names fall back to a default label formatted with the
                            // playlist id; other names are trimmed, e.g. "  Sports " is shown as
                            // "Sports".
                            charSequenceArr[i2] = (name == null || name.trim().isEmpty()) ? profileSelectionActivity2.getString(R.string.text_playlist_default, new Object[]{Long.valueOf(playlistEntity.getPlaylistId())}) : name.trim();
                            // The loop does not break on a match, so if two entries share the
                            // active id, the later index is preselected.
                            if (playlistEntity.getPlaylistId() == currentPlaylistId) {
                                selectedIndex = i2;
                            }
                            i2++;
                        }
                        AlertDialog.Builder createBuilder = DialogUtils.createBuilder(profileSelectionActivity2);
                        createBuilder.setTitle(R.string.dialog_choisir_playlist_title);
                        createBuilder.setSingleChoiceItems(charSequenceArr, selectedIndex, new ProfileSelectionClickListener(profileSelectionActivity2, 1));
                        DialogUtils.buildDialog(createBuilder.setNegativeButton(android.R.string.cancel, null), null).show();
                        return;
                    }
                    // Holder lets the selection callback dismiss the dialog created below
                    AlertDialog[] dialogHolder = new AlertDialog[1];
                    ChoiceListAdapter adapter = new ChoiceListAdapter(profileSelectionActivity2.playlists, currentPlaylistId, new ProfileSelectionHolder(profileSelectionActivity2, dialogHolder), 1);
                    StickyFocusLinearLayoutManager stickyFocusLinearLayoutManager = new StickyFocusLinearLayoutManager();
                    // Focus handling for the list: the focused row is anchored at about a third of
                    // the list height (0.33), with one edge item and smooth scrolling.
                    stickyFocusLinearLayoutManager.stickyEnabled = true;
                    stickyFocusLinearLayoutManager.setEdgeItemCount(1);
                    stickyFocusLinearLayoutManager.setAnchorRatio(0.33f);
                    stickyFocusLinearLayoutManager.smoothScrollEnabled = true;
                    recyclerView.setLayoutManager(stickyFocusLinearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(profileSelectionActivity2, R.style.PlaylistSelectionDialogTheme);
                    builder.setView(inflate);
                    AlertDialog dialog = builder.create();
                    DialogUtils.setupDialog(dialog, null);
                    // The slot must be filled before show() so that a row picked in the visible
                    // dialog finds the dialog to dismiss.
                    dialogHolder[0] = dialog;
                    button.setOnClickListener(new DialogDismissListener(dialog, 9));
                    // Posted to the list's queue so the task, given the active playlist id, runs
                    // after the RecyclerView has been attached and laid out.
                    recyclerView.post(new TaskRunnable(profileSelectionActivity2, currentPlaylistId, recyclerView, 22));
                    dialog.show();
                    return;
                }
                return;
            case 2:
                profileSelectionActivity.startActivity(new Intent(profileSelectionActivity, PlaylistManagementActivity.class));
                return;
            case 3:
                profileSelectionActivity.exitApp();
                return;
            default:
                LocalBindingManager localBindingManager = null;
                // Any exception while building the resume binding is swallowed and treated the
                // same as a null result.
                try {
                    localBindingManager = AppUtils.buildResumeIntent(profileSelectionActivity.getApplicationContext());
                } catch (Exception ignored) {
                }
                Intent intent = null;
                // The fallback intent, to MainActivity2 with navigateTo=epg, is created only when
                // there is no binding; otherwise the intent stays null and DeferredTask receives
                // the binding.
                if (localBindingManager == null) {
                    intent = new Intent(profileSelectionActivity, MainActivity2.class);
                    intent.putExtra("navigateTo", "epg");
                }
                // runOnUiThread runs the task at once when already on the UI thread, otherwise it
                // queues it there.
                profileSelectionActivity.runOnUiThread(new DeferredTask(profileSelectionActivity, localBindingManager, intent, 26));
                return;
        }
    }
}
