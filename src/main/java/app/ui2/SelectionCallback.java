/*
 * Callback that receives a set of string keys when a selection changes.
 */
package app.ui2;

import java.util.Set;

public interface SelectionCallback {
    void onSelectionChanged(Set<String> keys);
}
