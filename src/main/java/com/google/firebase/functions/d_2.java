package com.google.firebase.functions;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.media3.exoplayer.audio.AudioCapabilities;

import java.util.ArrayList;

import app.core.AutoWakeManager;
import app.epg3.SerieUpdateTask;
import app.player.AudioCapabilitiesCache;
import app.player.CapabilitiesRequest;
import app.sync3.PlaylistSyncHelper;
import app.timeshift.TimeshiftPrefs;
import app.watchnext.TvHomeSync;

/**
 * App task on a context, chosen by kind: 7 fetches the audio capabilities for
 * AudioCapabilitiesCache, 8 starts the app after a device wake, 9 and 10 turn off the premium
 * auto start and timeshift options for a user without premium (AppUtils), 18 syncs the managed
 * playlists once per process (StartupTask), 20 and 21 schedule the
 * TV home expiry sync again, 22 enqueues the pending TV home content sync again. Other kinds are
 * not written yet.
 */
public final class d_2 implements Runnable {
    public final Context context;
    public final int kind;

    public d_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                fetchAudioCapabilities();
                return;
            case 8:
                startAfterWake();
                return;
            case 9:
                AutoWakeManager.setAutoStart(context, false);
                return;
            case 10:
                TimeshiftPrefs.setEnabled(context, false);
                return;
            case 18:
                PlaylistSyncHelper.syncManagedPlaylists(context);
                return;
            case 20:
            case 21:
                TvHomeSync.scheduleExpiryCheck(context, true);
                return;
            case 22:
                TvHomeSync.enqueueSync(context,
                        TvHomeSync.readPendingContent(TvHomeSync.getSyncPreferences(context)));
                return;
            default:
                // Other kinds: no caller shows their work, so they do nothing.
                return;
        }
    }

    /**
     * A failure keeps the cached value and records the time for the cooldown; every pending request
     * is answered on the main thread either way.
     */
    private void fetchAudioCapabilities() {
        AudioCapabilities fetched = null;
        try {
            fetched = AudioCapabilities.getCapabilities(context);
        } catch (RuntimeException e) {
            fetched = null;
        }
        ArrayList<CapabilitiesRequest> snapshot;
        synchronized (AudioCapabilitiesCache.lock) {
            AudioCapabilitiesCache.fetching = false;
            if (fetched != null) {
                AudioCapabilitiesCache.capabilities = fetched;
                AudioCapabilitiesCache.lastFailureMs = 0L;
            } else {
                AudioCapabilitiesCache.lastFailureMs = SystemClock.elapsedRealtime();
            }
            snapshot = new ArrayList<>(AudioCapabilitiesCache.pending);
            AudioCapabilitiesCache.pending.clear();
        }
        AudioCapabilities result = AudioCapabilitiesCache.capabilities;
        for (CapabilitiesRequest request : snapshot) {
            AudioCapabilitiesCache.handler.post(new SerieUpdateTask(request, result, 26));
        }
    }

    /**
     * Runs once per burst of wake broadcasts (the receiver debounces it); the app is started only
     * while the preference is still on and the overlay permission, which lets it start from the
     * background, is granted.
     */
    private void startAfterWake() {
        synchronized (AutoWakeManager.lock) {
            if (AutoWakeManager.pendingCallback == this) {
                AutoWakeManager.pendingCallback = null;
            }
        }
        if (!AutoWakeManager.getPrefs(context).getBoolean("auto_start_on_device_wake", false)
                || !AutoWakeManager.canDrawOverlays(context)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launch);
    }
}
