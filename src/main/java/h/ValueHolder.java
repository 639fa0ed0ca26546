package h;

/**
 * Holds one value handed to a provider (for example the application Context).
 */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
