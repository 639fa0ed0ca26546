package widget;

/**
 * A pair of int values read back as first and second.
 */
public final class ValueHolder {
    public final int firstValue;
    public final int secondValue;

    public ValueHolder(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
