/*
 * Click handler for audio offset buttons on the EPG screen, selected by kind: step down by 50,
 * step up by 50, or reset to zero. The current offset lives in element 0 of a long array, so
 * listeners built around the same array share one value. Each click updates that value, shows it
 * in the label and applies it at once.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.EpgFragment;

import app.onboarding.callbacks.LatencyCache;
import app.player.AudioOffsetProcessor;

public final class SeekStepClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * One-element holder for the current offset; only index 0 is read or written.
     */
    public final long[] steps;
    public final EpgFragment fragment;
    public final TextView label;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        final TextView textView = this.label;
        final EpgFragment epgFragment = this.fragment;
        long[] jArr = this.steps;
        switch (i) {
            case 0:
                LatencyCache latencyCache = epgFragment.latencyCache;
                // Steps down by 50, for example from 30 to -20, and passes the result through
                // clampOffset before storing it.
                long scheme = jArr[0] - 50;
                latencyCache.getClass();
                jArr[0] = AudioOffsetProcessor.clampOffset(scheme);
                epgFragment.showAudioOffset(textView, jArr[0]);
                final long j = jArr[0];
                // Removes any pending offsetRunnable first, so an earlier queued run does not fire
                // after this direct apply.
                epgFragment.offsetHandler.removeCallbacks(epgFragment.offsetRunnable);
                epgFragment.applyAudioOffset(j);
                return;
            case 1:
                LatencyCache latencyCache2 = epgFragment.latencyCache;
                long sizes = jArr[0] + 50;
                latencyCache2.getClass();
                jArr[0] = AudioOffsetProcessor.clampOffset(sizes);
                epgFragment.showAudioOffset(textView, jArr[0]);
                final long j2 = jArr[0];
                epgFragment.offsetHandler.removeCallbacks(epgFragment.offsetRunnable);
                epgFragment.applyAudioOffset(j2);
                return;
            default:
                // Other kinds reset the offset to 0 without calling clampOffset.
                jArr[0] = 0;
                epgFragment.showAudioOffset(textView, 0);
                final long j3 = jArr[0];
                epgFragment.offsetHandler.removeCallbacks(epgFragment.offsetRunnable);
                epgFragment.applyAudioOffset(j3);
                return;
        }
    }

    public SeekStepClickListener(long[] jArr, EpgFragment epgFragment, TextView textView, int i) {
        this.kind = i;
        this.steps = jArr;
        this.fragment = epgFragment;
        this.label = textView;
    }
}
