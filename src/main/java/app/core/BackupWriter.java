package app.core;

/** Writes a backup's bytes to the stream of its destination. */
public interface BackupWriter {
    void writeTo(GuardedOutputStream output) throws Exception;
}
