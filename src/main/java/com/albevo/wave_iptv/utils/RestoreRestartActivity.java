/*
 * Runs as a helper screen that ends the app's main process, waits until that process is gone, then
 * relaunches the app at SplashActivity in a new task and ends its own process. onCreate kills the
 * process whose id arrives in the intent and starts a polling loop on the main-thread handler.
 * checkMainProcess probes that process every 50 ms, kills it again after each run of 40 probes
 * that find it alive, and gives up after two such kills. Before relaunching, it removes a stored
 * restart-required flag.
 */
package com.albevo.wave_iptv.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.albevo.wave_iptv.SplashActivity;

import app.core.RestartHelper;

public final class RestoreRestartActivity extends Activity {
    private static final String PREF_RESTORE_RESTART_PENDING = "restore_restart_state";
    private static final int POLL_MS = 25;
    private static final int MAX_ATTEMPTS = 40;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int mainPid;
    public int attempts;
    public int killAttempts = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is -1 when the extra is absent. The check below then finishes at once, as it
        // also does when the id is this process's own, since killing that would end this helper.
        mainPid = getIntent().getIntExtra("main_process_pid", -1);
        if (mainPid > 0 && mainPid != android.os.Process.myPid()) {
            android.os.Process.killProcess(mainPid);
            handler.post(() -> checkMainProcess(this));
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    public final void onDestroy() {
        // Drops any pending checkMainProcess posts so polling stops once the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public static void checkMainProcess(RestoreRestartActivity activity) {
        try {
            // Signal 0 only probes whether the main process still exists.
            Os.kill(activity.mainPid, 0);
        } catch (ErrnoException e) {
            // ESRCH means no process has that id, so the main process has ended. Any other errno,
            // or a RuntimeException, falls through to another poll.
            if (e.errno == OsConstants.ESRCH) {
                Intent launchIntent = Intent.makeRestartActivityTask(new ComponentName(activity, SplashActivity.class));
                RestartHelper.restartRequired.set(false);
                boolean cleared = false;
                // Up to three synchronous commits, 25 ms apart, try to remove the restart_required
                // key. A thrown RuntimeException stops the retries and leaves cleared false.
                for (int i = 0; i < 3; ++i) {
                    try {
                        if (activity.getApplicationContext().getSharedPreferences(PREF_RESTORE_RESTART_PENDING, MODE_PRIVATE)
                                .edit()
                                .remove("restart_required")
                                .commit()) {
                            cleared = true;
                            break;
                        }
                    } catch (RuntimeException ignored) {
                        break;
                    }
                    SystemClock.sleep(POLL_MS);
                }
                // The app is relaunched only when the key was removed. If startActivity throws,
                // the restart is marked required again instead. In every case this helper ends its
                // task and its own process.
                if (cleared) {
                    try {
                        activity.startActivity(launchIntent);
                    } catch (RuntimeException ignored) {
                        RestartHelper.markRestartRequired(activity);
                    } finally {
                        activity.finishAndRemoveTask();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                } else {
                    activity.finishAndRemoveTask();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            }
        } catch (RuntimeException ignored) {
        }
        // attempts is post-incremented, so 40 re-polls of 50 ms each (about 2 s) run before
        // another kill. killAttempts starts at 1, so two more kills are made, each resetting
        // attempts, before giving up without relaunching.
        if (activity.attempts++ < MAX_ATTEMPTS) {
            activity.handler.postDelayed(() -> checkMainProcess(activity), POLL_MS * 2);
        } else if (activity.killAttempts++ < 3) {
            activity.attempts = 0;
            android.os.Process.killProcess(activity.mainPid);
            activity.handler.postDelayed(() -> checkMainProcess(activity), POLL_MS * 2);
        } else {
            activity.finishAndRemoveTask();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
