package app.onboarding.callbacks;

/**
 * title also serves as the exception message, and detail is kept alongside it.
 */
public final class SyncException extends Exception {
    public final String title;
    public final String detail;

    public SyncException(String str, String str2) {
        super(str);
        this.title = str;
        this.detail = str2;
    }
}
