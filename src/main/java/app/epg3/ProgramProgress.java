package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * A channel of the history list with its current programme: title, description, start and end
 * (epoch ms) and how far the programme has run, in percent.
 */
public final class ProgramProgress {
    public ChaineTVEntity channel;
    public String title;
    public String description;
    public long startTime;
    public long endTime;
    public int percent;

    /**
     * Recomputes percent from startTime/endTime and the current time, clamped to 0..100; a range
     * that is unknown or empty gives 0.
     */
    public void updateProgress() {
        long start = startTime;
        long end = endTime;
        if (start <= 0L || end <= start) {
            percent = 0;
            return;
        }
        long elapsed = System.currentTimeMillis() - start;
        percent = (int) Math.max(0L, Math.min(100L, elapsed * 100L / (end - start)));
    }
}
