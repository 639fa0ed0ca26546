/*
 * Contract for turning an HTTP response body into a parsed object, with failures reported as
 * IOException or PortalException.
 */
package stalker;

import java.io.IOException;

import okhttp3.ResponseBody;

public interface JsonResponseReader {
    Object parse(ResponseBody body) throws IOException, PortalException;
}
