/*
 * Popup-menu actions for one film or series item, picked by kind: 0 loads the item's backdrop, 1
 * starts a background DispatchTask for it, and any other kind opens it. Each branch reaches the
 * host FilmsActivity through the adapter, skips the action when that activity is null, and
 * dismisses the popup last.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.onboarding.callbacks.DispatchTask;
import kotlin.collections.unsigned.CommonHelpers;

public final class FilmsDispatchRunnable implements Runnable {
    public final int kind;
    public final FilmAdapter holder;
    public final Object item;

    public FilmsDispatchRunnable(FilmAdapter holder, Object item, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                FilmAdapter holder = this.holder;
                FilmsActivity activity = holder.hostActivity;
                if (activity != null) {
                    activity.loadBackdropFor(item);
                }

                holder.dismissPopup();
                return;
            }
            case 1 -> {
                FilmAdapter holder = this.holder;
                FilmsActivity activity = holder.hostActivity;
                if (activity != null) {
                    long itemId = activity.getEntityId(item);
                    long playlistId = activity.getEntityPlaylistId(item);
                    // -1 marks an unknown id; if either id is missing the session error toast is
                    // shown instead of dispatching.
                    if (itemId == -1L || playlistId == -1L) {
                        CommonHelpers.toastString(activity, R.string.text_erreur_session_utilisateur, activity, 0);
                    } else if (item instanceof FilmEntity || item instanceof SerieEntity) {
                        // A new single-thread executor is made for each action and handed to the
                        // task along with the item and both ids.
                        Executor executor = Executors.newSingleThreadExecutor();
                        executor.execute(new DispatchTask(activity, item, itemId, playlistId, executor, 8));
                    }
                }

                holder.dismissPopup();
                return;
            }
            default -> {
                FilmAdapter holder = this.holder;
                FilmsActivity activity = holder.hostActivity;
                if (activity != null) {
                    // myWaveMode selects between openEntity and openItem for the same item.
                    if (activity.myWaveMode) {
                        activity.openEntity(item);
                    } else {
                        activity.openItem(item);
                    }
                }

                holder.dismissPopup();
                return;
            }
        }
    }
}
