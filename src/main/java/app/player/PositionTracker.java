/*
 * Watches for a playback position that stays the same while dispatch time moves forward. isSettled
 * reports true once at least two samples span 6500 or more of dispatch time since startUs.
 */
package app.player;

public final class PositionTracker {
    public long startUs;
    public long lastTimeUs;
    public long lastPositionUs;
    public long lastEventUs;
    public int sampleCount;

    public final boolean isSettled(long dispatchTimeUs, long positionUs) {
        if (!update(dispatchTimeUs, positionUs)) {
            return false;
        }
        return sampleCount >= 2
                && dispatchTimeUs - startUs >= 6500L;
    }

    public final boolean update(long dispatchTimeUs, long positionUs) {
        if (dispatchTimeUs < 0L || positionUs < 0L) {
            reset();
            return false;
        }
        // The first call after reset skips this check. A clock that goes backwards or any change
        // in position restarts tracking, and then the new values are stored.
        if (lastTimeUs != -1L
                && (dispatchTimeUs < lastTimeUs || positionUs != lastPositionUs)) {
            reset();
        }
        lastTimeUs = dispatchTimeUs;
        lastPositionUs = positionUs;
        return true;
    }

    public final void reset() {
        startUs = -1L;
        lastTimeUs = -1L;
        lastPositionUs = -1L;
        lastEventUs = -1L;
        sampleCount = 0;
    }
}
