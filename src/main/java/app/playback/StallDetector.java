package app.playback;

/** Stall and buffering flags of the live stream, cleared when playback is healthy again. */
public final class StallDetector {
    public boolean stalled;
    public boolean buffering;

    public final void reset() {
        this.stalled = false;
        this.buffering = false;
    }
}
