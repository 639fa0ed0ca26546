package app.recording;

import kotlin.jvm.functions.Function0;

import app.smb.SmbTransport;
import org.codelibs.jcifs.smb.impl.SmbFile;

public final class ValueLookupTask implements Function0 {
    public final SmbTransport store;
    public final int kind;
    public final String key;

    public ValueLookupTask(SmbTransport smbTransport, String key, int kind) {
        this.kind = kind;
        this.store = smbTransport;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        String key = this.key;
        SmbTransport smbTransport = this.store;
        switch (kind) {
            // The result is 0 on any failure, including get itself throwing. The entry is closed
            // after its size is read.
            case 0:
                // Size of the entry, or 0 if it cannot be read
                long size;
                try (SmbFile smbFile = smbTransport.get(key)) {
                    size = smbFile.length();
                } catch (Throwable failure) {
                    size = 0L;
                }
                return size;
            // The entry is returned open and is not closed here.
            case 1:
                return smbTransport.get(key);
            default:
                return smbTransport.get(key);
        }
    }
}
