/*
 * Orders files largest first by the size ContentStorageManager.getSize reports, for sorting file
 * lists.
 */
package app.content;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FileKeyComparator implements Comparator {
    public final int order;
    public final ContentStorageManager owner;

    public FileKeyComparator(ContentStorageManager owner, int order) {
        this.order = order;
        this.owner = owner;
    }

    // Both variants sort files by descending size
    @Override
    public final int compare(Object a, Object b) {
        // The arguments are swapped before comparing. Example: with a at 10 bytes and b at 20,
        // compareValues(20, 10) is positive, so a sorts after b. Equal sizes compare as 0, so a
        // stable sort keeps their order.
        switch (this.order) {
            case 0: {
                File second = (File) a;
                File first = (File) b;
                long firstSize = ContentStorageManager.getSize(first);
                long secondSize = ContentStorageManager.getSize(second);
                return ComparisonsKt.compareValues(firstSize, secondSize);
            }
            default: {
                File second = (File) a;
                File first = (File) b;
                long firstSize = ContentStorageManager.getSize(first);
                long secondSize = ContentStorageManager.getSize(second);
                return ComparisonsKt.compareValues(firstSize, secondSize);
            }
        }
    }
}
