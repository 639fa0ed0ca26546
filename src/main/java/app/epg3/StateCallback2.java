package app.epg3;

import app.storage.DatabaseWrapper;

/**
 * Single-method callback that receives a DatabaseWrapper as its result.
 */
public interface StateCallback2 {
    void onResult(DatabaseWrapper database);
}
