/*
 * Unchecked wrapper that carries a JSONException both as its cause and as a typed field.
 */
package trakt.sync;

import org.json.JSONException;

public final class TraktJsonException extends RuntimeException {
        public final JSONException jsonException;

        public TraktJsonException(JSONException cause) {
            super(cause);
            this.jsonException = cause;
        }
    }
