/*
 * Maps between items and their integer positions.
 */
package app.expand;

public interface ItemLookup {
    int indexOf(Object obj);

    Object itemAt(int i);
}
