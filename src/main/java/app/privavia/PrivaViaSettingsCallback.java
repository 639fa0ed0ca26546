/*
 * Kotlin Function1 callback that feeds results into the settings view model; the branch is picked
 * by the which value given at construction. Branches 0 and 4, and any unlisted value, call
 * refresh(true). Branch 1 stores an import preview in lastResult, 3 stores a device code, and 5
 * stores a status. Each branch casts the argument to the type it expects and returns Unit.
 */
package app.privavia;

import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel;
import com.albevo.wavetvplayer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.privavia.sync.DeviceCode;
import app.privavia.sync.PrivaViaImportPreview;
import app.privavia.sync.PrivaViaStatus;

public final class PrivaViaSettingsCallback implements Function1 {
    public final int which;
    public final PrivaViaSettingsViewModel viewModel;

    public PrivaViaSettingsCallback(PrivaViaSettingsViewModel privaViaSettingsViewModel, int which) {
        this.which = which;
        this.viewModel = privaViaSettingsViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.which) {
            case 0:
                this.viewModel.refresh(true);
                return Unit.INSTANCE;
            case 1:
                this.viewModel.lastResult.setValue((PrivaViaImportPreview) obj);
                return Unit.INSTANCE;
            case 2: {
                PrivaViaStatus status = (PrivaViaStatus) obj;
                PrivaViaSettingsViewModel viewModel = this.viewModel;
                // A successful save ends the device-code flow. The code time goes back to -1 and
                // the code to null before the new status and the saved message are published.
                viewModel.deviceCodeTime = -1L;
                viewModel.deviceCode.setValue(null);
                viewModel.status.setValue(status);
                viewModel.reportState.setValue(R.string.privavia_saved);
                return Unit.INSTANCE;
            }
            case 3:
                this.viewModel.deviceCode.setValue((DeviceCode) obj);
                return Unit.INSTANCE;
            case 4:
                this.viewModel.refresh(true);
                return Unit.INSTANCE;
            case 5:
                this.viewModel.status.setValue((PrivaViaStatus) obj);
                return Unit.INSTANCE;
            default:
                this.viewModel.refresh(true);
                return Unit.INSTANCE;
        }
    }
}
