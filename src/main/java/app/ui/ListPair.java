/*
 * Holds two lists in final fields and replaces either null argument with the shared empty list, so
 * neither field is ever null.
 */
package app.ui;

import java.util.Collections;
import java.util.List;

public final class ListPair<T>
{
	@SuppressWarnings({ "unchecked", "rawtypes" })
    public ListPair(final List<T> a, final List<T> b) {
        this.first = ((a == null) ? Collections.EMPTY_LIST : a);
        this.second = ((b == null) ? Collections.EMPTY_LIST : b);
    }
    
    public final List<T> first;
    public final List<T> second;
}
