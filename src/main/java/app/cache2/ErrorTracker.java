/*
 * Collects diagnostic key/value fields and a bounded list of distinct errors for one operation,
 * with every mutating method holding the instance lock. Callers set the phase and other fields
 * such as source_index, then report throwables. recordError pulls an HTTP status from the cause
 * chain, notes the latest error phase, and numbers the first eight distinct errors with their
 * type, phase and current source_index. The map keeps insertion order, so fields stay in the order
 * they were first added.
 */
package app.cache2;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ErrorTracker {
    /**
     * Case-insensitive, and captures a code from 100 to 599 after HTTP, status or status code. For
     * example, "HTTP 404" gives "404" and "Status code: 503" gives "503".
     */
    public static final Pattern HTTP_STATUS_PATTERN = Pattern.compile("(?i)\\b(?:HTTP|status(?: code)?)\\s*[:=]?\\s*([1-5][0-9]{2})\\b");

    /**
     * Milliseconds since boot, taken at construction from a monotonic clock that ignores
     * wall-clock changes.
     */
    public final long startTimeMillis = SystemClock.elapsedRealtime();
    public final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
    public final ArrayList<Throwable> recordedErrors = new ArrayList<>();
    public Throwable lastThrowable;

    /**
     * Builds a new map on every call, independent of any tracker instance.
     */
    public static LinkedHashMap syntheticErrorAttributes() {
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("synthetic_error", "true");
        fields.put("original_trace_available", "false");
        return fields;
    }

    public final synchronized void setPhase(String phase) {
        this.putField(phase, "phase");
    }

    /**
     * A null value is stored as the text "null". A repeated name replaces the value but keeps the
     * key's original position.
     */
    public final synchronized void putField(Object value, String name) {
        this.fields.put(name, String.valueOf(value));
    }

    public final synchronized void recordError(String phase, Throwable error) {
        if (error == null) {
            return;
        }

        if (error == this.lastThrowable || this.recordedErrors.contains(error)) {
            return;
        }

        this.lastThrowable = error;
        // Cleared first so that a status from an earlier error does not remain when this error
        // carries none.
        this.fields.remove("http_status");

        // walk the cause chain (at most 8 levels) looking for an HTTP status code
        int i = 0;
        Throwable current = error;
        while (current != null && i < 8) {
            String message = current.getMessage();
            if (message != null) {
                Matcher matcher = ErrorTracker.HTTP_STATUS_PATTERN.matcher(message);
                // Each match overwrites the previous one, so the deepest matching message within
                // eight levels wins.
                if (matcher.find()) {
                    String status = matcher.group(1);
                    this.fields.put("http_status", status);
                }
            }
            Throwable cause = current.getCause();
            // Stops on a self-referencing cause, which would otherwise repeat the same throwable
            // until the cap.
            if (cause == current) {
                break;
            }
            current = current.getCause();
            ++i;
        }

        if (phase != null) {
            this.fields.put("last_error_phase", phase);
        }

        // Only the first eight distinct errors get numbered fields, but later ones still update
        // lastThrowable, http_status and last_error_phase. For example, the third accepted error
        // writes error_3_type, plus error_3_phase and error_3_source_index when those values
        // exist.
        if (this.recordedErrors.size() < 8) {
            this.recordedErrors.add(error);
            String typeKey = "error_" + this.recordedErrors.size() + "_type";
            String typeName = error.getClass().getSimpleName();
            String phaseKey = "error_" + this.recordedErrors.size() + "_phase";
            this.fields.put(typeKey, typeName);

            if (phase != null) {
                this.fields.put(phaseKey, phase);
            }

            String sourceIndex = this.fields.get("source_index");
            if (sourceIndex != null) {
                this.fields.put("error_" + this.recordedErrors.size() + "_source_index", sourceIndex);
            }
        }
    }

    /**
     * Uses the phase last stored by setPhase. When none was set, no phase fields are written.
     */
    public final synchronized void recordErrorInPhase(Throwable error) {
        this.recordError(this.fields.get("phase"), error);
    }
}
