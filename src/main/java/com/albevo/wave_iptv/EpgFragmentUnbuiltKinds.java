// Members of EpgFragment that only code nothing in this tree builds reaches (pendingFocusRunnable is set only in app/epg3/EpgEventHandlerUnbuiltKinds.kt; onPendingFocusCleared is called only from app/epg3/EpgFocusChangeListenerUnbuiltKinds.java) and that cannot compile here (EpgFocusRunnable2 is out of the build); set apart as they are, out of the build.
package com.albevo.wave_iptv;

import app.epg3.EpgFocusRunnable2;

public class EpgFragmentUnbuiltKinds {
    public EpgFocusRunnable2 pendingFocusRunnable;

    /** A pending channel focus was settled elsewhere: its delayed retry is dropped. */
    public void onPendingFocusCleared() {
        EpgFocusRunnable2 pending = pendingFocusRunnable;
        if (pending != null && focusHandler != null) {
            focusHandler.removeCallbacks(pending);
        }
        pendingFocusRunnable = null;
        isFocusPending = false;
    }
}
