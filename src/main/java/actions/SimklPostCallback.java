/*
 * Completion callback in Kotlin Function2 form that does not act where the result arrives. It
 * hands everything to the view model's handler by posting an app.epg3.DeferredActionRunnable that
 * carries the id, the view model, the pair, the checked flag, the error, the callback and the
 * result.
 */
package actions;

import app.epg3.DeferredActionRunnable;

import com.albevo.wave_iptv.simkl.ui.SimklSettingsViewModel;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Function2<Object, Throwable, Unit> completion callback that posts the result handling to the view model's handler.
 */
public final class SimklPostCallback implements Function2 {
    public final SimklSettingsViewModel viewModel;
    public final long id;
    public final Pair pair;
    public final boolean checked;
    public final Function1 callback;

    /**
     * The state argument is stored in the field named checked.
     */
    public SimklPostCallback(SimklSettingsViewModel viewModel, long id, Pair pair, boolean state, Function1 callback) {
        this.viewModel = viewModel;
        this.id = id;
        this.pair = pair;
        this.checked = state;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object result, Object throwable) {
        SimklSettingsViewModel viewModel = this.viewModel;
        // The throwable argument is cast to Throwable, so callers must pass null or a Throwable.
        // The return value is always Unit.
        viewModel.getHandler().post(new DeferredActionRunnable(id, viewModel, pair, checked, (Throwable) throwable, callback, result));
        return Unit.INSTANCE;
    }
}
