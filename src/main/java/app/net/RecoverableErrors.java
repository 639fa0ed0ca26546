/*
 * Decides whether a failed open or read may move on to the next candidate, by walking the
 * exception and its causes up to three times. An interruption overrides everything else. Otherwise
 * the nearest HTTP response code decides, then the nearest HttpDataSource error or known network
 * exception, and anything else is final.
 */
package app.net;

import androidx.media3.datasource.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/** Решает, можно ли после ошибки попробовать следующего кандидата. */
public abstract class RecoverableErrors {

    public static boolean isRecoverable(IOException error) {
        // Прерывание (кроме таймаута сокета) не повторяется.
        for (Throwable c = error; c != null; c = (c.getCause() == c) ? null : c.getCause()) {
            if (c instanceof InterruptedIOException
                    && !(c instanceof java.net.SocketTimeoutException)) {
                return false;
            }
        }
        // Любой HTTP-ответ 3xx–5xx считается повторяемым.
        for (Throwable c = error; c != null; c = (c.getCause() == c) ? null : c.getCause()) {
            if (c instanceof HttpDataSource.InvalidResponseCodeException) {
                int code = ((HttpDataSource.InvalidResponseCodeException) c).responseCode;
                // Only the nearest response-code exception counts: 404 or 503 gives true, and a
                // code outside 300–599 gives false even if deeper causes would match.
                return code >= 300 && code <= 599;
            }
        }
        for (Throwable cause = error; cause != null; cause = (cause.getCause() == cause) ? null : cause.getCause()) {
            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                // InvalidResponseCodeException is a subclass already handled above; any other
                // HttpDataSourceException is recoverable unless it arose while closing.
                return ((HttpDataSource.HttpDataSourceException) cause).type != HttpDataSource.HttpDataSourceException.TYPE_CLOSE;
            }
            if (cause instanceof UnknownHostException
                    || cause instanceof ConnectException
                    || cause instanceof NoRouteToHostException
                    || cause instanceof SocketTimeoutException
                    || cause instanceof SSLException
                    || cause instanceof ProtocolException
                    || cause instanceof EOFException
                    || cause instanceof SocketException) {
                return true;
            }
        }
        return false;
    }
}
