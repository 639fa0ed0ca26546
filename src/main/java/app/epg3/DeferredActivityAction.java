/*
 * Runnable bound to a BaseActivity that either recreates the activity after a theme change or
 * opens the app version page in SettingsActivity.
 */
package app.epg3;

import android.content.Intent;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.SettingsActivity;

import app.core.UpdateSourceTracker;
import app.theme2.ThemeHelper;

public final class DeferredActivityAction implements Runnable {
    public final int kind;
    public final BaseActivity activity;

    @Override
    public final void run() {
        int i = this.kind;
        BaseActivity baseActivity = this.activity;
        switch (i) {
            case 0:
                // Kind 0 acts only while a deferred task is pending. It clears the flag and skips
                // recreation while restoring, when the theme hash already matches appliedTheme, or
                // when the activity is no longer alive.
                if (baseActivity.pendingDeferredTask) {
                    if (UpdateSourceTracker.isRestoring() || ThemeHelper.themeConfigHash(baseActivity) == baseActivity.appliedTheme || !baseActivity.isActivityAlive()) {
                        baseActivity.pendingDeferredTask = false;
                        return;
                    }
                    // Records the new hash before recreate, so the next check sees it as applied;
                    // the pending flag stays set on this path.
                    baseActivity.appliedTheme = ThemeHelper.themeConfigHash(baseActivity);
                    baseActivity.recreate();
                    return;
                }
                return;
            default:
                // Other kinds open settings with extra_open_app_version set to true.
                Intent intent = new Intent(baseActivity, (Class<?>)SettingsActivity.class);
                intent.putExtra("extra_open_app_version", true);
                baseActivity.startActivity(intent);
                return;
        }
    }

    public DeferredActivityAction(BaseActivity baseActivity, int i) {
        this.kind = i;
        this.activity = baseActivity;
    }
}
