/*
 * Input stream over an SMB file that also owns the SmbFile and the CIFSContext it came from.
 * Closing the stream closes all three in order: the stream, then the file, then the context.
 * Nested finally blocks make each later close run even if an earlier one throws.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;

import org.codelibs.jcifs.smb.CIFSContext;
import org.codelibs.jcifs.smb.impl.SmbFile;
import org.codelibs.jcifs.smb.impl.SmbFileInputStream;

public final class ChainedInputStream extends FilterInputStream {
    public final SmbFile middleStream;
    public final CIFSContext lastStream;

    public ChainedInputStream(SmbFileInputStream is, SmbFile middleStream, CIFSContext lastStream) {
        super(is);
        this.middleStream = middleStream;
        this.lastStream = lastStream;
    }

    public final void close() throws IOException {
        SmbFile middleStream = this.middleStream;
        CIFSContext transport = this.lastStream;
        try {
            super.close();
        } finally {
            try {
                middleStream.close();
            } finally {
                transport.close();
            }
        }
    }
}
