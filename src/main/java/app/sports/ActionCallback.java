package app.sports;

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * type 0 moves focus to owner.header. Any other value runs owner.action.
 */
public final class ActionCallback implements Function0<Unit> {
    public final Section owner;
    public final int type;  // 0 = request focus, otherwise invoke the stored callback

    public ActionCallback(Section host, int method) {
        this.type = method;
        this.owner = host;
    }

    @Override
    public final Unit invoke() {
        if (type == 0) {
            List dateWindows = TvMyWaveSportsFragment.WINDOW_OPTIONS;
            owner.header.requestFocus();
        } else {
            List dateWindows = TvMyWaveSportsFragment.WINDOW_OPTIONS;
            owner.action.invoke();
        }
        // Both branches return Unit, as a Kotlin Function0 caller expects.
        return Unit.INSTANCE;
    }
}
