package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;
import org.junit.Test;

/**
 * The guide finds a channel's programmes by its tvg-id (EPGBatchLoader asks EPGDao.getDetailedEntriesByNames for
 * rows whose channel key equals it; EpgChannelLoader and RecordingUpdateJob look channels up by the guide's key).
 */
public class ChaineTVEntityTest {

    @Test
    public void aChannelMeetsItsGuideRowsWhateverTheCaseOrSpacesOrDeviceLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ChaineTVEntity channel = new ChaineTVEntity();
            EPGEntity programme = new EPGEntity();
            channel.setTvgId(" TIVIBU.TR ");
            programme.setChannelKey("Tivibu.tr");
            assertEquals("tivibu.tr", channel.tvgId);
            assertEquals(channel.tvgId, programme.channelKey);

            // a row with a blank key is kept out of the guide
            programme.setChannelKey("  ");
            programme.startTime = "20260101120000 +0000";
            programme.endTime = "20260101130000 +0000";
            assertFalse(programme.validate());
        } finally {
            Locale.setDefault(before);
        }
    }
}
