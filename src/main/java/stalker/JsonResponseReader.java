package stalker;

import java.io.InterruptedIOException;

import http.HttpBody;

/**
 * Reads one HTTP body into a parsed value or fails with PortalException.
 */
public interface JsonResponseReader {
    Object parse(HttpBody body) throws InterruptedIOException, PortalException;
}
