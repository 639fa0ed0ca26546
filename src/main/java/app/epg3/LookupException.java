/*
 * Checked exception that carries its message plus a separate detail string.
 */
package app.epg3;

public final class LookupException extends Exception {
    public final String detail;
    public final String message;

    public LookupException(String message, String detail) {
        super(message);
        this.message = message;
        this.detail = detail;
    }
}
