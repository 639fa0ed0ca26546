/*
 * Runs one SMB lookup for a path through a CIFSContext, chosen by kind. Kind 0 returns the entry's
 * length as a Long and closes the SmbFile afterwards. Any other kind returns the SmbFile itself,
 * left open for the caller to close.
 */
package app.recording;

import kotlin.jvm.functions.Function0;

import org.codelibs.jcifs.smb.CIFSContext;
import org.codelibs.jcifs.smb.CIFSException;
import org.codelibs.jcifs.smb.impl.SmbFile;

public final class ValueLookupTask implements Function0 {
    public final CIFSContext store;
    public final int kind;
    public final String key;

    public ValueLookupTask(CIFSContext smbTransport, String key, int kind) {
        this.kind = kind;
        this.store = smbTransport;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        String key = this.key;
        CIFSContext smbTransport = this.store;
        // Kind 1 and every other non-zero kind share the same path.
        switch (kind) {
            case 0:
                // Size of the entry, or 0 if it cannot be read
                long size;
                try (SmbFile smbFile = (SmbFile) smbTransport.get(key)) {
                    size = smbFile.length();
                } catch (Throwable failure) {
                    // A failure in get, length or close all give the same 0.
                    size = 0L;
                }
                return size;
            case 1:
                return open(smbTransport, key);
            default:
                return open(smbTransport, key);
        }
    }

    // The lookup failure reaches the caller unchanged (RecordingOutputStream declares IOException).
    private static SmbFile open(CIFSContext context, String key) {
        try {
            return (SmbFile) context.get(key);
        } catch (CIFSException failure) {
            // CIFSException is checked, so sneakyThrow lets it leave without a throws clause on
            // invoke.
            throw ValueLookupTask.<RuntimeException>sneakyThrow(failure);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
