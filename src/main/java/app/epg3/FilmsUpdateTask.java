package app.epg3;

import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.ProgramGuideFragment;

import java.util.List;

/**
 * Deferred work with three values, chosen by kind. Kind 19 hands the loaded playlists to the
 * playlist settings load callback on the main thread. Kind 21 applies the chosen backup
 * destination once the storage permission allows writing there. Kind 27 focuses the guide's
 * selected channel after a jump to live. Other kinds do nothing.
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
            case 27: {
                // The guide's jump to live, 300 ms after its scroll to the selected channel: while
                // the guide's view is still attached, that channel's row takes focus, as the
                // click's other branches focus the grid.
                ProgramGuideFragment<?> fragment = (ProgramGuideFragment<?>) this.target;
                if (((View) this.first).isAttachedToWindow()) {
                    if (fragment instanceof EpgFragment) {
                        ((EpgFragment) fragment).focusChannelRow(fragment.getGridView(), (Integer) this.second, 0);
                    } else if (fragment.getGridView() != null) {
                        fragment.getGridView().requestFocus();
                    }
                }
                return;
            }
            default:
                // Kinds 1 and 9: their work can't be told from their callers.
                return;
        }
    }
}
