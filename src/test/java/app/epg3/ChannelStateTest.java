package app.epg3;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.albevo.wave_iptv.ChaineTVEntity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guide selects a channel by the key its callers build ("playlist_channel", or the bare channel id). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelStateTest {

    private static ChaineTVEntity channel(int id, long playlistId) {
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.id = id;
        channel.sourceId = playlistId;
        return channel;
    }

    @Test
    public void scopedAndBareKeysSelectTheirRow() {
        ChannelState state = ChannelState.INSTANCE;
        state.reset();
        state.setProvider(1L, 7L);
        ChaineTVEntity hidden = channel(40, 7);
        hidden.hidden = true;
        // the same channel id in two playlists
        state.updateChannels(List.of(hidden, channel(41, 7), channel(42, 9), channel(42, 7)));
        assertEquals(0, state.getSelectedIndex());
        state.selectChannel("7_42");
        assertEquals(2, state.getSelectedIndex());
        state.selectChannel("41");
        assertEquals(0, state.getSelectedIndex());
        // a bare id takes the row of the provider's own playlist
        state.selectChannel("42");
        assertEquals(2, state.getSelectedIndex());
        // a reload in another order keeps the selected channel, not its old row
        state.updateChannels(List.of(channel(42, 7), channel(41, 7), channel(42, 9)));
        assertEquals(0, state.getSelectedIndex());
    }
}
