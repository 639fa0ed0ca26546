/*
 * Declares a CancellationException subtype with no members of its own, so a fetch cancellation can
 * be caught or tested by its type, apart from other cancellations.
 */
package app.epg3;

import java.util.concurrent.CancellationException;

public final class FetchCancellationException extends CancellationException {
}
