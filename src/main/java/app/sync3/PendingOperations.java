/*
 * Holder of insert, update and delete lists plus an id, with all three lists starting empty.
 */
package app.sync3;

import java.util.ArrayList;

public final class PendingOperations {
    public final ArrayList inserts;
    public final ArrayList updates;
    public final ArrayList deletes;
    public long id;

    /**
     * Argument 1 leaves id at Java's default of 0; any other value sets id to -1. Every argument
     * gets fresh empty lists.
     */
    public PendingOperations(int i) {
        switch (i) {
            case 1:
                this.inserts = new ArrayList();
                this.updates = new ArrayList();
                this.deletes = new ArrayList();
                return;
            default:
                this.inserts = new ArrayList();
                this.updates = new ArrayList();
                this.deletes = new ArrayList();
                this.id = -1L;
                return;
        }
    }
}
