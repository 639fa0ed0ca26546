/*
 * Runnable that updates an app version screen for one of four outcomes chosen by mode. Modes 0 and
 * 2 both put the version error text in the status view and show it as a short toast. Mode 1 ends a
 * download by hiding progress and re-enabling the download button. Any other mode re-enables the
 * update check button.
 */
package app.epg3;

import android.content.Context;

import androidx.annotation.NonNull;

import com.albevo.wave_iptv.AppVersionFragment;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;

public final class AppVersionErrorTask implements Runnable {
    public final int mode;
    @NonNull
    public final AppVersionFragment fragment;

    public AppVersionErrorTask(@NonNull AppVersionFragment fragment, final int n) {
        this.mode = n;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                fragment.updateStatusView.setText(fragment.getString(R.string.app_version_error));
                // getContext is null once the fragment is detached, so the toast is skipped then
                // while the status text is still set.
                Context context = fragment.getContext();
                if (context != null) {
                    PlaylistUtils.makeToast(context, R.string.app_version_error, android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1:
                // The default branch resets progress only while this flag is false, so clearing it
                // here also lets a later run of that branch reset the progress view.
                fragment.progressVisible = false;
                fragment.downloadApkButton.setEnabled(true);
                fragment.updateProgress(0, false, false);
                break;
            case 2: {
                fragment.updateStatusView.setText(fragment.getString(R.string.app_version_error));
                Context context = fragment.getContext();
                if (context != null) {
                    PlaylistUtils.makeToast(context, R.string.app_version_error, android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                fragment.checkUpdatesButton.setEnabled(true);
                // Leaves the progress view alone while a download still has progress showing.
                if (!fragment.progressVisible) {
                    fragment.updateProgress(0, false, false);
                }
        }
    }
}
