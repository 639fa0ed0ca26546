/*
 * IOException with a fixed message, so callers that catch IOException also catch it.
 */
package app.sync3;

import java.io.IOException;

public final class InvalidPairingJournalException extends IOException {
    public InvalidPairingJournalException() {
        super("Invalid premium pairing journal");
    }
}
