/*
 * AtomicReference subclass with an extra plain value field, kept apart from its atomic value.
 */
package holder;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceHolder extends AtomicReference {
    private static final long serialVersionUID = 2404266111789071508L;
    public Object value;
}
