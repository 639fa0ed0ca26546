/*
 * IOException for proxy authentication failures; a null message falls back to fixed text.
 */
package app.ratings;

import java.io.IOException;

public final class ProxyAuthException extends IOException {
    public ProxyAuthException(String message) {
        super(message != null ? message : "HTTP Proxy authentication required");
    }

}
