/*
 * Checked exception that carries a sync failure title, used as its message, and a separate detail
 * text.
 */
package app.onboarding.callbacks;

public final class SyncException extends Exception {
    public final String title;
    public final String detail;

    public SyncException(String title, String detail) {
        super(title);
        this.title = title;
        this.detail = detail;
    }
}
