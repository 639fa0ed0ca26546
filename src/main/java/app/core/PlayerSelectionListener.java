/*
 * Callback that receives a chosen player's ResolveInfo, or word that choosing was cancelled.
 */
package app.core;

import android.content.pm.ResolveInfo;

public interface PlayerSelectionListener {
    void onPlayerSelected(ResolveInfo info);
    void onCancelled();
}
