/*
 * Handles clicks on the playlist settings screen, in one of two roles chosen by mode. Role 0 opens
 * a single-choice dialog that lists the presenter's playlists with the active one checked, stores
 * the dialog on the presenter and posts a follow-up task once it is shown. Any other role opens
 * the update report screen.
 */
package playlistui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.epg3.DialogClickListener3;
import app.epg3.IntArgUiActionTask;
import app.sports.DismissListener;
import ui.DialogUtils;
import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.activities.UpdateReportActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class ClickHandler implements View.OnClickListener {
    public final PlaylistSettingsPresenter owner;
    public final int mode;

    public ClickHandler(PlaylistSettingsPresenter presenter, int mode) {
        this.mode = mode;
        this.owner = presenter;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PlaylistSettingsPresenter presenter = this.owner;
                // The picker opens only when the presenter is ready and not blocked, no update is
                // running, there are at least two playlists and no dialog is already stored.
                if (!presenter.canOpenPicker()) return;
                if (presenter.playlists.size() <= 1 || presenter.dialog != null) return;

                // The dialog lists a copy, so labels and listener keep the same order even if
                // presenter.playlists is replaced while the dialog is open.
                ArrayList playlists = new ArrayList(presenter.playlists);
                CharSequence[] labels = new CharSequence[playlists.size()];
                // Stays -1 when no playlist matches the active id, and the dialog then opens with
                // nothing checked.
                int activeIndex = -1;

                for (int index = 0; index < playlists.size(); index++) {
                    labels[index] = presenter.displayName((PlaylistEntity) playlists.get(index));
                    if (((PlaylistEntity) playlists.get(index)).getPlaylistId() == presenter.playlistStore.getActivePlaylistId()) {
                        activeIndex = index;
                    }
                }

                AlertDialog.Builder builder = DialogUtils.createBuilder(presenter.fragment.requireContext());
                builder.setTitle(R.string.dialog_choisir_playlist_active);

                DialogClickListener3 listener = new DialogClickListener3(presenter, playlists, 3);
                builder.setSingleChoiceItems(labels, activeIndex, listener);

                AlertDialog dialog = DialogUtils.createDialog(builder.setNegativeButton(R.string.btn_annuler, null), null);
                presenter.dialog = dialog;
                DismissListener dismissListener = new DismissListener(presenter, 11);
                DialogUtils.setDismissCallback(dialog, dismissListener);

                presenter.dialog.show();
                AlertDialog shownDialog = presenter.dialog;

                // The posted task gets 0 instead of -1, so with no active match it still receives
                // the first row.
                int checked = Math.max(0, activeIndex);
                IntArgUiActionTask checkedItemTask = new IntArgUiActionTask(presenter, shownDialog, checked, 19);
                shownDialog.getListView().post(checkedItemTask);
                break;
            default:
                PlaylistSettingsPresenter reportPresenter = this.owner;
                Fragment fragment = reportPresenter.fragment;
                // The report opens only for a matching active playlist, while nothing is loading
                // and the presenter is attached.
                if (reportPresenter.findActivePlaylist() != null && !reportPresenter.loading && !reportPresenter.detached) {
                    fragment.startActivity(new Intent(fragment.requireContext(), UpdateReportActivity.class));
                }
                break;
        }
    }
}
