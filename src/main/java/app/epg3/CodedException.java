package app.epg3;

/** A failure that carries the string resource of the message to show for it. */
public final class CodedException extends Exception {
    public final int messageRes;

    public CodedException(int messageRes) {
        this.messageRes = messageRes;
    }
}
