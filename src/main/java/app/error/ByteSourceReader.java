/*
 * Cache entry that reads a ByteSource fully into a GroupSaveAction, pairing the bytes with the
 * count recorded by a ByteSourceInputStream wrapper. openStream keeps the wrapper it creates so
 * that getOffset can report that stream's count.
 */
package app.error;

import app.epg3.AppUtils;
import app.filter.ByteSource;

import java.io.IOException;
import java.io.InputStream;

public final class ByteSourceReader implements CreditsCacheEntry {
    public ByteSourceInputStream streamWrapper;
    public final ByteSource source;

    public ByteSourceReader(ByteSource source) {
        this.source = source;
    }

    public static GroupSaveAction decode(ByteSource source) throws IOException {
        ByteSourceInputStream wrapper = new ByteSourceInputStream(source);
        byte[] bytes = AppUtils.readStream(wrapper);
        // The count is read after readStream returns, so it reflects everything the wrapper saw.
        int size = wrapper.count;
        return new GroupSaveAction(bytes, size);
    }

    @Override
    public final int getOffset() {
        // openStream must be called first. Before that, streamWrapper is null and this throws
        // NullPointerException.
        return streamWrapper.count;
    }

    @Override
    public final AsyncCall load() throws IOException {
        return decode(source);
    }

    @Override
    public final AsyncCall readAllBytes() {
        try {
            return decode(source);
        } catch (IOException e) {
            // Turns the IOException into an unchecked FetchSportsApiCall. The helper always
            // throws, so the null return is never reached.
            ExceptionThrowers.throwSportsApiCall("IOException converting stream to byte array: ", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public final InputStream openStream() {
        return streamWrapper = new ByteSourceInputStream(source);
    }
}
