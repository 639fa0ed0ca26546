package app.diagnostics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The update report screen's "send diagnostic" (UpdateReportViewModel -> OrderSaveRunnable ->
 * EpgDiagnosticReport.sendReport): submitToCrashlytics builds the report's context through these
 * steps, so only allowed, redacted fields leave the device, in bounded amounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateReportJsonTest {

    @Test
    public void failedRefreshReportKeepsOnlyAllowedRedactedFields() throws Exception {
        JSONObject report = new JSONObject()
                .put("environment", new JSONObject().put("model", "Box 4K").put("user_email", "bob@example.com"))
                .put("details", new JSONObject().put("phase", "parse").put("inserted", 1200)
                        .put("error_3_type", "IOException").put("error_9_type", "x").put("password", "pw"));
        JSONObject context = new JSONObject();

        UpdateReportJson.putFilteredObject(report.optJSONObject("environment"), context, "environment", 32);
        UpdateReportJson.putFilteredObject(report.optJSONObject("details"), context, "details", 64);

        JSONObject environment = context.getJSONObject("environment");
        assertEquals(1, environment.length());
        assertEquals("Box 4K", environment.getString("model"));
        JSONObject details = context.getJSONObject("details");
        assertEquals(3, details.length());
        assertEquals("parse", details.getString("phase"));
        assertEquals("1200", details.get("inserted"));
        assertEquals("IOException", details.getString("error_3_type"));
        assertFalse(details.has("error_9_type"));
    }

    @Test
    public void entryCapCountsKeptKeysOnly() throws Exception {
        JSONObject details = new JSONObject().put("password", "pw").put("phase", "a").put("inserted", 3).put("duration_ms", 9);
        JSONObject context = new JSONObject();

        UpdateReportJson.putFilteredObject(details, context, "details", 2);

        assertEquals(2, context.getJSONObject("details").length());
    }

    @Test
    public void textIsRedactedBeforeItIsCut() {
        assertEquals("user=[redacted", UpdateReportJson.truncate(14, "user=bob@example.com"));
    }

    @Test
    public void errorChainListsSuppressedBeforeCauseWithFirstFrameOnly() throws Exception {
        JSONObject error = new JSONObject().put("type", "UpdateException").put("message", "refresh failed")
                .put("frames", new JSONArray()
                        .put(new JSONObject().put("class", "a.Parser").put("method", "read").put("line", 40))
                        .put(new JSONObject().put("class", "a.Other").put("method", "x").put("line", 1)))
                .put("suppressed", new JSONArray().put(new JSONObject().put("type", "CloseException")))
                .put("cause", new JSONObject().put("type", "SocketTimeoutException")
                        .put("frames", new JSONArray().put(new JSONObject().put("class", "b.Net").put("method", "get"))));
        JSONArray chain = new JSONArray();

        UpdateReportJson.appendErrorChain(error, chain, 0);

        assertEquals(3, chain.length());
        assertEquals("UpdateException", chain.getJSONObject(0).getString("type"));
        assertEquals("a.Parser.read:40", chain.getJSONObject(0).getJSONArray("origin").getString(0));
        assertEquals(1, chain.getJSONObject(0).getJSONArray("origin").length());
        assertEquals("CloseException", chain.getJSONObject(1).getString("type"));
        assertEquals("SocketTimeoutException", chain.getJSONObject(2).getString("type"));
        assertEquals("b.Net.get:-1", chain.getJSONObject(2).getJSONArray("origin").getString(0));
    }

    @Test
    public void errorChainStopsAtSixLevelsAndEightEntries() throws Exception {
        JSONObject deep = new JSONObject().put("type", "E9");
        for (int i = 8; i >= 0; i--) {
            deep = new JSONObject().put("type", "E" + i).put("cause", deep);
        }
        JSONArray chain = new JSONArray();
        UpdateReportJson.appendErrorChain(deep, chain, 0);
        assertEquals(6, chain.length());

        JSONArray three = new JSONArray().put(new JSONObject().put("type", "S")).put(new JSONObject().put("type", "S"))
                .put(new JSONObject().put("type", "S")).put(new JSONObject().put("type", "S"));
        JSONObject wide = new JSONObject().put("type", "W").put("suppressed", new JSONArray()
                .put(new JSONObject().put("type", "A").put("suppressed", three))
                .put(new JSONObject().put("type", "B").put("suppressed", three))
                .put(new JSONObject().put("type", "C").put("suppressed", three)));
        chain = new JSONArray();
        UpdateReportJson.appendErrorChain(wide, chain, 0);
        assertEquals(8, chain.length());
    }

    @Test
    public void sourceFailuresSummariseTheFirstFiveSlots() throws Exception {
        JSONArray entries = new JSONArray()
                .put(new JSONObject().put("index", 2).put("total", 3).put("name", "Guide FR")
                        .put("exception", new JSONObject().put("type", "HttpException")))
                .put("not an object");
        for (int i = 0; i < 5; i++) {
            entries.put(new JSONObject().put("name", "later " + i));
        }

        JSONArray summaries = UpdateReportJson.summarizeEntries(entries);

        assertEquals(4, summaries.length());
        JSONObject first = summaries.getJSONObject(0);
        assertEquals(2, first.getInt("index"));
        assertEquals(3, first.getInt("total"));
        assertEquals("Guide FR", first.getString("name"));
        assertEquals("HttpException", first.getString("type"));
        assertEquals(0, summaries.getJSONObject(1).getInt("index"));
        assertFalse(summaries.getJSONObject(1).has("type"));
    }
}
