/*
 * Running tallies for one key: accumulate counts each TableCopyResult as marked or plain and adds
 * its inserted and skipped counts to firstTotal and secondTotal.
 */
package app.core;

public final class StreamStats {
    public int key;

    public int markedCount;
    public int plainCount;

    public long startTimestamp;
    public long endTimestamp;

    public int firstTotal;
    public int secondTotal;

    public boolean marked;

    public StreamStats(int key) {
        // -1 marks timestamps that are not yet set; the no-argument constructor leaves them at 0.
        this.startTimestamp = -1;
        this.endTimestamp = -1;
        this.key = key;
    }

    public void accumulate(TableCopyResult apiCall) {
        if (apiCall.marked) {
            this.markedCount++;
        } else {
            this.plainCount++;
        }
        this.firstTotal += apiCall.insertedCount;
        this.secondTotal += apiCall.skippedCount;
    }

    public StreamStats() {
    }
}
