package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Mode 0 stops the recording with the id. Mode 1 clears the pending request. Other modes return a
 * Boolean telling whether the controller's requestSeq still equals the id captured at creation.
 */
public final class EpgActionSupplier implements Function0 {
    public final int mode;
    public final Object target;
    public final long id;

    public EpgActionSupplier(Object receiver, long capturedId, int actionMode) {
        this.mode = actionMode;
        this.target = receiver;
        this.id = capturedId;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        long id = this.id;
        Object target = this.target;
        switch (mode) {
            case 0: {
                EpgFragment epgFragment = (EpgFragment) target;
                epgFragment.stopRecording(id);
                return Unit.INSTANCE;
            }
            case 1: {
                EpgFragment epgFragment = (EpgFragment) target;
                // Only clear the pending request if it is still the one this action was created for
                if (id == epgFragment.pendingRequestId) {
                    epgFragment.pendingRequest = null;
                }
                return Unit.INSTANCE;
            }
            default:
                // Returns true only while requestSeq has not moved past this id.
                return ((WatchlistController) target).requestSeq == id;
        }
    }

    /**
     * This constructor always selects mode 1, the pending-request clear.
     */
    public EpgActionSupplier(long capturedId, EpgFragment epgFragment) {
        this.mode = 1;
        this.target = epgFragment;
        this.id = capturedId;
    }
}
