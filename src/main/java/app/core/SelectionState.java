/*
 * Mutable selection holder: a set of selected ids plus a flag.
 */
package app.core;

import java.util.HashSet;

public final class SelectionState {
    public final HashSet<Long> selectedIds = new HashSet<Long>();
    public boolean selected;
}
