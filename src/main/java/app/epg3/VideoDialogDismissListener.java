/*
 * Dismiss handler for the video player's dialogs whose follow-up depends on action. Actions 0, 1,
 * 4, 5, 6 and 7 restart the controls auto-hide timer. Actions 2 and 3 clear their stored dialog
 * reference and may reopen the advanced options dialog on a given container, while action 8 and
 * the default schedule a delayed refresh.
 */
package app.epg3;

import android.content.DialogInterface;

import androidx.lifecycle.Lifecycle;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

public final class VideoDialogDismissListener implements DialogInterface.OnDismissListener {

    public final VideoPlayerActivity activity;
    public final int action;

    public VideoDialogDismissListener(VideoPlayerActivity activity, int action) {

        this.action = action;

        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        switch (this.action) {

            case 0:

                // Exceptions are swallowed, so a dismiss during teardown does not propagate an
                // error out of the listener.
                try {

                    if (!activity.isFinishing()) {
                        activity.scheduleAutoHide();
                    }

                } catch (Exception ignored) {
                }

                break;

            case 1:

                try {

                    if (!activity.isFinishing()) {
                        activity.scheduleAutoHide();
                    }

                } catch (Exception ignored) {
                }

                break;

            case 2:

                // Cleared before any check, so the reference is dropped even when nothing reopens.
                activity.errorDialog = null;

                // Reopens only when the player is not released, no configuration change is under
                // way, the activity is neither finishing nor released, and its lifecycle is at
                // least RESUMED.
                if (!activity.isReleased
                        && !activity.isChangingConfigurations()
                        && !activity.isFinishingOrReleased()
                        && activity.getLifecycle()
                        .getCurrentState()
                        .isAtLeast(Lifecycle.State.RESUMED)) {

                    activity.showAdvancedOptionsDialog(R.id.container_focus_selector);
                }

                break;

            case 3:

                activity.activeDialog2 = null;

                // Same guard as action 2, except that controlsVisible3 takes the place of
                // isReleased, so visible controls block the reopen.
                if (!activity.controlsVisible3
                        && !activity.isChangingConfigurations()
                        && !activity.isFinishingOrReleased()
                        && activity.getLifecycle()
                        .getCurrentState()
                        .isAtLeast(Lifecycle.State.RESUMED)) {

                    activity.showAdvancedOptionsDialog(R.id.container_app_theme);
                }

                break;

            case 4:

                try {

                    if (!activity.isFinishing()) {
                        activity.scheduleAutoHide();
                    }

                } catch (Exception ignored) {
                }

                break;

            case 5:

                try {

                    if (!activity.isFinishing()) {
                        activity.scheduleAutoHide();
                    }

                } catch (Exception ignored) {
                }

                break;

            case 6:

                try {

                    if (!activity.isFinishing()) {
                        activity.scheduleAutoHide();
                    }

                } catch (Exception ignored) {
                }

                break;

            case 7:

                // Unlike the other auto-hide actions, this call has no isFinishing check and no
                // try, so an exception propagates.
                activity.scheduleAutoHide();

                break;

            case 8:

                try {

                    // resumeActivity runs even while the activity is finishing. Only the refresh
                    // with 11 depends on isFinishing.
                    activity.resumeActivity();

                    if (!activity.isFinishing()) {
                        activity.postDelayedRefresh(11);
                    }

                } catch (Exception ignored) {
                }

                break;

            default:

                try {

                    if (!activity.isFinishing()) {
                        // Any action value not listed above ends up here and posts refresh 7.
                        activity.postDelayedRefresh(7);
                    }

                } catch (Exception ignored) {
                }

                break;
        }
    }
}
