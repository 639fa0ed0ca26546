package app.film;

/** The connectivity state of a channel, as getState reports it and notifyWhenStateChanged watches it. */
public enum PrefKeys {
    CONNECTING,
    READY,
    TRANSIENT_FAILURE,
    IDLE,
    SHUTDOWN
}
