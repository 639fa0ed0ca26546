package trakt;

import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import trakt.sync.DeviceCode;
import trakt.sync.TraktSettingsViewState;
import trakt.sync.TraktSyncSettings;

/**
 * The main-thread step of TraktErrorHandler (launched in the view model's scope). Kind 0 takes
 * the device code request's outcome: a reply for a poll that is no longer current
 * (matchesSession) is dropped, a failure goes to reportConnectError, else the code is posted for
 * the sign-in dialog. Kind 1 takes the token poll's outcome: connecting is cleared (the click
 * handler holds further clicks while it is set), a stale reply is dropped, a failure goes to
 * reportConnectError, else the connected state of the returned settings is shown.
 */
public final class TraktConnectResult implements Function2 {
    public final int kind;
    public final TraktSettingsViewModel viewModel;
    public final long requestId;
    public final long startedAt;
    public final Throwable error;
    public final Object value;

    public TraktConnectResult(TraktSettingsViewModel viewModel, long requestId, long startedAt, Throwable error, Object value, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.requestId = requestId;
        this.startedAt = startedAt;
        this.error = error;
        this.value = value;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        TraktSettingsViewModel model = this.viewModel;
        switch (this.kind) {
            case 0: {
                if (!model.matchesSession(this.requestId, this.startedAt)) {
                    return Unit.INSTANCE;
                }
                DeviceCode deviceCode = (DeviceCode) this.value;
                if (this.error != null || deviceCode == null) {
                    TraktSettingsViewModel.Companion.reportConnectError(model, this.error);
                } else {
                    model.getUsername().setValue(deviceCode);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                model.getConnecting().setValue(false);
                if (!model.matchesSession(this.requestId, this.startedAt)) {
                    return Unit.INSTANCE;
                }
                TraktSyncSettings settings = (TraktSyncSettings) this.value;
                if (this.error != null || settings == null) {
                    TraktSettingsViewModel.Companion.reportConnectError(model, this.error);
                } else {
                    model.isConnected().setValue(settings.connected);
                    // The screen shows the signed-in state with the account name the poll stored.
                    model.getStatusText().setValue(new TraktSettingsViewState(settings.connected, settings.username));
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalArgumentException("TraktConnectResult kind " + this.kind);
        }
    }
}
