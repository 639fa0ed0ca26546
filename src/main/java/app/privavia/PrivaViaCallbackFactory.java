/*
 * Two-argument completion callback that takes a result and a Throwable and hands them, with the
 * stored target, callback and id, to a DispatchTask posted on the target's mainHandler, so the
 * follow-up runs on that handler and not on the completing thread. The mode field decides how
 * target and callback are cast: 0 means a layout dialog fragment with a repository, 1 a library
 * view model with a slug string, and any other value a view model with a Function0.
 */
package app.privavia;

import app.ui.DispatchTask;

import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment;
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel;

import app.privavia.sync.PrivaViaRepository;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PrivaViaCallbackFactory implements Function2 {
    public final int mode;
    public final Object target;
    public final Object callback;
    public final long id;

    /**
     * Fixes mode to 0, so invoke always treats the target as the layout dialog fragment and the
     * callback as the repository.
     */
    public PrivaViaCallbackFactory(PrivaViaLayoutDialogFragment target, PrivaViaRepository callback, long id) {
        mode = 0;
        this.target = target;
        this.callback = callback;
        this.id = id;
    }

    /**
     * The caller's mode picks the branch in invoke. With mode 1 the callback must be a String, and
     * with any value other than 0 or 1 it must be a Function0, or the cast in invoke throws
     * ClassCastException.
     */
    public PrivaViaCallbackFactory(PrivaViaLibraryViewModel target, long id, Object callback, int mode) {
        this.mode = mode;
        this.target = target;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object firstValue, Object secondValue) {
        switch (mode) {
            case 0: {
                PrivaViaLayoutDialogFragment fragment = (PrivaViaLayoutDialogFragment) this.target;
                PrivaViaRepository repository = (PrivaViaRepository) this.callback;
                Map result = (Map) firstValue;
                Throwable error = (Throwable) secondValue;
                // In this branch the error is cast but not passed on; only the map, repository and
                // id go to the task.
                fragment.mainHandler.post(new DispatchTask(fragment, result, repository, this.id, 24));
                return Unit.INSTANCE;
            }
            case 1: {
                PrivaViaLibraryViewModel viewModel = (PrivaViaLibraryViewModel) this.target;
                String slug = (String) this.callback;
                List page = (List) firstValue;
                Throwable error = (Throwable) secondValue;
                viewModel.mainHandler.post(new app.content.DispatchTask(viewModel, this.id, slug, page, error, 19));
                return Unit.INSTANCE;
            }
            default: {
                PrivaViaLibraryViewModel viewModel = (PrivaViaLibraryViewModel) this.target;
                Function0 action = (Function0) this.callback;
                Void value = (Void) firstValue;
                Throwable error = (Throwable) secondValue;
                // The first value is cast to Void and not used; only the error and the action go
                // on to the task.
                viewModel.mainHandler.post(new DispatchTask(viewModel, this.id, error, action, 25));
                return Unit.INSTANCE;
            }
        }
    }
}
