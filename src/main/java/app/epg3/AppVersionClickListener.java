/*
 * Handles clicks on the app version screen, and kind picks the action. Kind 0 asks the fragment to
 * check for updates. Kind 1 installs or downloads the latest release APK. Any other kind opens the
 * system page that lets this package install unknown apps. Kind 1 reads the fragment's
 * latestRelease and downloadResult, and it sets progressVisible, which also blocks repeat clicks
 * while a download is queued or running.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.AppVersionFragment;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;
import app.database.dao.DispatchRunnable;
import wave.epg.EpgRoomDao;

import java.io.File;

public final class AppVersionClickListener implements View.OnClickListener {

    public final int kind;

    public final AppVersionFragment fragment;

    public AppVersionClickListener(AppVersionFragment appVersionFragment, int kind) {
        this.kind = kind;
        this.fragment = appVersionFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.fragment.checkForUpdates();
                return;
            case 1: {
                AppVersionFragment appVersionFragment = this.fragment;
                // A null context means the fragment is detached. A set progressVisible means a
                // download is already under way. In both cases the click is ignored.
                if (appVersionFragment.getContext() == null || appVersionFragment.progressVisible) {
                    return;
                }
                // Without a release, or without a download URL in the release's tertiary field,
                // there is nothing to fetch. Only an error toast is shown then, and only when a
                // context exists.
                if (appVersionFragment.latestRelease == null || TextUtils.isEmpty((String) appVersionFragment.latestRelease.tertiary)) {
                    Context context = appVersionFragment.getContext();
                    if (context != null) {
                        PlaylistUtils.makeToast(context, R.string.app_version_error, 0).show();
                        return;
                    }
                    return;
                }
                EpgRoomDao downloadResult = appVersionFragment.downloadResult;
                if (downloadResult != null) {
                    appVersionFragment.requireContext();
                    // An earlier download is reused only if its file, held in downloadResult's
                    // tertiary field, still exists on disk. Otherwise the APK is fetched again.
                    if (((File) downloadResult.tertiary).exists()) {
                        appVersionFragment.installApk(appVersionFragment.downloadResult);
                        return;
                    }
                }
                // Progress state is set before the task is submitted. The UI then shows 0 percent
                // and further clicks are blocked while the download waits in the executor.
                appVersionFragment.progressVisible = true;
                appVersionFragment.downloadApkButton.setEnabled(false);
                appVersionFragment.setStatusText(appVersionFragment.getString(R.string.app_version_download_progress, 0));
                appVersionFragment.updateProgress(0, true, false);
                Context applicationContext = appVersionFragment.requireContext().getApplicationContext();
                EpgRoomDao releaseInfo = appVersionFragment.latestRelease;
                String downloadUrl = (String) releaseInfo.tertiary;
                // An empty version tag in the release's primary field falls back to the literal
                // "latest".
                String versionTag = TextUtils.isEmpty((String) releaseInfo.primary) ? "latest" : (String) appVersionFragment.latestRelease.primary;
                appVersionFragment.updateExecutor.submit(new DispatchRunnable(10, appVersionFragment, applicationContext, downloadUrl, versionTag));
                return;
            }
            default: {
                AppVersionFragment appVersionFragment = this.fragment;
                if (appVersionFragment.getContext() != null) {
                    // The URI has the form package: followed by this app's package name, which
                    // points the settings page at this app.
                    appVersionFragment.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + appVersionFragment.requireContext().getPackageName())));
                    return;
                }
                return;
            }
        }
    }
}
