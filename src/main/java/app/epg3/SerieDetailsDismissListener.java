/*
 * Dialog dismiss listener for a series details screen. It restarts the summary's scrolling once a
 * dialog closes.
 */
package app.epg3;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

/**
 * Both modes resume a visible summary's scroll and reset summaryScrollPaused. Only mode 0 clears pendingDialog.
 */
public final class SerieDetailsDismissListener
		implements DialogInterface.OnDismissListener {
	public final int mode;
	public final SerieDetailsActivity activity;

	public SerieDetailsDismissListener(SerieDetailsActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		switch (this.mode) {
			case 0 -> {
				// Clearing pendingDialog drops the activity's reference to the dialog that was
				// just dismissed.
				this.activity.pendingDialog = null;
				View summaryView = this.activity.summaryView;
				// Visibility 0 is View.VISIBLE. Scrolling resumes only for a non-null, visible
				// summary, but summaryScrollPaused is cleared either way.
				if (summaryView != null
						&& summaryView.getVisibility() == 0) {
					this.activity.summaryView.resumeScroll();
				}
				this.activity.summaryScrollPaused = false;
			}
			default -> {
				Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
				View summaryView = this.activity.summaryView;
				if (summaryView != null
						&& summaryView.getVisibility() == 0) {
					this.activity.summaryView.resumeScroll();
				}
				this.activity.summaryScrollPaused = false;
			}
		}
	}
}
