/*
 * Handles clicks on the global search screen by calling a method on the activity or by building
 * one of two dialogs. The playlist picker lists an all-playlists row with id -1, followed by each
 * playlist with a positive id. It preselects the current playlist unless the all-playlists scope
 * is on. The mode chooser offers three options through MultiTypeAdapter. Apart from the activity
 * and the code, the listener holds no state, and each click reads the activity's current fields.
 */
package app.epg3;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.callbacks2.DialogDismissListener;
import app.callbacks2.ShowHandler;
import app.core.PlaylistUtils;
import app.dispatch.MultiTypeAdapter;
import ui.DialogUtils;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * One listener class serves several buttons, and action picks the behaviour. 0 shows the search
 * input, 1 and 2 both focus the search field, 3 opens the playlist picker and 4 starts voice
 * search. Any other value opens the search-mode chooser.
 */
public final class GlobalSearchClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Target of every action; its playlists list, playlistNames map and selection fields feed the
     * picker.
     */
    public final GlobalSearchActivity activity;

    public GlobalSearchClickListener(GlobalSearchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        GlobalSearchActivity activity = this.activity;
        switch (action) {
            case 0: {
                int mode = GlobalSearchActivity.DEFAULT_FLAGS;
                activity.showSearchInput();
                return;
            }
            case 1: {
                int mode = GlobalSearchActivity.DEFAULT_FLAGS;
                activity.focusSearchField();
                return;
            }
            case 2: {
                int mode = GlobalSearchActivity.DEFAULT_FLAGS;
                activity.focusSearchField();
                return;
            }
            case 3: {
                ArrayList playlists = activity.playlists;
                // A finishing or destroyed activity cannot host a dialog, so the click is ignored.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // With no playlists, a toast explains why and no dialog opens.
                if (playlists.isEmpty()) {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur), 0).show();
                    return;
                }
                ArrayList list = new ArrayList<>();
                // The first row uses id -1 and is flagged as the all-playlists entry.
                list.add(new TaggedValue(-1L, true, activity.getString(R.string.ui_toutes_les_playlists)));
                Iterator iterator = playlists.iterator();
                while (iterator.hasNext()) {
                    PlaylistEntity playlistEntity = (PlaylistEntity) iterator.next();
                    if (playlistEntity != null) {
                        long playlistId = playlistEntity.getPlaylistId();
                        // Playlists without a positive id are left out, and a blank name becomes
                        // the default string formatted with the id, e.g. 5.
                        if (playlistId > 0) {
                            String name = activity.playlistNames.get(playlistId);
                            if (name == null || name.trim().isEmpty()) {
                                name = activity.getString(R.string.text_playlist_default, Long.valueOf(playlistId));
                            }
                            list.add(new TaggedValue(playlistId, false, name));
                        }
                    }
                }
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_multiple_playlist_selection, (ViewGroup) null);
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rvDialogPlaylists);
                View cancelButton = (Button) dialogView.findViewById(R.id.btnDialogCancel);
                TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogTitle);
                if (textView != null) {
                    textView.setText(activity.getString(R.string.dialog_choisir_playlist_title));
                }
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(activity).setView(dialogView);
                dialogBuilder.setCancelable(true);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
                DialogUtils.setupDialog(dialog, null);
                // The preselection is -1, the first row's id, when the all-playlists scope is on.
                // Picks go to CallbackDispatcher with code 3 and this dialog.
                ChoiceListAdapter choiceListAdapter = new ChoiceListAdapter(list, !activity.allPlaylistsScope ? activity.selectedPlaylistId : -1L, new CallbackDispatcher(activity, dialog, 3), 0);
                recyclerView.setLayoutManager(AppUtils.newFocusLayoutManager());
                recyclerView.setAdapter(choiceListAdapter);
                // Cancel only dismisses the dialog.
                cancelButton.setOnClickListener(new DialogDismissListener(dialog, 5));
                dialog.show();
                // Posted to the RecyclerView's queue, so it runs after show() returns.
                recyclerView.post(new DeferredTask(activity, list, recyclerView, 12));
                return;
            }
            case 4: {
                int mode = GlobalSearchActivity.DEFAULT_FLAGS;
                activity.startVoiceSearch();
                return;
            }
            default: {
                int mode = GlobalSearchActivity.DEFAULT_FLAGS;
                // This branch uses the platform AlertDialog with a themed context, unlike the
                // appcompat dialog of the picker.
                AlertDialog.Builder builder = new AlertDialog.Builder(DialogUtils.createThemedDialog(0, activity), R.style.AlertDialogTheme);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_quality_chooser, (ViewGroup) null);
                builder.setView(dialogView);
                TextView titleView = (TextView) dialogView.findViewById(R.id.tvQualityTitle);
                TextView subtitleView = (TextView) dialogView.findViewById(R.id.tvQualitySubtitle);
                if (titleView != null) {
                    titleView.setText(activity.getString(R.string.ui_mode_de_recherche));
                }
                if (subtitleView != null) {
                    subtitleView.setText(activity.getString(R.string.ui_choisir_le_mode_de_recherche));
                }
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rvQualityVariants);
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
                // Options are listed in order: title only, description only, then both; the
                // adapter receives the list and the dialog.
                List options = Arrays.asList(activity.getString(R.string.ui_titre_uniquement), activity.getString(R.string.ui_description_uniquement), activity.getString(R.string.ui_titre_et_description));
                // ShowHandler gets the list view along with the activity when the dialog is built.
                AlertDialog dialog = DialogUtils.buildAlertDialog(builder, new ShowHandler(activity, recyclerView, 8));
                recyclerView.setAdapter(new MultiTypeAdapter(activity, options, dialog));
                dialog.show();
                return;
            }
        }
    }
}
