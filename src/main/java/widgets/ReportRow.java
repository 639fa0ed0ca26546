package widgets;

/**
 * One parsed line of a diagnostics report: its row kind, the label before the colon and the value
 * after it (MESSAGE rows carry an empty label and the whole line as value).
 */
public final class ReportRow {
    public final int kind;
    public final String label;
    public final String value;

    public ReportRow(int kind, String label, String value) {
        this.kind = kind;
        this.label = label;
        this.value = value;
    }
}
