/*
 * Handles clicks on a row in the advanced EPG sources screen; the activity is reached by casting
 * the adapter's owner field. Mode 0 swaps the source at position with the one before it, and mode
 * 1 swaps it with the one after it. Any other mode asks for confirmation before a delete.
 */
package app.epg3;

import android.view.View;

import androidx.media3.effect.ViewActionTask;
import app.support.AppUtils2;
import app.ui2.DialogConfig;
import app.ui2.MultiTypeAdapter;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wavetvplayer.R;

public final class EpgSourceClickListener
		implements View.OnClickListener {
	public final int mode;
	public final MultiTypeAdapter adapter;
	public final int position;

	public EpgSourceClickListener(MultiTypeAdapter adapter, int position, int mode) {
		this.mode = mode;
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View clickedView) {
		switch (this.mode) {
			// Example: position 3 swaps entries 3 and 2 in mode 0, or entries 3 and 4 in mode 1.
			case 0 -> EpgSourcesAdvancedActivity.swapSources(
					(EpgSourcesAdvancedActivity) this.adapter.owner, position,
					position - 1);
			case 1 -> EpgSourcesAdvancedActivity.swapSources(
					(EpgSourcesAdvancedActivity) this.adapter.owner, position, position + 1);
			default -> {
				EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) this.adapter.owner;
				// The dialog is built only for an index inside sourceEntries. A negative or
				// too-large position does nothing.
				if (position >= 0) {
					if (position < activity.sourceEntries.size()) {
						DialogConfig config = new DialogConfig(0);
						config.iconRes = R.drawable.ic_dialog_warning;
						config.title = activity
								.getString(R.string.epg_sources_advanced_confirm_delete_title);
						config.message = activity
								.getString(R.string.epg_sources_advanced_confirm_delete_msg);
						config.positiveText = activity
								.getString(R.string.epg_sources_advanced_action_delete);
						// The positive action is a ViewActionTask carrying the activity, the
						// position and the code 19. The click itself only shows the dialog and
						// changes nothing.
						config.positiveAction = new ViewActionTask(activity,
																	position,
																	19);
						config.negativeText = activity
								.getString(R.string.btn_annuler);
						AppUtils2.createConfirmationDialog(activity, config);
					}
				} else {
					int state = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
				}
			}
		}
	}
}
