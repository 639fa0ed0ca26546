/*
 * Immutable pair of a nullable Long id and a string label.
 */
package app.epg3;

public final class NumericLabelPair {
    public final Long numericId;
    public final String label;

    public NumericLabelPair(Long numericId, String label) {
        this.numericId = numericId;
        this.label = label;
    }
}
