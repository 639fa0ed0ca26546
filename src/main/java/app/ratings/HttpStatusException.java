/*
 * IOException for an HTTP response that keeps the numeric status code; a null status message is
 * appended as empty text.
 */
package app.ratings;

import java.io.IOException;

public final class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode, String statusMessage) {
        super(androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(statusCode, "HTTP Error: ", " - ").append(statusMessage != null ? statusMessage : "").toString());
        this.statusCode = statusCode;
    }

}
