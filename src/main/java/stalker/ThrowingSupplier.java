/*
 * Produces a value on demand and may fail with StalkerConfigException.
 */
package stalker;

public interface ThrowingSupplier {
    Object produce() throws StalkerConfigException;
}
