/*
 * Pairs a label with a time in milliseconds; neither field can change.
 */
package app.ratings;

public final class TimedValue {
    public final String label;
    public final long timeMillis;

    public TimedValue(String label, long timeMillis) {
        this.label = label;
        this.timeMillis = timeMillis;
    }

}
