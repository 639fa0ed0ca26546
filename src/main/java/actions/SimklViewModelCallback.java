/*
 * Kotlin Function1 callback whose `kind` decides how a result updates a SimklSettingsViewModel.
 * Kinds 0 and 2, and any value outside 0 to 3, end in a refresh of the view model. Kind 1 stores
 * an ImportPreview in the pending-notice holder. Kind 3 publishes a DeviceCodeResponse as the
 * action result and then schedules a poll for it. The return value is always Unit.
 */
package actions;

import app.dao.DeviceCodeResponse;
import app.dao.ImportPreview;
import app.dao.SimklDeviceCodeState;

import com.albevo.wave_iptv.simkl.ui.SimklSettingsViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Function1 callbacks that update SimklSettingsViewModel state; {@code kind} picks the action.
 */
public final class SimklViewModelCallback implements Function1 {
    public final SimklSettingsViewModel viewModel;
    /**
     * Only 1 and 3 read the argument's value; 2 casts it before refreshing.
     */
    public final int kind;
    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
            {

                SimklSettingsViewModel viewModel = this.viewModel;
                viewModel.refresh();
                return Unit.INSTANCE;
            }
            case 1:
            {

                ImportPreview importPreview = (ImportPreview) p1;
                // The argument is cast to ImportPreview before it is stored, so an argument of
                // another type throws instead of being stored.
                viewModel.getPendingNotice().setValue(importPreview);
                return Unit.INSTANCE;
            }
            case 2:
            {

                SimklDeviceCodeState simklDeviceCodeState = (SimklDeviceCodeState) p1;
                viewModel.refresh();
                return Unit.INSTANCE;
            }
            case 3:
            {

                DeviceCodeResponse deviceCodeResponse = (DeviceCodeResponse) p1;
                // Kind 3 publishes the code before polling starts, so observers see it first.
                // The poll is tied to the current user and generation, as the poll task checks.
                viewModel.getActionResult().setValue(deviceCodeResponse);

                SimklSettingsViewModel viewModel = this.viewModel;
                // The active user id and generation are read when the code arrives, not when the
                // poll fires.
                viewModel.schedulePoll(deviceCodeResponse, viewModel.getActiveUserId(), viewModel.getGeneration());
                return Unit.INSTANCE;
            }
            default:
            {
                SimklSettingsViewModel viewModel = this.viewModel;
                viewModel.refresh();
                return Unit.INSTANCE;
            }
        }
    }

    public SimklViewModelCallback(SimklSettingsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }
}
