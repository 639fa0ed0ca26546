/*
 * Error callback that ignores the Throwable and only schedules a SerieDetailsScreenRunnable, then
 * returns null. Mode 0 uses runOnUiThread, which runs at once when already on the UI thread, with
 * runnable mode 10. Every other mode posts runnable mode 5 through mainHandler, which always
 * queues it.
 */
package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;
import java.util.regex.Pattern;

public final class SerieDetailsErrorHandler implements Function {

	public final int mode;
	public final SerieDetailsActivity activity;

	public SerieDetailsErrorHandler(
			SerieDetailsActivity serieDetailsActivity, int mode) {
		this.mode = mode;
		this.activity = serieDetailsActivity;
	}

	@Override // java.util.function.Function
	public final Object apply(Object obj) {
		int i = this.mode;
		SerieDetailsActivity serieDetailsActivity = this.activity;
		Throwable error = (Throwable) obj;
		switch (i) {
			case 0:
				Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
				serieDetailsActivity.runOnUiThread(
						new SerieDetailsScreenRunnable(serieDetailsActivity, 10));
				break;
			default:
				serieDetailsActivity.mainHandler.post(
						new SerieDetailsScreenRunnable(serieDetailsActivity, 5));
				break;
		}
		return null;
	}
}
