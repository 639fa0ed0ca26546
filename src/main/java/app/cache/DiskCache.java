package app.cache;

import java.io.File;

import app.key.CacheKey;
import app.adapter.AdapterHolder;

/**
 * Key-addressed file store: write fills an entry for a key, getFile returns its file.
 */
public interface DiskCache {
    public void write(CacheKey key, AdapterHolder writer);

    public File getFile(CacheKey key);

    public void clear();
}
