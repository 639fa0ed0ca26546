/*
 * Holds the clone wizard's answers in a SavedStateHandle under the keys step, name, playlists, epg
 * and one key per data toggle, so they survive process death. The getters supply defaults for
 * missing keys. sourceUserId, sourceUser and started are plain fields and are not saved. A
 * single-thread worker runs background work and is shut down in onCleared. errorEvents and
 * statusMessage carry messages to the observing activity.
 */
package com.albevo.wave_iptv.jalmevan;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JalmeVanViewModel extends AndroidViewModel {

    public final SavedStateHandle savedState;
    /**
     * One thread, so submitted tasks run one at a time in submission order.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public long sourceUserId;
    /**
     * Volatile so a value written on the worker thread is visible to readers on other threads.
     */
    public volatile UserEntity sourceUser;
    public final MutableLiveData errorEvents = new MutableLiveData();
    /**
     * Holds a string resource id; 0 until a message is posted.
     */
    public final MutableLiveData statusMessage = new MutableLiveData(Integer.valueOf(0));

    public boolean started;

    public JalmeVanViewModel(final Application application, final SavedStateHandle savedState) {
        super(application);
        this.savedState = savedState;
    }

    @Override
    public final void onCleared() {
        worker.shutdown();
    }

    /**
     * Returns the resource id of the first failing check, or 0 when the page is valid. The
     * playlist and EPG checks are cumulative for later pages; for example, on step 4 with
     * playlists chosen but no EPG choice, the result is clone_epg_required. The trimmed name must
     * have 1 to 80 characters, and that check runs only on step 0.
     */
    public final int validateStep() {
        final int step = getStep();
        if (step == 0 && (getName().trim().isEmpty() || getName().trim().length() > 80)) {
            return R.string.clone_name_required;
        }
        if (step >= 1 && getSelectedPlaylists().isEmpty()) {
            return R.string.clone_playlist_required;
        }
        if (step >= 3 && getEpgChoice() < 0) {
            return R.string.clone_epg_required;
        }
        return 0;
    }

    /**
     * getSelectedPlaylists returns a fresh copy, so the changed set must be written back. It is
     * stored as a long[] in insertion order, and adding an id that is already present changes
     * nothing.
     */
    public final void setPlaylistSelected(final long playlistId, final boolean selected) {
        final Set selection = getSelectedPlaylists();
        if (selected) {
            selection.add(playlistId);
        } else {
            selection.remove(playlistId);
        }
        final long[] values = new long[selection.size()];
        int index = 0;
        final Iterator iterator = selection.iterator();
        while (iterator.hasNext()) {
            values[index++] = (Long) iterator.next();
        }
        savedState.set("playlists", values);
    }

    /** Returns the chosen EPG mode, or -1 when none has been picked yet. */
    public final int getEpgChoice() {
        final Integer choice = (Integer) savedState.get("epg");
        if (choice == null) {
            return -1;
        }
        return choice;
    }

    public final boolean getFlag(final String key, final boolean fallback) {
        final Boolean value = (Boolean) savedState.get(key);
        if (value == null) {
            return fallback;
        }
        return value;
    }

    public final String getName() {
        final String name = (String) savedState.get("name");
        return name == null ? "" : name;
    }

    /**
     * Each call builds a new LinkedHashSet from the saved array, so changing the returned set does
     * not touch the saved state.
     */
    public final LinkedHashSet getSelectedPlaylists() {
        final long[] values = (long[]) savedState.get("playlists");
        final LinkedHashSet selection = new LinkedHashSet<>();
        if (values != null) {
            for (long value : values) {
                selection.add(value);
            }
        }
        return selection;
    }

    /**
     * Step 0 is the default when nothing has been saved yet.
     */
    public final int getStep() {
        final Integer step = (Integer) savedState.get("step");
        if (step == null) {
            return 0;
        }
        return step;
    }
}
