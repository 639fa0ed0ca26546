package app.dispatch2;

import app.dao.SessionUpdateHelper;

/**
 * A download's state read by its posted check: the update helper of its running session task,
 * if any, and the check that is currently posted (null once it has run).
 */
public final class DownloadResult {
    public SessionUpdateHelper updateHelper;
    public Runnable scheduledCheck;
}
