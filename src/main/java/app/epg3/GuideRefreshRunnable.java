/*
 * Deferred work for the EPG fragment. Mode 0 reloads the groups, without the flag, only while the
 * fragment is added, not detached and its group menu layout is "grouped_by_playlist". Any other
 * mode calls refreshGuide with no state check.
 */
package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;
import app.core.AppUtils;

public final class GuideRefreshRunnable implements Runnable {
    public final int mode;
    public final EpgFragment fragment;

    public GuideRefreshRunnable(EpgFragment epgFragment, int mode) {
        this.mode = mode;
        this.fragment = epgFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                EpgFragment epgFragment = this.fragment;
                // If it runs after the fragment was removed or detached, mode 0 does nothing, and
                // the context is never read.
                if (!epgFragment.isAdded() || epgFragment.isDetached()) {
                    return;
                }
                Context context = epgFragment.getContext();
                if (context != null && "grouped_by_playlist".equals(AppUtils.getGroupMenuLayout(context))) {
                    epgFragment.reloadGroups(false);
                    return;
                }
                return;
            default:
                Regex regex = EpgFragment.PATTERN;
                this.fragment.refreshGuide();
                return;
        }
    }
}
