/*
 * Feeds LiveData values into a PlaylistSettingsPresenter, with mode choosing how each value is
 * read. Mode 0 stores the playlist list, mode 1 stores the loading flag, mode 2 shows a non-blank
 * message as a toast, and any other mode reacts to an active playlist change. Modes 0, 1 and the
 * default redraw the view, and mode 1 and the default also run the refresh action.
 */
package playlistui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.core.PlaylistUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LiveDataObserver implements Observer {
    public final PlaylistSettingsPresenter owner;
    public final int mode;

    public LiveDataObserver(PlaylistSettingsPresenter presenter, int mode) {
        this.mode = mode;
        this.owner = presenter;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0:
                List playlists = (List) value;
                PlaylistSettingsPresenter presenter = this.owner;
                // Null becomes an empty list and anything else becomes a copy, so later changes to
                // the emitted list do not reach the presenter.
                presenter.playlists = (playlists == null) ? Collections.emptyList() : new ArrayList<>(playlists);
                presenter.refreshView();
                break;
            case 1:
                Boolean isLoading = (Boolean) value;
                PlaylistSettingsPresenter loadingPresenter = this.owner;
                // A null value counts as not loading.
                loadingPresenter.loading = Boolean.TRUE.equals(isLoading);
                loadingPresenter.refreshView();
                loadingPresenter.refreshAction.run();
                break;
            case 2:
                String message = (String) value;
                PlaylistSettingsPresenter toastPresenter = this.owner;
                Fragment fragment = toastPresenter.fragment;
                if (!toastPresenter.detached && fragment.isAdded()) {
                    if (message != null && !message.trim().isEmpty()) {
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), message, 0).show();
                    }
                }
                break;
            default:
                // The value itself is not used, because refreshView reads the active playlist
                // again from the store.
                PlaylistEntity playlist = (PlaylistEntity) value;
                PlaylistSettingsPresenter activePresenter = this.owner;
                activePresenter.refreshView();
                activePresenter.refreshAction.run();
                break;
        }
    }
}
