/*
 * Immutable holder pairing a Double value with an Integer count.
 */
package app.dispatch;

public final class NumberPair {
    public final Double value;
    public final Integer count;

    public NumberPair(Double value, Integer count) {
        this.value = value;
        this.count = count;
    }
}
