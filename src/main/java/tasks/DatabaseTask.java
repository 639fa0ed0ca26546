package tasks;

/**
 * Work run inside a database transaction; kind picks the roles of owner, config and value.
 */
public final class DatabaseTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object config;
    public final Object value;

    public DatabaseTask(int kind, Object owner, Object config, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.config = config;
        this.value = value;
    }

    @Override
    public void run() {
        // Kind 26 (SyncReporter.saveState) and any other kind: no caller shows the write, so it does nothing.
    }
}
