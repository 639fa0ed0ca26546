package app.polling;

/** Updated by a posted task; isScheduled is true while that task is pending. */
public abstract class Poller {
    public boolean isScheduled;

    public abstract void update();
}
