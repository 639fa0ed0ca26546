/*
 * Play services failure listener that drops the exception and calls runOrFallback with the key
 * fast_check_missing_session and null. Mode 0 adds the _remote_error suffix, and every other mode
 * adds _remote_ack_premium_refresh_error.
 */
package app.epg3;

import com.google.android.gms.tasks.OnFailureListener;
import com.albevo.wave_iptv.SplashActivity;

public final class SplashFailureListener implements OnFailureListener {

	public final int mode;
	public final SplashActivity activity;

	public SplashFailureListener(SplashActivity splashActivity, int i) {
		this.mode = i;
		this.activity = splashActivity;
	}

	@Override // com.google.android.gms.tasks.OnFailureListener
	public final void onFailure(Exception exc) {
		int i = this.mode;
		SplashActivity splashActivity = this.activity;
		switch (i) {
			case 0:
				int i2 = SplashActivity.LAUNCH_MODE_UNKNOWN;
				splashActivity.runOrFallback(
						"fast_check_missing_session", null, "_remote_error");
				break;
			default:
				int i3 = SplashActivity.LAUNCH_MODE_UNKNOWN;
				splashActivity.runOrFallback(
						"fast_check_missing_session", null, "_remote_ack_premium_refresh_error");
				break;
		}
	}
}
