package cifs;

import java.io.UncheckedIOException;

import app.smb.ClosableIterator;
import org.codelibs.jcifs.smb.CIFSException;
import org.codelibs.jcifs.smb.CloseableIterator;
import org.codelibs.jcifs.smb.SmbResource;

/**
 * Directory listings on an SMB share. The iterators hold the open directory handle until they are
 * closed, so callers close them (try-with-resources, use { }) and close each child they inspect.
 */
public final class SmbFiles {

    private SmbFiles() {
    }

    /** The entries of the directory, typed for Kotlin callers that read each child. */
    public static CloseableIterator<SmbResource> children(SmbResource directory) throws CIFSException {
        return directory.children();
    }

    /**
     * The same listing behind an iterator whose close() throws nothing checked; a failure to
     * close the handle comes out as UncheckedIOException.
     */
    public static ClosableIterator listChildren(SmbResource directory) throws CIFSException {
        final CloseableIterator<SmbResource> entries = directory.children();
        return new ClosableIterator() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public Object next() {
                return entries.next();
            }

            @Override
            public void close() {
                try {
                    entries.close();
                } catch (CIFSException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }
}
