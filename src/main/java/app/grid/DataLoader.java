/*
 * Starts a load whose results go to the given ResultDispatcher.
 */
package app.grid;

import androidx.annotation.NonNull;

public interface DataLoader {
    void load(@NonNull ResultDispatcher dispatcher);
}
