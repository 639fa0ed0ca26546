/*
 * Comparator with two modes. Mode 0 orders ChannelLink objects by name. Any other mode orders File
 * objects by lastModified, oldest first. Kotlin's compareValues places null before non-null
 * values.
 */
package app.core;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SortComparator
        implements Comparator {
    public final int mode;

    public SortComparator(int sortMode) {
        this.mode = sortMode;
    }

    public final int compare(Object paramA, Object paramB) {
        switch (this.mode) {
            default:
                return ComparisonsKt.compareValues(Long.valueOf(((File) paramA).lastModified()), Long.valueOf(((File) paramB).lastModified()));
            case 0:
                return ComparisonsKt.compareValues(((ChannelLink)paramA).name, ((ChannelLink)paramB).name);
        }
    }
}
