package app.jalmevan;

/**
 * One state of a clone run as published through CloneManager.state: the kind (1 idle, 2 and 3
 * working, 4 and 6 failed, 5 done) and the string resource shown for it (0 for none).
 */
public final class CloneEvent {
    public final int kind;
    public final int messageRes;

    public CloneEvent(int kind, int messageRes) {
        this.kind = kind;
        this.messageRes = messageRes;
    }
}
