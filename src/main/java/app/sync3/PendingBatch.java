/*
 * Mutable, unsynchronized holder of a name, a count and an item list.
 */
package app.sync3;

import java.util.ArrayList;

public final class PendingBatch {
    public int count;
    public final ArrayList items = new ArrayList();
    public String name;
}
