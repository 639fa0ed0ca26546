/*
 * Drives the manual playlist update section of a settings fragment. It resolves the view model and
 * the views once. Observers and click handlers write its state: the playlist list, the loading and
 * detached flags and the open picker dialog. refreshView redraws the name, date, buttons and
 * chevron from that state. A playlist counts as active only while the store's mapped playlist
 * matches both the active playlist id and the active user id.
 */
package playlistui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;
import com.albevo.wavetvplayer.R;

import app.onboarding.callbacks.FlagSupplier;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import app.epg3.PlaylistSettingsTask;

import app.core.AppUtils;
import app.core.PlaylistUtils;

import account.SessionManager;
import androidx.lifecycle.ViewModelProvider;

public final class PlaylistSettingsPresenter {

    public final SessionManager playlistStore;
    public final JaldaVikViewModel viewModel;
    public final PlaylistSettingsFragment fragment;
    public final FlagSupplier blockCondition;
    public final PlaylistSettingsTask refreshAction;
    public final View manualUpdateLayout;
    public final View reportButton;
    public final TextView nameText;
    public final TextView labelText;
    public final TextView lastUpdateText;
    public final ImageView chevron;
    /**
     * Replaced whole by the list observer. It starts empty so that size checks work before the
     * first emission.
     */
    public List playlists;
    /**
     * Set by the picker click handler. refreshView dismisses the dialog once the picker is no
     * longer allowed.
     */
    public AlertDialog dialog;
    public boolean loading;
    /**
     * While true, refreshView does nothing and both the picker and the report stay closed.
     */
    public boolean detached;

    public PlaylistSettingsPresenter(PlaylistSettingsFragment fragment, View root, FlagSupplier blockCondition, PlaylistSettingsTask refreshCallback) {
        this.fragment = fragment;
        this.blockCondition = blockCondition;
        this.refreshAction = refreshCallback;
        this.playlists = Collections.emptyList();
        this.playlistStore = SessionManager.getInstance(fragment.requireContext());
        // view model resolved from the fragment's own store under the default key
        ViewModelProvider provider = new ViewModelProvider(fragment.getViewModelStore(), fragment.getDefaultViewModelProviderFactory(), fragment.getDefaultViewModelCreationExtras());
        KClass viewModelClass = JvmClassMappingKt.getKotlinClass(JaldaVikViewModel.class);
        String qualifiedName = viewModelClass.getQualifiedName();
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            throw null;
        }
        // The key has the same form ViewModelProvider uses for its default key, so this instance
        // is shared with code that asks for the class without a key.
        this.viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), JaldaVikViewModel.class);
        this.manualUpdateLayout = root.findViewById(R.id.layoutManualUpdatePlaylist);
        this.reportButton = root.findViewById(R.id.btnManualUpdateReport);
        this.nameText = root.findViewById(R.id.tvManualUpdatePlaylistName);
        this.labelText = root.findViewById(R.id.tvManualUpdatePlaylistLabel);
        this.lastUpdateText = root.findViewById(R.id.tvManualUpdateLastDate);
        this.chevron = root.findViewById(R.id.ivManualUpdatePlaylistChevron);
    }

    public final boolean canOpenPicker() {
        // Adds the block flag and a running-update check to isReady.
        return isReady() && !blockCondition.getAsBoolean() && !PlaylistUtils.isUpdateActive(fragment.getContext());
    }

    // active playlist only if it still matches the stored playlist and owner ids
    public final PlaylistEntity findActivePlaylist() {
        PlaylistEntity result = (PlaylistEntity) playlistStore.mappedPlaylistId.getValue();
        // A stale mapping, such as a playlist with the right id but another owner, yields null.
        return result != null && result.getPlaylistId() == playlistStore.getActivePlaylistId() && result.getUserOwnerId() == playlistStore.getActiveUserId() ? result : null;
    }

    public final boolean isReady() {
        return !detached && !loading && findActivePlaylist() != null;
    }

    public final String displayName(PlaylistEntity playlist) {
        String name = playlist.getName();
        // A null or blank name falls back to a default string formatted with the playlist id. Any
        // other name is trimmed.
        return name == null || name.trim().isEmpty() ? fragment.getString(R.string.text_playlist_default, Long.valueOf(playlist.getPlaylistId())) : name.trim();
    }

    public final void refreshView() {
        if (detached || !fragment.isAdded()) {
            return;
        }
        PlaylistEntity playlist = findActivePlaylist();
        boolean isStalker = AppUtils.isStalkerPlaylist(playlist);
        // The picker row is clickable and shows its chevron only with two or more playlists, since
        // a single playlist leaves nothing to switch to.
        boolean enabled = isReady() && !blockCondition.getAsBoolean() && playlists.size() > 1;
        String stateText = playlist == null ? fragment.getString(R.string.validation_aucune_playlist_active) : displayName(playlist);
        nameText.setText(stateText);
        labelText.setText(loading ? R.string.ui_chargement : R.string.ui_playlist_active);
        manualUpdateLayout.setClickable(enabled);
        chevron.setVisibility(enabled ? View.VISIBLE : View.GONE);
        reportButton.setVisibility(isStalker ? View.GONE : View.VISIBLE);
        // The report button stays visible for non-stalker playlists, but drops to 0.55 alpha while
        // loading or when there is no active playlist.
        reportButton.setEnabled(playlist != null && !loading);
        reportButton.setAlpha(reportButton.isEnabled() ? 1f : 0.55f);
        Date lastUpdate = playlist == null ? null : playlist.getLastUpdateDate();
        if (isStalker) {
            // stalker playlists keep their last successful refresh in shared preferences
            Context context = fragment.requireContext();
            Context applicationContext = context.getApplicationContext();
            // The application context is used when present. The preference key is built from
            // "last_success_" and the playlist id, and a stored 0 means no recorded refresh, which
            // shows as never.
            long lastRefresh = (applicationContext != null ? applicationContext : context)
                    .getSharedPreferences("stalker_refresh_state", Context.MODE_PRIVATE)
                    .getLong(androidx.media3.exoplayer.hls.InflateAndConcat.concat("last_success_", playlist.getPlaylistId()), 0L);
            lastUpdate = lastRefresh > 0L ? new Date(lastRefresh) : null;
        }

        lastUpdateText.setText(lastUpdate == null ? fragment.getString(R.string.playlist_update_never) : AppUtils.formatDateTime(fragment.requireContext(), lastUpdate, 2));
        // An open picker is dismissed as soon as it would no longer be allowed, so a dialog cannot
        // outlive the start of a load or a drop below two playlists.
        if (!enabled || loading) {
            AlertDialog currentDialog = dialog;
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        }
    }
}
