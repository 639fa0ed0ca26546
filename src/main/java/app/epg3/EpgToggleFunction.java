/*
 * Resumes a suspended EPG load by passing its continuation to EpgFragment.resumeLoad, with false
 * when mode is 0 and true for any other mode, then returns Unit.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CancellableContinuation;

public final class EpgToggleFunction implements Function0 {

    public final int mode;
    public final CancellableContinuation state;

    public EpgToggleFunction(CancellableContinuation state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                EpgFragment.resumeLoad(state, false);
                return Unit.INSTANCE;
            default:
                EpgFragment.resumeLoad(state, true);
                return Unit.INSTANCE;
        }
    }
}
