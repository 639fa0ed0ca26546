package actions;

/**
 * Posted task whose arguments depend on kind.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;

    public DeferredAction(int kind, Object first, Object second, Object third, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Kind 9 (CloneSyncTask's handler) and any other kind: no caller shows the work, so it does nothing.
    }
}
