package dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.updatereport.UpdateReportFragment;
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel;

/**
 * Receiver whose behaviour is picked by kind. Kind 4 is the update report's update-complete
 * receiver (registered for "com.albevo.wave_iptv.UPDATE_COMPLETE" while the fragment is started):
 * it reloads the report status, so the finished run shows up. Other kinds do nothing.
 */
public final class SwitchReceiver extends BroadcastReceiver {
    public final Object target;
    public final int kind;

    public SwitchReceiver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 4: {
                UpdateReportFragment fragment = (UpdateReportFragment) target;
                UpdateReportViewModel viewModel = fragment.viewModel;
                // Before onViewCreated has set the view model, or once the fragment is gone,
                // there is nothing to reload.
                if (fragment.isAdded() && viewModel != null) {
                    viewModel.loadStatus();
                }
                break;
            }
            default:
                break;
        }
    }
}
