/*
 * Opens SplashActivity for a launch target read from the TV home intent, then finishes without
 * transition animations. Unsupported or unauthorized targets open SplashActivity with no target
 * extras, and a denied target also requests a TvHomeSync sync. VOD destinations of unlocked
 * profiles go instead to a PrivaViaDeferredTask on the background executor.
 */
package com.albevo.wave_iptv.tvhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.albevo.wave_iptv.SplashActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.BackgroundExecutor;

import app.playback.HomeLaunchTarget;

import account.EpisodeActionDaoImpl;

import app.privavia.PrivaViaDeferredTask;

import app.watchnext.TvHomeSync;

public class TvHomeVodLauncherActivity extends Activity {

    public static final int NO_ANIMATION = 0;

    /**
     * Flipped once in onCreate, so a second call on the same instance returns without launching;
     * launch itself doesn't read it.
     */
    public final AtomicBoolean launchHandled = new AtomicBoolean(false);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLaunchTarget target = HomeLaunchTarget.fromIntent(getIntent());
        if (target == null || !target.isSupported()) {
            launch(null);
            return;
        }
        if (launchHandled.getAndSet(true)) {
            return;
        }
        if (!canLaunch(target)) {
            TvHomeSync.requestSync(getApplicationContext(), "tv_home_launch_denied", false, false);
            launch(null);
            return;
        }
        // A target of a locked profile is launched straight away, VOD or not.
        if (EpisodeActionDaoImpl.getInstance(getApplicationContext()).isProfileLocked(target.userId)) {
            launch(target);
            return;
        }
        if (!target.isVodDestination()) {
            launch(target);
            return;
        }
        // VOD destinations continue on the background executor through PrivaViaDeferredTask.
        BackgroundExecutor.execute(new PrivaViaDeferredTask(this, target, 6));
    }

    public final boolean canLaunch(HomeLaunchTarget target) {
        return target.isSupported()
                && TvHomeSync.isAccountReady(getApplicationContext());
    }

    public final void launch(HomeLaunchTarget target) {
        // Authorization is checked again at launch time, so a target that has lost account
        // readiness since onCreate is dropped and reported like a denial.
        HomeLaunchTarget authorizedTarget = target != null && canLaunch(target) ? target : null;
        if (target != null && authorizedTarget == null) {
            TvHomeSync.requestSync(getApplicationContext(), "tv_home_launch_denied", false, false);
        }
        Intent intent;
        if (authorizedTarget != null) {
            intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (authorizedTarget.isSupported() && TvHomeSync.isAccountReady(this)) {
                authorizedTarget.writeExtras(intent);
            }
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // The override is attempted both before and after finish(), and any failure is ignored
        // because only the animation is affected.
        try {
            overridePendingTransition(NO_ANIMATION, NO_ANIMATION);
        } catch (Exception ignored) {
        }
        finish();
        try {
            overridePendingTransition(NO_ANIMATION, NO_ANIMATION);
        } catch (Exception ignored) {
        }
    }
}
