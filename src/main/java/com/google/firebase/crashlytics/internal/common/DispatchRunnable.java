package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;

import account.SessionManager;
import app.binding.LocalBindingManager;
import app.core.AppUtils;
import app.epg3.ProgressSyncTask;
import android.content.SharedPreferences;
import android.widget.TextView;
import app.playback.HomeLaunchTarget;
import com.albevo.wave_iptv.PreferencesFragment;
import nortador.Monitor;
import nortador.Span;

/**
 * A task of the app whose kind picks what it does:
 * 5 starts the full backup the preferences screen's backup choice asked for;
 * 6 binds the start button of a series screen;
 * 7 starts the single intent chosen for the splash (or, without a cloud session, the default
 * target);
 * 8 resolves, off the main thread, the live channel the splash opens in the player and hands the
 * result to the UI thread;
 * 9 launches the resolved live-channel intent from the splash, or falls back.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;

    public DispatchRunnable(int kind, Object first, Object second, Object third, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    public DispatchRunnable(Object first, Object second, boolean flag, Object third, int kind) {
        this(kind, first, second, third, flag);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                SerieDetailsActivity activity = (SerieDetailsActivity) first;
                activity.bindStartButton((Button) second, (EpisodeEntity) third, flag);
                return;
            }
            case 7: {
                SplashActivity activity = (SplashActivity) first;
                HomeLaunchTarget target = (HomeLaunchTarget) second;
                Intent intent = (Intent) third;
                boolean useFastPath = flag;
                if (target != null && !activity.hasCloudSession()) {
                    activity.startActivityAndFinish(target, useFastPath);
                    return;
                }
                activity.startActivity(intent);
                activity.disableTransitionAnimation();
                activity.finish();
                activity.disableTransitionAnimation();
                return;
            }
            case 8: {
                SplashActivity activity = (SplashActivity) first;
                Span queueSpan = (Span) second;
                HomeLaunchTarget target = (HomeLaunchTarget) third;
                boolean useFastPath = flag;
                queueSpan.end();
                LocalBindingManager binding = null;
                Span workSpan = Monitor.startSpan("splash.live_resolution_work");
                try {
                    Context context = activity.getApplicationContext();
                    SessionManager session = SessionManager.getInstance(context);
                    // The target's own ids win; without a target the live session to resume is
                    // used. No channel (-1) gives no intent, which sends the splash to the guide.
                    long userId = target != null ? target.userId : session.getActiveUserId();
                    long playlistId = target != null ? target.playlistId : session.getLiveResumePlaylist();
                    int channelId = session.getLastWatchedLiveChannel(playlistId);
                    long groupId = target != null && target.preferredGroupId != -1L
                            ? target.preferredGroupId : session.getLiveResumeGroup(playlistId);
                    boolean preferFavorites = target != null && target.preferFavorites;
                    binding = AppUtils.buildPlaybackIntent(context, userId, playlistId, channelId, groupId, preferFavorites);
                } catch (RuntimeException ignored) {
                    binding = null;
                } finally {
                    workSpan.end();
                }
                Span uiSpan = Monitor.startSpan("splash.live_resolution_ui_queue");
                activity.runOnUiThread(new ProgressSyncTask(activity, uiSpan, target, useFastPath, binding == null, binding));
                return;
            }
            case 9: {
                SplashActivity activity = (SplashActivity) first;
                HomeLaunchTarget target = (HomeLaunchTarget) second;
                LocalBindingManager binding = (LocalBindingManager) third;
                boolean useFastPath = flag;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (target != null && !activity.hasCloudSession()) {
                    activity.launchDefaultTarget(target, useFastPath);
                } else if (binding == null) {
                    if (target != null) {
                        activity.launchSingleIntent(target, activity.buildFallbackIntent(target), useFastPath);
                    } else {
                        activity.launchIntent(activity.buildEpgIntent(), useFastPath);
                    }
                } else {
                    activity.launchWithIntents(binding, useFastPath, target);
                }
                return;
            }
            case 5: {
                // The backup choice of the preferences screen (CaseDispatchRunnable kind 9): a full
                // backup, complete (flag) or fast.
                PreferencesFragment fragment = (PreferencesFragment) first;
                fragment.startBackup((SharedPreferences) second, (TextView) third, flag, null);
                return;
            }
            default:
                return;
        }
    }
}
