/*
 * Serves one of three roles, chosen by the constructor. The no-arg form leaves store null. The
 * Context form makes store the FirebaseAnalytics instance that the log methods use. The long form
 * makes store an access-ordered LinkedHashMap for get2, put2 and trimToSize. The log methods and
 * the map methods each cast store to their own type, so an instance works only with the methods of
 * its role. updateView reads maxSize as an audio offset in milliseconds and uses store only
 * through isAvailable.
 */
package app.onboarding.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.playback.PlayerOverlayViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.albevo.wavetvplayer.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.PlayerSettings;

public class LatencyCache {
	/**
	 * Size limit in the map role; updateView also shows it as an offset in ms, and 0 shows the
	 * plain label.
	 */
	public long maxSize;
	public long currentSize;
	public Object store;

	/** One stored value with the size sizeOf gave it. */
	static final class Entry {
		final Object value;
		final int size;

		Entry(Object value, int size) {
			this.value = value;
			this.size = size;
		}
	}

	public LatencyCache() {}

	public LatencyCache(Context context) {
		store = FirebaseAnalytics.getInstance(context);
	}

	public LatencyCache(long maxSize) {
		// With access order set to true, get2 and put2 move a key to the end, so iteration starts
		// at the least recently used entry, and trimToSize evicts that entry first.
		LinkedHashMap<Object,Entry> entries = new LinkedHashMap<>(100, 0.75F, true);
		this.store = entries;
		this.maxSize = maxSize;
	}

	/**
	 * Each value costs 1 by default, so maxSize counts entries.
	 */
	public int sizeOf(Object value) {
		return 1;
	}

	public void entryRemoved(Object key, Object value) {
	}

	public static String formatOffset(Context context, long ms) {
		String format = context.getString(R.string.text_offset_ms_format);
		// When the format has a %s slot, the first argument is "+" only for ms > 0 and is empty
		// for zero or a negative value; for example, 120 passes "+" and then 120.
		return format.contains("%s") ? 
			String.format(format, ms > 0 ? "+" : "", ms) : 
			String.format(format, ms);
	}

	public void updateView(Context context, PlayerOverlayViews views) {
		if (views != null) {
			View btn = views.audioOffsetButton;

			if (btn != null) {
				boolean enabled = isAvailable(context);
				btn.setVisibility(enabled ? View.VISIBLE : View.GONE);
				btn.setEnabled(enabled);
				btn.setClickable(enabled);
				btn.setFocusable(enabled);
				btn.setAlpha(enabled ? 1.0F : 0.5F);

				// Moving focus to the player view stops focus from staying on a button that was
				// just hidden.
				if (!enabled && btn.hasFocus()) {
					View playerView = views.playerView;
					if (playerView != null) {
						playerView.requestFocus();
					}
				}
			}

			TextView label = views.audioOffsetLabel;
			if (context != null && label != null) {
				long offset = this.maxSize;
				// Any non-zero offset, such as -40, is formatted and also added after the label in
				// the content description.
				if (offset == 0L) {
					label.setText(R.string.ui_delai);
					label.setContentDescription(context.getString(R.string.ui_delai));
				} else {
					String offsetText = formatOffset(context, offset);
					label.setText(offsetText);
					label.setContentDescription(context.getString(R.string.ui_delai) + " " + offsetText);
				}
			}
		}
	}

	public synchronized Object get2(Object key) {
		Entry entry = (Entry)((LinkedHashMap)this.store).get(key);
		Object value;
		if (entry != null) {
			value = entry.value;
		} else {
			value = null;
		}

		return value;
	}

