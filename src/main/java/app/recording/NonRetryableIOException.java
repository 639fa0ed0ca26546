/*
 * Marker IOException that SmbStreamOpener rethrows without a retry attempt.
 */
package app.recording;

import java.io.IOException;

public final class NonRetryableIOException extends IOException {
}
