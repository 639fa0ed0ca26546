/*
 * Puts a guide reply into the shared Stalker portal in which each of the two channels has one
 * programme, with start and stop given as fourteen-digit local date-times and no offset. It then
 * runs the shared import-and-open helper and expects each channel row to show its programme as
 * airing now.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;

import com.albevo.wave_iptv.onboarding.AppIntroStalkerTest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A Stalker portal whose guide gives start and stop as compact fourteen-digit date-times (no offset): the guide shows the programme airing now. */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideStalkerCompactTimesTest {

    @Test
    public void compactGuideTimesGiveTheProgrammeAiringNow() throws Exception {
        // The pattern gives year to second with no zone, such as 20240101123000; Locale.US keeps
        // the digits ASCII whatever the default locale.
        SimpleDateFormat compact = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        compact.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        long now = System.currentTimeMillis();
        // The span runs from six hours before now to six hours after. Now stays inside it even if
        // the reader takes these times in a zone up to six hours away from London.
        String start = compact.format(new Date(now - 6 * 3600_000L)), stop = compact.format(new Date(now + 6 * 3600_000L));
        AppIntroStalkerTest.PORTAL.put("itv/get_epg_info", "{\"js\":{\"data\":{"
                + "\"11\":[{\"name\":\"Portal News\",\"start\":\"" + start + "\",\"stop\":\"" + stop + "\"}],"
                + "\"12\":[{\"name\":\"Talk Hour\",\"start\":\"" + start + "\",\"stop\":\"" + stop + "\"}]}}}");
        // Each row reads "number · channel name|title airing now", in the order the portal's first
        // genre lists its channels.
        assertEquals(List.of("1 · News One|Portal News", "2 · News Two|Talk Hour"), GuideStalkerTest.newsRowsAfterImport());
    }
}
