/*
 * A capability check plus an enable hook. PlaybackStepTask calls isSupported and skips its warning
 * dialog when that returns true.
 */
package app.core;

import android.content.Context;

public interface TransferCallback {
    boolean isSupported(Context context);

    void enable(Context appContext);
}
