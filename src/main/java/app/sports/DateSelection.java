/*
 * Describes one local calendar day as a half-open millisecond range in the system default time
 * zone, and tests events against that range. The constructor derives the two bounds, a string key
 * made of the date and zone id, and a list of UTC dates built from the range. overlaps then
 * compares event times with the stored bounds. All fields are final and set once, so a change of
 * default zone needs a new instance.
 */
package app.sports;

import app.callbacks.ValueMapper;
import app.dispatch.LambdaDispatcher;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import kotlin.sequences.SequencesKt;

public final class DateSelection {
    public final long startMillis;
    public final long endMillis;
    public final String key;
    public final List dates;

    /**
     * Both bounds come from atStartOfDay, so a day with a daylight-saving shift spans 23 or 25
     * hours rather than a fixed 24.
     */
    public DateSelection(LocalDate localDate) {
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime relocatedLocalDateTime = localDate.atStartOfDay(zoneId);
        long startMillis = relocatedLocalDateTime.toInstant().toEpochMilli();
        this.startMillis = startMillis;
        long endMillis = localDate.plusDays(1L).atStartOfDay(zoneId).toInstant().toEpochMilli();
        this.endMillis = endMillis;
        String zoneIdString = zoneId.getId();
        this.key = localDate + ":" + zoneIdString;
        Instant startInstant = Instant.ofEpochMilli(startMillis);
        ZoneOffset zoneOffset = ZoneOffset.UTC;
        LocalDate relocatedDate = startInstant.atZone(zoneOffset).toLocalDate();
        // The UTC dates of the first and last millisecond can differ. In a zone two hours ahead of
        // UTC, local midnight is 22:00 UTC on the previous UTC date, while the last millisecond is
        // 21:59:59.999 UTC on the same date as the local day.
        LocalDate endDate = Instant.ofEpochMilli(endMillis - 1L).atZone(zoneOffset).toLocalDate();
        // The list comes from a sequence seeded with the first UTC date, whose next element comes
        // from ValueMapper, cut off by a LambdaDispatcher holding the last UTC date.
        this.dates = SequencesKt.toList(SequencesKt.takeWhile(SequencesKt.generateSequence(relocatedDate, new ValueMapper(13)), (kotlin.jvm.functions.Function1) new LambdaDispatcher(endDate, 4)));
    }

    /**
     * Returns false for any start at or before zero. With atReferenceTime true, referenceTime must
     * fall inside both this day and the event. Otherwise the event must start inside this day and
     * not have ended by referenceTime. Example: an event starting at 10:00 with end 0 gets end
     * 13:00, so a reference of 12:00 on that day matches in both modes.
     */
    public final boolean overlaps(long start, long end, long referenceTime, boolean atReferenceTime) {
        boolean matches = true;
        if (start <= 0) {
            return false;
        } else {
            // Events without a valid end are assumed to last three hours
            if (end <= start) {
                end = start + 10800000;
            }
            long dayEnd = this.endMillis;
            long startMillis = this.startMillis;
            if (atReferenceTime) {
                if (!(referenceTime < dayEnd && startMillis <= referenceTime && start <= referenceTime && referenceTime < end ? matches : false)) {
                    return false;
                }
            } else {
                if (!(start < dayEnd && startMillis <= start && end > referenceTime)) {
                    return false;
                }
            }
            return true;
        }
    };
}
