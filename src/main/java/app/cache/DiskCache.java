/*
 * Declares a cache that stores data under Glide keys through a Writer, maps a key to its File, and
 * can be cleared.
 */
package app.cache;

import java.io.File;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache.Writer;

public interface DiskCache {
    public void write(Key key, Writer writer);

    public File getFile(Key key);

    public void clear();
}
