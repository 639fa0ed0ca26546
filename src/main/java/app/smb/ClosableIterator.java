/*
 * An Iterator that can be used in try-with-resources, with close narrowed to throw no checked
 * exception.
 */
package app.smb;

import java.util.Iterator;

public interface ClosableIterator extends Iterator, AutoCloseable
{
    @Override
    void close();
}
