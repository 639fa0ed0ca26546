package app.privavia;

import app.ui.DispatchTask;

import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Completion callback for library page requests. Mode 0 expects a JSONObject and other modes a
 * Window. The id and callback go with the result to the view model's mainHandler, so the
 * follow-up runs there.
 */
public final class PrivaViaLibraryErrorHandler implements Function2 {
    public final int mode;
    public final PrivaViaLibraryViewModel viewModel;
    public final long id;
    public final Page callback;

    public PrivaViaLibraryErrorHandler(PrivaViaLibraryViewModel viewModel, long id, Page callback, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object firstValue, Object secondValue) {
        switch (mode) {
            case 0: {
                JSONObject response = (JSONObject) firstValue;
                Throwable error = (Throwable) secondValue;
                viewModel.mainHandler.post(new DispatchTask(viewModel, id, response, callback, 26));
                return Unit.INSTANCE;
            }
            default: {
                Window window = (Window) firstValue;
                Throwable error = (Throwable) secondValue;
                viewModel.mainHandler.post(new app.content.DispatchTask(viewModel, id, error, callback, window, 18));
                return Unit.INSTANCE;
            }
        }
    }
}
