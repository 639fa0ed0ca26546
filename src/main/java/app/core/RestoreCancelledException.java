/*
 * An IOException with the fixed message "Restore cancelled", so a cancelled restore can leave
 * through the ordinary I/O exception paths.
 */
package app.core;

import java.io.IOException;

public final class RestoreCancelledException extends IOException {
    public RestoreCancelledException() {
        super("Restore cancelled");
    }
}
