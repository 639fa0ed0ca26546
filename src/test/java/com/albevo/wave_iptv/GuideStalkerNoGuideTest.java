package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;

import com.albevo.wave_iptv.onboarding.AppIntroStalkerTest;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A Stalker portal that answers no guide (get_epg_info 404): the guide shows its channels all the same, without a programme. */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideStalkerNoGuideTest {

    @Test
    public void aPortalWithoutGuideStillShowsTheChannels() throws Exception {
        AppIntroStalkerTest.PORTAL.remove("itv/get_epg_info");
        assertEquals(List.of("1 · News One|Programme unavailable", "2 · News Two|Programme unavailable"), GuideStalkerTest.newsRowsAfterImport());
    }
}
