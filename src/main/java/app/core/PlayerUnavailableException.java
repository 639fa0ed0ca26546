/*
 * ErrorStatusException with the fixed status 461 and no reason, carrying only a message.
 */
package app.core;

public final class PlayerUnavailableException extends ErrorStatusException {
    public PlayerUnavailableException(String message) {
        super(461, (String) null, message);
    }
}
