package app.core;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class TimestampParserTest {

    private static JSONObject json(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    @Test
    public void millisecondsAreScaledToSecondsAndOffsetsAreRead() throws Exception {
        assertEquals(1700000000, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", 1700000000000L)}, "added"));
        assertEquals(1700000000, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", "1700000000.9")}, "added"));
        // "10:00 +0100" is read as 09:00 UTC
        assertEquals(1704099600, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", "2024-01-01 10:00 +0100")}, "added"));
    }

    @Test
    public void unusableValuesFallThroughToTheNextObject() throws Exception {
        JSONObject[] objects = {null, json("added", "null"), json("added", -5), json("added", "1600000000")};
        assertEquals(1600000000, TimestampParser.parseEpochSeconds(objects, "added"));
        assertEquals(0, TimestampParser.parseEpochSeconds(new JSONObject[]{json("added", "not a date")}, "added"));
    }
}
