package app.playback;

import androidx.media3.common.C;
import androidx.media3.common.Player;

/**
 * Seeks a player by an offset, clamped to the current item's known duration.
 * Returns false when seeking is unavailable, the duration is unknown, or the seek fails.
 */
public final class SeekHelper {
    public final int type;

    public SeekHelper(int type) {
        this.type = type;
    }

    private final void consume(Object value) {}

    public static boolean seekBy(Player player, long deltaMs) {
        if (player == null) return false;
        if (!player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) return false;

        long dur = player.getDuration();
        if (dur == C.TIME_UNSET) return false;
        // A zero or negative duration gives no range to clamp into, so the seek is refused.
        if (dur <= 0L) return false;

        long pos = player.getCurrentPosition();
        // Example: at 5000 ms with a delta of -8000, the target of -3000 is clamped to 0.
        long target = pos + deltaMs;
        if (target > dur) target = dur;
        if (target < 0L) target = 0L;

        try {
            player.seekTo(target);
            return true;
        } catch (RuntimeException ignore) {
            return false;
        }
    }
}
