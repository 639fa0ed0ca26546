/*
 * Wraps an HttpURLConnection: readErrorBody turns a non-2xx response into a message with URL,
 * status and error body, and close disconnects the connection.
 */
package app.misc;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import logging.LogUtil;

public final class HttpResponse implements Closeable {
    public final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns null for any 2xx status; a status that cannot be read counts as failure. Example:
     * 404 with body "x" gives "Unable to fetch <url>. Failed with 404\nx\n".
     */
    public final String readErrorBody() {
        boolean failed;
        BufferedReader in;
        boolean success = false;
        try {
            if (this.connection.getResponseCode() / 100 == 2) {
                success = true;
            }
            failed = !success;
        } catch (IOException e) {
            failed = true;
        }
        if (!failed) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Unable to fetch ").append(this.connection.getURL()).append(". Failed with ").append(this.connection.getResponseCode()).append("\n");
            InputStream errorStream = this.connection.getErrorStream();
            // With no error stream only the first line with URL and status is returned.
            if (errorStream == null) {
                return sb.toString();
            }
            in = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder result = new StringBuilder();
            try {
                while (true) {
                    String line = in.readLine();
                    if (line == null) {
                        break;
                    }
                    result.append(line);
                    result.append('\n');
                }
            } finally {
                // The reader is closed even when readLine throws, and errors from close are
                // ignored.
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            return sb.append(result.toString()).toString();
        } catch (IOException e) {
            LogUtil.warn("get error failed ");
            // If reading fails, only the exception message is returned, or the exception itself when it has none.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    @Override
    public final void close() {
        // The error-stream reader is already closed inside readErrorBody, so closing only
        // disconnects.
        this.connection.disconnect();
    }
}
