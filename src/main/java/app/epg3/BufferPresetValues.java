package app.epg3;

/**
 * The load-control numbers of one buffer preset, in milliseconds: the buffer needed to start
 * playback, the minimum and maximum buffer, the buffer needed after a rebuffer, and the back
 * buffer kept behind the playhead.
 */
public final class BufferPresetValues {
    public final int playbackBufferMs;
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int rebufferMs;
    public final int backBufferMs;

    public BufferPresetValues(int playbackBufferMs, int minBufferMs, int maxBufferMs, int rebufferMs, int backBufferMs) {
        this.playbackBufferMs = playbackBufferMs;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.rebufferMs = rebufferMs;
        this.backBufferMs = backBufferMs;
    }
}
