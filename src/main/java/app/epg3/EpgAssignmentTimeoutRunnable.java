/*
 * Runs later as a timeout check for an EPG channel assignment load. It keeps the request token and
 * the loading and completed flags captured when it was built. When it runs, it compares the token
 * with the fragment's current requestCounter and acts only if they still match. In that case it
 * clears the loading state and shows an error toast.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;

public final class EpgAssignmentTimeoutRunnable implements Runnable {
    public final EpgChannelAssignmentListFragment fragment;
    public final boolean loading;
    public final boolean completed;
    /**
     * The requestCounter value at creation; if the counter has moved on by run time, nothing
     * happens.
     */
    public final int token;

    public EpgAssignmentTimeoutRunnable(EpgChannelAssignmentListFragment fragment, int token, boolean loading, boolean completed) {
        this.fragment = fragment;
        this.token = token;
        this.loading = loading;
        this.completed = completed;
    }

    @Override
    public final void run() {
        EpgChannelAssignmentListFragment fragment = this.fragment;
        int counter = fragment.requestCounter;
        // Only report the error if this is still the latest request and it never completed
        if (token == counter && loading && !completed) {
            // Loading is turned off before the toast, so the screen does not stay in its loading
            // state behind the message.
            fragment.setLoading(false);
            PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_loading_error), 1).show();
        }
    }
}
