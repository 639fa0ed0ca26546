/*
 * Summarises a report operation for display: per-status counts from the state JSON, their total,
 * one page of items and whether more pages follow. A missing counts object yields all zeros.
 */
package app.privavia.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ReportState {
    /**
     * A lowercase letter, then up to 79 lowercase letters, digits or underscores, so 80 characters
     * at most.
     */
    public static final Pattern ERROR_CODE_PATTERN = Pattern.compile("[a-z][a-z0-9_]{0,79}");
    public final long updatedAt;
    public final int confirmed;
    public final int pending;
    public final int rejected;
    public final int unrecognized;
    public final int alreadyPresent;
    public final int excluded;
    public final int total;
    public final List<ReportItem> items;
    public final boolean running;
    public final int filteredTotal;
    public final int offset;
    public final boolean hasMore;

    public ReportState(JSONObject jSONObject, ArrayList<ReportItem> arrayList, boolean running, String str, int i) {
        jSONObject.optString("operation", "actions");
        jSONObject.optLong("startedAt");
        this.updatedAt = jSONObject.optLong("updatedAt");
        jSONObject.optLong("finishedAt");
        JSONObject optJSONObject = jSONObject.optJSONObject("counts");
        if (optJSONObject == null) {
            optJSONObject = new JSONObject();
        }
        this.confirmed = optJSONObject.optInt("confirmed");
        this.pending = optJSONObject.optInt("pending");
        this.rejected = optJSONObject.optInt("rejected");
        this.unrecognized = optJSONObject.optInt("unrecognized");
        this.alreadyPresent = optJSONObject.optInt("already_present");
        this.excluded = optJSONObject.optInt("excluded");
        // The sum of the six counts; keys absent from counts add 0.
        this.total = ((((this.confirmed + this.pending) + this.rejected) + this.unrecognized) + this.alreadyPresent) + this.excluded;
        this.items = Collections.unmodifiableList(arrayList);
        this.running = running;
        // An empty filter counts every status
        this.filteredTotal = !str.isEmpty() ? optJSONObject.optInt(str) : this.total;
        this.offset = i;
        // For example, filteredTotal 250, offset 200 and 50 items give 250 < 250, so hasMore is
        // false; 49 items would leave it true.
        this.hasMore = (arrayList.size() + i) < this.filteredTotal;
    }
}
