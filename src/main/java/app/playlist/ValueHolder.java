/*
 * Wraps a value with a mutable consumed flag that starts false.
 */
package app.playlist;

public final class ValueHolder {
    public final Object value;
    public boolean consumed;

    public ValueHolder(Object value) {
        this.value = value;
    }

}
