// Members of EpgFragment that only code nothing in this tree builds reaches (pendingFocusRunnable is set only in app/epg3/EpgEventHandlerUnbuiltKinds.kt; onPendingFocusCleared is called only from app/epg3/EpgFocusChangeListenerUnbuiltKinds.java; channelHistoryAdapter is used only by app/epg3/HistoryLoadLambda.kt, which only set-apart code builds) and that cannot compile here (EpgFocusScrollRunnable and ChannelHistoryAdapter are out of the build); set apart as they are, out of the build.
package com.albevo.wave_iptv;

import app.epg3.ChannelHistoryAdapter;
import app.epg3.EpgFocusScrollRunnable;

public class EpgFragmentUnbuiltKinds {
    public EpgFocusScrollRunnable pendingFocusRunnable;
    public ChannelHistoryAdapter channelHistoryAdapter;

    /** A pending channel focus was settled elsewhere: its delayed retry is dropped. */
    public void onPendingFocusCleared() {
        EpgFocusScrollRunnable pending = pendingFocusRunnable;
        if (pending != null && focusHandler != null) {
            focusHandler.removeCallbacks(pending);
        }
        pendingFocusRunnable = null;
        isFocusPending = false;
    }
}
