// Kinds of DeferredAction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui;

import com.albevo.wave_iptv.EpgFragment;
import app.epg3.ManualEpgAssignmentReturnState;

public final class DeferredActionUnbuiltKinds implements Runnable {
    public final long firstId;
    public final long secondId;
    public final int position;
    public final Object payload;
    public final int mode;
    public final Object target;

    public DeferredActionUnbuiltKinds(EpgFragment epgFragment, ManualEpgAssignmentReturnState state, long firstId, long secondId, int position) {
        mode = 1;
        target = epgFragment;
        payload = state;
        this.firstId = firstId;
        this.secondId = secondId;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                EpgFragment fragment = (EpgFragment) target;
                ManualEpgAssignmentReturnState state = (ManualEpgAssignmentReturnState) payload;
                long firstId = this.firstId;
                long secondId = this.secondId;
                // The stored position is incremented, so this run is attempt 1 when position is 0.
                int attempt = position + 1;
                try {
                    fragment.applyManualEpgAssignment(state, firstId, secondId, attempt);
                } catch (Exception e) {
                    // Any failure is reported to the fragment with the first id only.
                    fragment.onManualEpgAssignmentFailed(firstId);
                }
                return;
            }
        }
    }
}
