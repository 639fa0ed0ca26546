/*
 * Zero-argument function that runs onTrue when EpgFragment.isLifecycleReady accepts the fragment
 * and lifecycle owner, and onFalse otherwise. The readiness check is made each time invoke runs,
 * not at construction.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Unit;

public final class ConditionalInvoker implements kotlin.jvm.functions.Function0 {

    public final int mode;
    public final kotlin.jvm.functions.Function0 onTrue;
    public final kotlin.jvm.functions.Function0 onFalse;
    public final EpgFragment fragment;
    public final androidx.lifecycle.LifecycleOwner lifecycle;

    public ConditionalInvoker(kotlin.jvm.functions.Function0 onTrue, kotlin.jvm.functions.Function0 onFalse, EpgFragment fragment, androidx.lifecycle.LifecycleOwner lifecycle, int mode) {
        this.mode = mode;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
        this.fragment = fragment;
        this.lifecycle = lifecycle;
    }

    @Override
    public final Object invoke() {
        // Both branches do the same thing, so the value of mode does not change the outcome.
        switch (this.mode) {
            case 0 -> {
                (EpgFragment.isLifecycleReady(this.fragment, this.lifecycle) ? this.onTrue : this.onFalse).invoke();
                return Unit.INSTANCE;
            }
            default -> {
                (EpgFragment.isLifecycleReady(this.fragment, this.lifecycle) ? this.onTrue : this.onFalse).invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
