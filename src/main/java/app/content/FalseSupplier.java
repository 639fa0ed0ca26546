/*
 * A Supplier that always answers Boolean.FALSE and keeps no state.
 */
package app.content;

import java.util.function.Supplier;

public final class FalseSupplier implements Supplier<Boolean> {
    @Override
    public Boolean get() {
        return Boolean.FALSE;
    }
}
