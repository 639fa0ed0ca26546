/*
 * Checks how TimestampParser turns a JSON field into epoch seconds by trying each object of an
 * array until one yields a usable value, and how resolveTimestamp picks which part of a VOD info
 * answer supplies the added time.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import org.json.JSONObject;
import org.junit.Test;

public class TimestampParserTest {

    private static JSONObject json(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    @Test
    public void millisecondsAreScaledToSecondsAndOffsetsAreRead() throws Exception {
        // A 13-digit number is read as milliseconds, so 1700000000000 becomes 1700000000.
        assertEquals(1700000000, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", 1700000000000L)}, "added"));
        // The fractional string is cut to whole seconds, not rounded: .9 is dropped.
        assertEquals(1700000000, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", "1700000000.9")}, "added"));
        // "10:00 +0100" is read as 09:00 UTC
        assertEquals(1704099600, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", "2024-01-01 10:00 +0100")}, "added"));
    }

    @Test
    public void unusableValuesFallThroughToTheNextObject() throws Exception {
        // The null slot, the literal string "null" and the negative -5 are each passed over, so
        // the fourth object supplies 1600000000.
        JSONObject[] objects = {null, json("added", "null"), json("added", -5), json("added", "1600000000")};
        assertEquals(1600000000, TimestampParser.parseEpochSeconds(objects, "added"));
        // A value nothing can parse gives 0 instead of an exception.
        assertEquals(0, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", "not a date")}, "added"));
    }

    @Test
    public void slashDatesAreReadDayFirst() throws Exception {
        // The expected value is midnight in the system zone, so the assertion holds whatever zone
        // the test runs in.
        long march2 = LocalDate.of(2024, 3, 2).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(march2, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", "02/03/2024")}, "added"));
    }

    @Test
    public void addedTimeComesFromTheItemDataThenInfoThenRootAndLastModifiedOnlyWithoutOne() throws Exception {
        // as the films screen reads an Xtream get_vod_info answer (InfoFillConsumer)
        JSONObject answer = json("added", "1400000000").put("info", json("added", "1500000000"));
        assertEquals(1500000000, TimestampParser.resolveTimestamp(0, "movie_data", answer));
        answer.put("movie_data", json("added", "1600000000"));
        assertEquals(1600000000, TimestampParser.resolveTimestamp(0, "movie_data", answer));
        JSONObject modifiedOnly = json("last_modified", "1300000000");
        // With only last_modified present, a nonzero first argument comes back unchanged, and with
        // 0 the last_modified value is used.
        assertEquals(5, TimestampParser.resolveTimestamp(5, "movie_data", modifiedOnly));
        assertEquals(1300000000, TimestampParser.resolveTimestamp(0, "movie_data", modifiedOnly));
    }
}
