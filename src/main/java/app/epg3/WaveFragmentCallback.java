/*
 * Delivers an asynchronous result to MyWaveFragment only if it still matches the state captured
 * when the callback was created, then plays or opens the captured media item with that result.
 */
package app.epg3;

import app.ui.MediaItem2;
import com.albevo.wave_iptv.MyWaveFragment;
import integration.IntegrationStore;

public final class WaveFragmentCallback {

    public final int mode;
    public final Object target;
    public final long userId;
    public final long revision;
    public final Object payload;

    public WaveFragmentCallback(Object target, long userId, long revision, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.userId = userId;
        this.revision = revision;
        this.payload = payload;
    }

    public void onResult(Object obj) {
        MyWaveFragment waveFragment = (MyWaveFragment) this.target;
        long capturedUserId = this.userId;
        long capturedRevision = this.revision;
        CallbackDispatcher dispatcher = (CallbackDispatcher) this.payload;
        // The result is dropped unless the fragment is still added and the active user is still
        // the captured one, so a user switch in between discards it.
        if (waveFragment.isAdded() && capturedUserId == waveFragment.settings.getActiveUserId()) {
            long currentRev = IntegrationStore.getRevision(waveFragment.requireContext(), capturedUserId);
            // A revision mismatch, such as a captured 4 against a stored 5, also discards the
            // result silently.
            if (capturedRevision == currentRev) {
                ((MyWaveFragment) dispatcher.primary).playOrOpen((MediaItem2) dispatcher.secondary, obj);
            }
        }
    }
}
