/*
 * Dismiss listener for a video player's dialogs, holding the dialog it was attached to. Every mode
 * calls scheduleAutoHide unless the activity is finishing, and clears the activity's matching
 * dialog field. Modes 0 and 1 use activeDialog, and other modes use activeSecondaryDialog. Mode 1
 * also increments lastLoadedSubtitleIndex and clears pauseRetryLoop.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ExecutorService;

public final class VideoPlayerDismissListener
		implements DialogInterface.OnDismissListener {
	public final int mode;
	public final VideoPlayerActivity activity;
	public final AlertDialog dialog;

	public VideoPlayerDismissListener(VideoPlayerActivity activity, AlertDialog dialog, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dismissedDialog) {
		switch (this.mode) {
			case 0 -> {
				ExecutorService executor =
						VideoPlayerActivity.backgroundExecutor;
				// Any exception from scheduleAutoHide is swallowed, so the dialog field below is
				// still cleared.
				try {
					if (!this.activity.isFinishing()) {
						this.activity.scheduleAutoHide();
					}
				} catch (Exception ignored) {
				}
				// The field is cleared only while it still refers to this listener's dialog, so a
				// newer dialog stored there later keeps its reference.
				if (this.activity.activeDialog == this.dialog) {
					this.activity.activeDialog = null;
				}
			}
			case 1 -> {
				ExecutorService executor =
						VideoPlayerActivity.backgroundExecutor;
				try {
					if (!this.activity.isFinishing()) {
						this.activity.scheduleAutoHide();
					}
				} catch (Exception ignored) {
				}
				if (this.activity.activeDialog == this.dialog) {
					this.activity.activeDialog = null;
				}
				this.activity.lastLoadedSubtitleIndex++;
				this.activity.pauseRetryLoop = false;
			}
			default -> {
				if (this.activity.activeSecondaryDialog == this.dialog) {
					this.activity.activeSecondaryDialog = null;
				}
				try {
					if (!this.activity.isFinishing()) {
						this.activity.scheduleAutoHide();
					}
				} catch (Exception ignored) {
				}
			}
		}
	}
}
