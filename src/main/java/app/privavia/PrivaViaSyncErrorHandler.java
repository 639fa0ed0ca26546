/*
 * Completion callback that moves the result of a controller request onto owner.handler. Mode 0
 * takes a JSONObject response and passes it with the error to a BackgroundTask4. Any other mode
 * ignores the Void value and passes only the error to PrivaViaDeferredTask mode 0.
 */
package app.privavia;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.epg3.BackgroundTask4;

import org.json.JSONObject;

public final class PrivaViaSyncErrorHandler implements Function2 {
    public final int mode;
    public final PrivaViaSyncController owner;

    public PrivaViaSyncErrorHandler(PrivaViaSyncController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object firstValue, Object secondValue) {
        switch (mode) {
            case 0: {
                JSONObject response = (JSONObject) firstValue;
                Throwable error = (Throwable) secondValue;
                // Posting to the handler keeps the follow-up off the thread that completed the
                // future.
                owner.handler.post(new BackgroundTask4(owner, error, response, 28));
                return Unit.INSTANCE;
            }
            default: {
                Void value = (Void) firstValue;
                Throwable error = (Throwable) secondValue;
                // PrivaViaDeferredTask mode 0 may show a toast and always cancels the controller.
                owner.handler.post(new PrivaViaDeferredTask(owner, error, 0));
                return Unit.INSTANCE;
            }
        }
    }
}
