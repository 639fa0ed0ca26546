package dispatch;

import android.os.Handler;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

/**
 * The playlist settings page's expiry refresher (PlaylistGeneralFragment.expiryRunnable). The
 * fragment posts it on resume and removes it on pause and when its view is destroyed. While the
 * view exists it shows the cached expiry again (the days left and the active/expired status are
 * computed from the clock, so they change while the page stays open) and runs again after
 * REFRESH_INTERVAL_MS. With no cached expiry for the current identity showExpiryInfo does nothing.
 */
public final class GroupThemeInfo implements Runnable {
    /** How often the expiry text is recomputed while the page is resumed. */
    public static final long REFRESH_INTERVAL_MS = 60_000L;

    public final PlaylistGeneralFragment fragment;

    public GroupThemeInfo(PlaylistGeneralFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        PlaylistGeneralFragment fragment = this.fragment;
        if (!fragment.isAdded() || fragment.rootView == null) {
            return;
        }
        fragment.showExpiryInfo();
        Handler handler = fragment.expiryHandler;
        if (handler != null) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    }
}