	public synchronized Object put2(Object key, Object value) {
		int size = this.sizeOf(value);
		// A value whose cost reaches maxSize is refused: entryRemoved runs and nothing is stored.
		// With the default cost of 1 and a maxSize of 1, every put2 returns null.
		if (size >= this.maxSize) {
			this.entryRemoved(key, value);
			return null;
		}

		if (value != null) {
			this.currentSize += (long)size;
		}

		Entry newEntry;
		if (value == null) {
			newEntry = null;
		} else {
			newEntry = new Entry(value, size);
		}

		Entry previous = (Entry)((LinkedHashMap)this.store).put(key, newEntry);
		if (previous != null) {
			this.currentSize -= (long)previous.size;
			// entryRemoved runs for the replaced value unless it equals the new one, and this
			// includes the case where the new value is null.
			if (!previous.value.equals(value)) {
				this.entryRemoved(key, previous.value);
			}
		}

		this.trimToSize(this.maxSize);
		Object result;
		if (previous != null) {
			result = previous.value;
		} else {
			result = null;
		}

		return result;
	}

	public boolean isAvailable(Context context) {
		// Needs a context, a non-null store (which both the map and the analytics roles have) and
		// audio passthrough switched off.
		return context != null && this.store != null && !PlayerSettings.getInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context).isAudioPassthroughEnabled();
	}

	public String describe() {
		StringBuilder sb = new StringBuilder(String.valueOf(maxSize));
		sb.append(':');
		sb.append(store);
		sb.append(':');
		sb.append(currentSize);
		return sb.toString();
	}

	public void logConnectionAttempt(String method) {
		Bundle bundle = new Bundle();
		bundle.putString("connection_method", method);
		bundle.putLong("attempt_timestamp", System.currentTimeMillis());
		((FirebaseAnalytics)this.store).logEvent("connection_attempt", bundle);
	}

	public void logConnectionSuccess(long durationMs, String method) {
		Bundle bundle = new Bundle();
		bundle.putString("connection_method", method);
		bundle.putLong("connection_duration_ms", durationMs);
		// Seconds are milliseconds divided by 1000, so 2500 ms is logged as 2.5.
		bundle.putDouble("connection_duration_seconds", (double)durationMs / 1000.0D);
		bundle.putString("connection_status", "success");
		((FirebaseAnalytics)this.store).logEvent("connection_success", bundle);
	}

	public void logConnectionFailure(String method, String errorType, String errorMessage) {
		Bundle bundle = new Bundle();
		bundle.putString("connection_method", method);
		bundle.putString("error_type", errorType);
		String message;
		if (errorMessage != null) {
			// A message keeps at most its first 100 characters, and null is sent as "unknown".
			message = errorMessage.substring(0, Math.min(100, errorMessage.length()));
		} else {
			message = "unknown";
		}

		bundle.putString("error_message", message);
		bundle.putString("connection_status", "failure");
		((FirebaseAnalytics)this.store).logEvent("connection_failure", bundle);
	}

	public void logQrGenerated(boolean firstTime) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_first_time", firstTime);
		bundle.putLong("qr_generated_timestamp", System.currentTimeMillis());
		((FirebaseAnalytics)this.store).logEvent("qr_code_generated", bundle);
	}

	public void logMethodSelected(String method) {
		Bundle bundle = new Bundle();
		bundle.putString("connection_method", method);
		bundle.putLong("selection_timestamp", System.currentTimeMillis());
		((FirebaseAnalytics)this.store).logEvent("connection_method_selected", bundle);
	}

	public void logMainInterfaceReached() {
		Bundle bundle = new Bundle();
		bundle.putLong("interface_reached_timestamp", System.currentTimeMillis());
		((FirebaseAnalytics)this.store).logEvent("main_interface_reached", bundle);
	}

	public synchronized void trimToSize(long size) {
		// Each pass removes the first (least recently used) entry and subtracts its cost, until
		// currentSize is at most size; entryRemoved is called after each removal.
		while(this.currentSize > size) {
			Iterator iterator = ((LinkedHashMap)this.store).entrySet().iterator();
			Map.Entry entry = (Map.Entry)iterator.next();
			Entry value = (Entry)entry.getValue();
			this.currentSize -= (long)value.size;
			Object key = entry.getKey();
			iterator.remove();
			this.entryRemoved(key, value.value);
		}

	}
}
