/*
 * Creates the worker threads for many of the app's executors from one factory class. The integer
 * kind fixed at construction picks the thread name and whether the thread is made a daemon or
 * given a priority. Kinds 0 through 12 each have their own branch, and any other value falls to
 * the default branch. Kinds 10 and 11 wrap the submitted runnable in a MainThreadTask before
 * handing it to the thread.
 */
package app.recording;

import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import tasks.MainThreadTask;
public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Selects the branch taken in newThread and stays the same for the factory's lifetime.
     */
    public final int threadKind;

    /**
     * This constructor always produces kind 1, the daemon thread named reCaptcha.
     */
    public NamedThreadFactory(AtomicInteger atomicInteger) {
        this.threadKind = 1;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.threadKind) {
            // Daemon threads, as in kinds 0, 1, 8 and 9, do not keep the JVM running once only
            // daemon threads remain.
            case 0: {
                Thread thread = new Thread(runnable, "wave-smb-preferences");
                thread.setDaemon(true);
                return thread;
            }
            case 1: {
                Thread thread = new Thread(runnable, "reCaptcha");
                thread.setDaemon(true);
                return thread;
            }
            // Kinds that set no daemon flag inherit the daemon status of whichever thread calls
            // newThread, as java.lang.Thread does for any new thread.
            case 2: {
                Thread thread = new Thread(runnable, "epg-assignment-candidate-prewarm");
                // MIN_PRIORITY is 1, the lowest Java offers; priority is only a hint to the
                // scheduler.
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
            case 3: {
                ExecutorService executorService = EpgChannelAssignmentActivity.prepareExecutor;
                Thread thread = new Thread(runnable, "epg-assignment-entry-prewarm");
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
            case 4: {
                ExecutorService executorService = EpgChannelAssignmentActivity.prepareExecutor;
                return new Thread(runnable, "epg-assignment-target-prepare");
            }
            case 5: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                Thread thread = new Thread(runnable, "WavePlaybackProgress");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
            case 6: {
                Thread thread = new Thread(runnable, "WaveAudioCapabilities");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
            case 7: {
                Thread thread = new Thread(runnable, "WaveAppIoExecutor");
                // Priority 4 is one step below NORM_PRIORITY, which is 5.
                thread.setPriority(4);
                return thread;
            }
            case 8: {
                Thread thread = new Thread(runnable, "OutputSurfaceHotSwapProbe");
                thread.setDaemon(true);
                return thread;
            }
            case 9: {
                Thread thread = new Thread(runnable, "wave-image-close");
                thread.setDaemon(true);
                return thread;
            }
            case 10:
                // The thread runs the MainThreadTask, which receives the original runnable
                // together with 4 here and 5 in kind 11.
                return new Thread(new MainThreadTask(runnable, 4), "stalker-catalog-cache");
            case 11:
                return new Thread(new MainThreadTask(runnable, 5), "stalker-manual-refresh");
            case 12: {
                Thread thread = new Thread(runnable, "CloudSyncRequest");
                thread.setPriority(4);
                return thread;
            }
            // Reached by kind 13 and by any other unlisted value, negatives included.
            default: {
                Thread thread = new Thread(runnable, "RemoteActivationStartup");
                thread.setPriority(4);
                return thread;
            }
        }
    }

    public NamedThreadFactory(int threadKind) {
        this.threadKind = threadKind;
    }
}
