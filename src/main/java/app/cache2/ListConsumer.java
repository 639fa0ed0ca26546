/*
 * Accepts a whole list in one call, as a single batch.
 */
package app.cache2;

import java.util.ArrayList;

public interface ListConsumer {
    void insertBatch(ArrayList list);
}
