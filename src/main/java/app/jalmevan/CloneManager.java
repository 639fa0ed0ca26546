/*
 * Holds process-wide state for one clone run, shared by CloneButtonListener, CloneObserver and the
 * clone task. This state is the running flag, a single-thread executor that runs queued work one
 * item at a time, a main-thread Handler and the state LiveData the screen observes. The worker
 * reports progress through postProgress, finish ends a run, and validate checks CloneSettings
 * against the database.
 */
package app.jalmevan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.e_2;

import androidx.lifecycle.MutableLiveData;
import androidx.media3.effect.ViewActionTask;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import account.EpisodeActionDaoImpl;

public abstract class CloneManager {
    public static final AtomicBoolean running = new AtomicBoolean();
    public static final ExecutorService worker = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as kind 1 with no message; CloneObserver reports a started clone as interrupted when
     * it finds this value while nothing is running.
     */
    public static final MutableLiveData state = new MutableLiveData(new CloneEvent(1, 0));
    public static volatile e_2 tracker = new e_2(12);
    public static volatile long lastStarted;

    public static volatile long cloneSourceId;

    /**
     * throwIfCancelled is called on the given tracker before anything is posted; the progress
     * update then reaches the main thread through mainHandler.
     */
    public static void postProgress(e_2 expected, int messageRes) {
        expected.throwIfCancelled();
        mainHandler.post(new ViewActionTask(expected, messageRes, 7));
    }

    /**
     * Uses setValue, so it must be called on the main thread; running is cleared first, so
     * observers of the event already see no run in progress.
     */
    public static void finish(CloneEvent event) {
        running.set(false);
        state.setValue(event);
    }

    public static void validate(Context appContext, AppDatabase database, CloneSettings settings) {
        String safeName = settings.name;
        List<Long> selectedPlaylists = settings.playlistIds;
        long safeSource = settings.userId;
        // Needs a name of 1 to 80 characters, at least one playlist, a non-empty avatar and an
        // existing source user; for example, an 81-character name goes straight to the
        // invalid-source call at the end.
        if (!safeName.isEmpty() && safeName.length() <= 80 && !selectedPlaylists.isEmpty()) {
            String avatar = settings.avatar;
            if (avatar != null && !avatar.isEmpty() && database.userDao().findById(safeSource) != null) {
                EpisodeActionDaoImpl profilePins = EpisodeActionDaoImpl.getInstance(appContext);
                if (profilePins.isPinLocked(safeSource) && !profilePins.isUnlockedInSession(safeSource)) {
                    ThrowHelper.throwIllegalStateMessage("Profile is locked");
                    return;
                }
                for (Long playlistId : selectedPlaylists) {
                    PlaylistEntity playlist = playlistId == null ? null : database.playlistDao().findByKey(playlistId);
                    // A null id, a missing playlist or a playlist owned by another user stops the
                    // loop at that playlist.
                    if (playlist == null || playlist.userOwnerId != safeSource) {
                        ThrowHelper.throwIllegalArgument("Invalid clone playlist");
                        break;
                    }
                }
                return;
            }
        }
        ThrowHelper.throwIllegalArgument("Invalid clone source");
    }
}
