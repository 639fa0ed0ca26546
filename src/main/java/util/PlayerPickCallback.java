package util;

import android.content.pm.ResolveInfo;

/** Told which player app was picked in a player chooser. */
public interface PlayerPickCallback {
    void onPlayerPicked(ResolveInfo info);
}
