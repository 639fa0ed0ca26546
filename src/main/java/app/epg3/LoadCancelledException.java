/*
 * A CancellationException subtype; the int constructor ignores its argument.
 */
package app.epg3;

import java.util.concurrent.CancellationException;

public final class LoadCancelledException extends CancellationException {
    public LoadCancelledException() {
    }

    public LoadCancelledException(int i) {
    }
}
