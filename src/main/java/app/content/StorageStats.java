/*
 * Mutable holder for storage totals in bytes, the time of the update, a path and a file list.
 */
package app.content;

import java.util.ArrayList;

public final class StorageStats {
    public long totalBytes;
    public long availableBytes;
    public long usedBytes;
    public long updatedAt;
    public String path;
    public ArrayList files;
}
