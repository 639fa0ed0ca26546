package app.filter;

/**
 * The terminal error of a subject, stored in place of a value so that replay can tell it apart
 * from plain values and route it to onError (see reactive.subject.ReplaySubscription.test).
 */
public final class ErrorNotification {
    public final Throwable error;

    public ErrorNotification(Throwable error) {
        this.error = error;
    }
}
