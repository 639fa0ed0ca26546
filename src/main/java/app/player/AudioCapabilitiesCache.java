/*
 * Shares one AudioCapabilities value across callers and limits how often it is fetched again.
 * request either answers at once by posting a task with the cached value to the main-thread
 * handler, or queues the callback in pending and submits a task to the single-thread executor.
 * While fetching is set, no further task is submitted. A recorded failure time opens a cooldown
 * window in which requests are answered from the cache instead. lock guards fetching,
 * lastFailureMs and pending, while capabilities is volatile and is read outside it.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.exoplayer.audio.AudioCapabilities;

import app.recording.NamedThreadFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.epg3.SerieUpdateTask;

/*
 * 維護快取資料
 * */
public abstract class AudioCapabilitiesCache {

    public static final Object lock = new Object();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static volatile AudioCapabilities capabilities;
    public static boolean fetching;
    public static long lastFailureMs;

    public static final ExecutorService executor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory(6));
    public static final ArrayList<CapabilitiesRequest> pending = new ArrayList<>();

    public static CapabilitiesRequest request(Context context,
            androidx.media3.common.CapabilitiesCallback callback, boolean forceRefresh) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        CapabilitiesRequest request = new CapabilitiesRequest();
        request.payload = callback;
        boolean notifyNow = false;
        boolean startFetch = false;
        synchronized (lock) {
            // With no recorded failure the window is infinite, so the request is never treated as
            // cooling down. Example: a failure 10 s ago with a cached value gives 10000 < 30000,
            // so the cached value is posted. Without a cached value, 10000 >= 5000 and a fetch
            // starts.
            long cooldownMs = Long.MAX_VALUE;
            if (lastFailureMs > 0L) {
                cooldownMs = Math.max(0L, SystemClock.elapsedRealtime() - lastFailureMs);
            }
            boolean coolingDown = capabilities != null
                    ? cooldownMs < 30000L
                    : cooldownMs < 5000L;
            // A null callback can still start a fetch, but it is never queued or answered.
            if (forceRefresh || !coolingDown) {
                if (callback != null) {
                    pending.add(request);
                }
                if (!fetching) {
                    fetching = true;
                    startFetch = true;
                }
            } else if (callback != null) {
                notifyNow = true;
            }
        }
        if (notifyNow) {
            AudioCapabilities obj = capabilities;
            handler.post(new SerieUpdateTask(request, obj, 26));
        }
        if (startFetch) {
            try {
                executor.execute(new com.google.firebase.functions.d_2(context, 7));
            } catch (RejectedExecutionException e) {
                ArrayList<CapabilitiesRequest> snapshot;
                synchronized (lock) {
                    fetching = false;
                    lastFailureMs = SystemClock.elapsedRealtime();
                    snapshot = new ArrayList<>(pending);
                    pending.clear();
                }
                AudioCapabilities cached = capabilities;
                int i = 0;
                int size = snapshot.size();
                while (i < size) {
                    CapabilitiesRequest req = snapshot.get(i);
                    i++;
                    final CapabilitiesRequest r = req;
                    handler.post(new SerieUpdateTask(r, cached, 26));
                }
            }
        }
        return request;
    }
}
