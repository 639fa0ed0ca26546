package app.epg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import com.albevo.wave_iptv.ChaineTVEntity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The guide selects a channel by the key its callers build ("playlist_channel", or the bare channel id); a group
 * switch (AllFavoritesLoader.selectGroup, ChannelClickListener.applyPendingGroup/updateGroupKey) holds or restores
 * the group key.
 */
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

    @Test
    public void favouritesHoldTheGroupKeyUntilAnOrdinaryGroupIsPickedAgain() {
        ChannelState state = ChannelState.INSTANCE;
        state.reset();
        state.setProvider(1L, 7L);
        state.updateGroupKey("News");
        state.selectGroup(-1001L, List.of(channel(1, 7), channel(2, 7)));
        state.selectGroup(-1001L, List.of(channel(1, 7), channel(2, 7)));
        assertEquals("groupId:-1001", state.getGroupKey());
        assertEquals(Long.valueOf(-1001L), state.getSelectedGroupId());
        // while favourites are pending, another key is refused and the list stays
        state.updateGroupKey("Sports");
        assertEquals("groupId:-1001", state.getGroupKey());
        assertEquals(2, state.getChannels().size());
        // back to an ordinary group: the key from before favourites returns and the list is emptied
        state.applyPendingGroup();
        assertFalse(state.isGroupPending());
        assertEquals("News", state.getGroupKey());
        assertEquals(0, state.getChannels().size());
        assertEquals(-1, state.getSelectedIndex());
    }

    @Test
    public void aNewGroupKeyEmptiesTheListAndTheSameKeyKeepsIt() {
        ChannelState state = ChannelState.INSTANCE;
        state.reset();
        state.setProvider(1L, 7L);
        state.updateGroupKey("News");
        state.updateChannels(List.of(channel(1, 7), channel(2, 7)));
        state.updateGroupKey("News");
        assertEquals(2, state.getChannels().size());
        state.updateGroupKey("Sports");
        assertEquals("Sports", state.getGroupKey());
        assertEquals(0, state.getChannels().size());
    }
}
