package stalker;

import java.io.IOException;

/** Stalker configuration error carrying a numeric code. */
public final class StalkerConfigException extends IOException {
    /**
     * getClient uses code 1 when the configuration is missing.
     */
    public final int code;

    public StalkerConfigException(String message, Exception cause, int code) {
        super(message, cause);
        this.code = code;
    }
}
