package app.epg3;

import android.text.TextUtils;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.callbacks2.DialogClickListener;
import app.sports.DialogFocusListener;
import ui.DialogUtils;

import java.util.LinkedHashMap;
import java.util.List;
import androidx.appcompat.app.AlertDialog;

/**
 * Runnable with two modes. Mode 0 rebuilds the fragment's id-to-name map from a loaded playlist
 * list. Any other mode opens the single-choice playlist picker. Both do nothing if the fragment is
 * detached or if the active user is no longer the one the list was loaded for.
 */
public final class PlaylistUpdateTask implements Runnable {
    public final int mode;
    public final MyWaveFragment fragment;
    public final List playlists;
    public final long generation;

    public PlaylistUpdateTask(MyWaveFragment fragment, long generation, List playlists, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.generation = generation;
        this.playlists = playlists;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MyWaveFragment fragment = this.fragment;
                LinkedHashMap playlistNamesById = fragment.playlistNamesById;
                if (fragment.isAdded()) {
                    // Results of an outdated load are ignored
                    if (fragment.settings.getActiveUserId() != this.generation) {
                        return;
                    }
                    // The map is cleared only after the active-user check passes, so an outdated
                    // load leaves the previous names untouched. A null list leaves the map empty.
                    playlistNamesById.clear();
                    List<PlaylistEntity> list = this.playlists;
                    if (list != null) {
                        for (PlaylistEntity playlistEntity : list) {
                            // Null entries and ids of zero or below are skipped. A repeated id
                            // overwrites the earlier name but keeps its first position in the
                            // LinkedHashMap.
                            if (playlistEntity != null && playlistEntity.getPlaylistId() > 0) {
                                String name = playlistEntity.getName();
                                // Null or empty names get the default label built from the id. A
                                // whitespace-only name is stored as is, untrimmed.
                                if (TextUtils.isEmpty(name)) {
                                    name = fragment.getString(R.string.text_playlist_default, Long.valueOf(playlistEntity.getPlaylistId()));
                                }
                                playlistNamesById.put(playlistEntity.getPlaylistId(), name);
                            }
                        }
                    }
                    return;
                }
                return;
            default:
                MyWaveFragment fragment2 = this.fragment;
                if (fragment2.isAdded()) {
                    if (fragment2.settings.getActiveUserId() != this.generation || !fragment2.isAdded()) {
                        return;
                    }
                    // Unlike mode 0, this path expects a non-null list with non-null entries.
                    List<PlaylistEntity> list2 = this.playlists;
                    // First entry stands for all playlists
                    CharSequence[] charSequenceArr = new CharSequence[list2.size() + 1];
                    charSequenceArr[0] = fragment2.getString(R.string.ui_toutes_les_playlists);
                    // Row k+1 shows list entry k; row 0 is "all playlists". With playlistId at
                    // list index 2, row 3 becomes checked.
                    int matchedRow = fragment2.allPlaylists ? 0 : -1;
                    for (int i2 = 0; i2 < list2.size(); i2++) {
                        PlaylistEntity playlistEntity2 = list2.get(i2);
                        String name2 = playlistEntity2.getName();
                        charSequenceArr[i2 + 1] = (name2 == null || name2.trim().isEmpty()) ? fragment2.getString(R.string.text_playlist_default, Long.valueOf(playlistEntity2.getPlaylistId())) : name2.trim();
                        if (!fragment2.allPlaylists && playlistEntity2.getPlaylistId() == fragment2.playlistId) {
                            matchedRow = i2 + 1;
                        }
                    }
                    // If nothing matched, the picker opens with row 0 checked.
                    int checkedRow = matchedRow >= 0 ? matchedRow : 0;
                    AlertDialog.Builder createBuilder = DialogUtils.createBuilder(fragment2.requireContext());
                    createBuilder.setTitle(R.string.dialog_choisir_playlist_title);
                    // The listener receives the labels and the list in the same order as the rows.
                    createBuilder.setSingleChoiceItems(charSequenceArr, checkedRow, new DialogClickListener(fragment2, charSequenceArr, list2, 6));
                    DialogUtils.buildDialog(createBuilder.setNegativeButton(android.R.string.cancel, null), new DialogFocusListener(2)).show();
                    return;
                }
                return;
        }
    }
}
