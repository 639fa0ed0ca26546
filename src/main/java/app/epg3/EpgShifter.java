/*
 * Shifts XMLTV-style programme start and end timestamps by the user's timezone offset.
 * loadShiftedEpg reads the offset from EpgTimezone and loads the playlist's programme summaries
 * through ChannelEpgRepository. It then rebuilds each entry through shiftEntity, which copies the
 * entity and rewrites both times with shiftTime. shiftTime normalises the string, parses it with
 * dateFormatter, subtracts the offset and formats the result back.
 */
package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.EPGEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.EpgTimezone;
import app.core.XmltvDateParser;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public abstract class EpgShifter {

    /**
     * Formatting is pinned to UTC, so every shifted string comes out with a +0000 offset whatever
     * offset the input had.
     */
    public static final org.threeten.bp.format.DateTimeFormatter dateFormatter =
            org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(org.threeten.bp.ZoneOffset.UTC);


    public static final LinkedHashMap loadShiftedEpg(long playlistId, Context context, List streamIds) {
        // getClass() forces a NullPointerException when context or streamIds is null.
        context.getClass();
        streamIds.getClass();
        long offset = EpgTimezone.getOffsetMillis(context);
        // Build a SHIFTED map (new LinkedHashMap)
        Map rawMap = ChannelEpgRepository.loadEpgSummaryBlocking(playlistId, context, streamIds).programs;
        // mapCapacity sizes the new map for all entries up front, and LinkedHashMap keeps the
        // source map's iteration order.
        LinkedHashMap shifted = new LinkedHashMap(MapsKt.mapCapacity(rawMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) rawMap.entrySet()) {
            Object value = entry.getValue();
            shifted.put(entry.getKey(), shiftEntity((EPGEntity) value, offset));
        }
        return shifted;
    }

    public static EPGEntity shiftEntity(EPGEntity entityObject, long offsetMillis) {
        entityObject.getClass();
        // Create a copy with shifted times
        EPGEntity shifted = entityObject.copy();
        shifted.description = entityObject.description;
        // Every shifted copy is unhidden, whatever the source entity's hidden flag was.
        shifted.hidden = false;
        shifted.startTime = shiftTime(offsetMillis, entityObject.startTime);
        shifted.endTime = shiftTime(offsetMillis, entityObject.endTime);
        return shifted;
    }

    public static final String shiftTime(long offsetMillis, String timeString) {
        if (timeString != null && !StringsKt.isBlank(timeString)) {
            // With a zero offset the original string is returned untouched, without normalising or
            // reformatting it to UTC.
            if (offsetMillis == 0L) return timeString;
            String normalized = XmltvDateParser.normalizeDate(timeString);
            // A string that still does not match the pattern after normalisation throws
            // DateTimeParseException, and nothing here catches it.
            org.threeten.bp.OffsetDateTime zoned = org.threeten.bp.OffsetDateTime.parse(normalized, dateFormatter);
            org.threeten.bp.Instant shifted = zoned.toInstant();
            if (offsetMillis != Long.MIN_VALUE) {
                // The offset is subtracted, so an offset of 3600000 moves the instant one hour
                // earlier.
                shifted = shifted.plusMillis(-offsetMillis);
            } else {
                // safe two-step to avoid overflow
                shifted = shifted.plusMillis(Long.MAX_VALUE).plusMillis(1L);
            }
            return dateFormatter.format(shifted);
        }
        // A null or blank time string is returned as given.
        return timeString;
    }
}
