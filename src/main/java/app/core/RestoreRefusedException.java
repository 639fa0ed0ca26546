/*
 * Checked I/O exception with a fixed message that a restore was refused because a recording is
 * active.
 */
package app.core;

import java.io.IOException;

public final class RestoreRefusedException extends IOException {
    public RestoreRefusedException() {
        super("Restore refused because a recording is active");
    }
}
