/*
 * Callback interface that receives one raw ArrayList batch of records.
 */
package app.cache2;

import java.util.ArrayList;

public interface RecordBatchConsumer {
    void consume(ArrayList records);
}
