package app.epg3;

import android.content.Intent;

import com.albevo.wave_iptv.PreferencesFragment;

import java.util.List;

/**
 * Deferred work with three values, chosen by kind. Kind 19 hands the loaded playlists to the
 * playlist settings load callback on the main thread. Kind 21 applies the chosen backup
 * destination once the storage permission allows writing there. Other kinds do nothing.
 */
public final class FilmsUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public FilmsUpdateTask(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 19:
                ((PlaylistSettingsLoadCallback) this.first).onItemsLoaded((List) this.second);
                return;
            case 21:
                ((PreferencesFragment) this.target).applyBackupDestination((Intent) this.second, (String) this.first);
                return;
            default:
                // Kinds 1, 9 and 27: their work can't be told from their callers.
                return;
        }
    }
}
