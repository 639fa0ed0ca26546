/*
 * Pairs a label with a percentage forced into the range 0 to 100.
 */
package app.ui;

public final class ClampedPercent {
    public final String label;
    public final int percent;

    public ClampedPercent(int i, String label) {
        this.percent = Math.max(0, Math.min(100, i));
        this.label = label;
    }
}
