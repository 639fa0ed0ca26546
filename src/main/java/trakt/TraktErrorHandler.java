/*
 * Callback used when a Trakt settings request finishes. It receives the result object and an
 * error, and it hands both to a TraktConnectResult task. That task is started on the view model's
 * coroutine scope with MainDispatcher through CoroutineLauncher.launch. The requestId and
 * startedAt values given at construction go into every task unchanged. invoke returns Unit without
 * waiting for the task.
 */
package trakt;


import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel;



import dispatch.MainDispatcher;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function2;


import kotlinx.coroutines.CoroutineScope;

import trakt.sync.TraktSyncSettings;
import trakt.sync.DeviceCode;
import coroutines.CoroutineLauncher;

/**
 * One Function2 class serves two callbacks, chosen by kind. Kind 0 expects (DeviceCode, Throwable)
 * and any other value expects (TraktSyncSettings, Throwable).
 */
public final class TraktErrorHandler implements Function2 {
    /**
     * Selects the branch in invoke and fixes the mode passed to TraktConnectResult: kind 0 gives
     * mode 0, and any other value, such as 3, gives mode 1.
     */
    public final int kind;
    public final TraktSettingsViewModel viewModel;
    public final long requestId;
    public final long startedAt;

    public TraktErrorHandler(TraktSettingsViewModel viewModel, long requestId, long startedAt, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.requestId = requestId;
        this.startedAt = startedAt;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                // The casts are unchecked, so arguments of the wrong type for this kind throw
                // ClassCastException before anything is launched.
                DeviceCode deviceCode = (DeviceCode) obj;
                Throwable error = (Throwable) obj2;
                TraktSettingsViewModel traktSettingsViewModel = this.viewModel;
                CoroutineScope scope = androidx.lifecycle.ViewModelKt.getViewModelScope(traktSettingsViewModel);
                CoroutineDispatcher scheduler = Dispatchers.getDefault();
                // The last TraktConnectResult argument, 0, marks a device-code result; the error
                // is passed along as received, whether or not it is null.
                CoroutineLauncher.launch(scope, MainDispatcher.INSTANCE, new TraktConnectResult(traktSettingsViewModel, this.requestId, this.startedAt, error, deviceCode, 0), 2);
                return Unit.INSTANCE;
            }
            default: {
                TraktSyncSettings channelPage = (TraktSyncSettings) obj;
                Throwable error = (Throwable) obj2;
                TraktSettingsViewModel traktSettingsViewModel = this.viewModel;
                CoroutineScope scope = androidx.lifecycle.ViewModelKt.getViewModelScope(traktSettingsViewModel);
                CoroutineDispatcher scheduler = Dispatchers.getDefault();
                // Same launch as the device-code branch, but with the settings object and mode 1.
                CoroutineLauncher.launch(scope, MainDispatcher.INSTANCE, new TraktConnectResult(traktSettingsViewModel, this.requestId, this.startedAt, error, channelPage, 1), 2);
                return Unit.INSTANCE;
            }
        }
    }
}
