/*
 * Checks SeekHelper.seekBy against a minimal SimpleBasePlayer with one item, a fixed content
 * position and an optional seek command. The helper must return true and seek to the position plus
 * the offset, held between 0 and the item's duration. With an unknown duration, or with seeking in
 * the item not allowed, it must return false and never reach handleSeek.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's back/forward 10 s buttons (MultiActionClickListener) seek through SeekHelper.seekBy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeekHelperTest {

    /** A player at positionMs of an item of durationUs; records where it was asked to seek. */
    private static final class ItemPlayer extends SimpleBasePlayer {
        /**
         * Item duration in microseconds, as MediaItemData takes it, so 60_000_000 is 60 s.
         */
        final long durationUs;
        final long positionMs;
        final boolean seekable;
        /**
         * Last position passed to handleSeek, or -1 if no seek reached the player.
         */
        long seekedToMs = -1;

        ItemPlayer(long durationUs, long positionMs, boolean seekable) {
            // SimpleBasePlayer is bound to a looper; under Robolectric the main looper belongs to
            // the test thread.
            super(Looper.getMainLooper());
            this.durationUs = durationUs;
            this.positionMs = positionMs;
            this.seekable = seekable;
        }

        @Override
        protected State getState() {
            Commands.Builder commands = new Commands.Builder();
            // Without COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM in the available commands, the helper is
            // expected to refuse the seek.
            if (seekable) {
                commands.add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM);
            }
            return new State.Builder()
                    .setAvailableCommands(commands.build())
                    .setPlaylist(ImmutableList.of(new MediaItemData.Builder("item").setDurationUs(durationUs).build()))
                    .setContentPositionMs(positionMs)
                    .build();
        }

        @Override
        protected ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
            // Only the target is recorded; the future completes at once, so the seek settles
            // without waiting.
            seekedToMs = positionMs;
            return Futures.immediateVoidFuture();
        }
    }

    @Test
    public void forwardTenSecondsMovesThePosition() {
        ItemPlayer player = new ItemPlayer(60_000_000L, 5_000L, true);

        assertTrue(SeekHelper.seekBy(player, 10_000L));
        assertEquals(15_000L, player.seekedToMs);
    }

    @Test
    public void seekIsClampedToTheStartAndTheEnd() {
        ItemPlayer early = new ItemPlayer(60_000_000L, 5_000L, true);
        assertTrue(SeekHelper.seekBy(early, -10_000L));
        assertEquals(0L, early.seekedToMs);

        ItemPlayer late = new ItemPlayer(60_000_000L, 55_000L, true);
        // 55 s plus 10 s is 65 s, held at the 60 s duration.
        assertTrue(SeekHelper.seekBy(late, 10_000L));
        assertEquals(60_000L, late.seekedToMs);
    }

    @Test
    public void unknownDurationOrNoSeekCommandIsRefused() {
        // An unset duration gives no end to hold the seek within, and the helper returns false.
        ItemPlayer live = new ItemPlayer(C.TIME_UNSET, 5_000L, true);
        assertFalse(SeekHelper.seekBy(live, 10_000L));
        assertEquals(-1L, live.seekedToMs);

        ItemPlayer locked = new ItemPlayer(60_000_000L, 5_000L, false);
        assertFalse(SeekHelper.seekBy(locked, 10_000L));
        assertEquals(-1L, locked.seekedToMs);
    }
}
