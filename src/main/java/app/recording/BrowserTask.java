/*
 * Deferred SMB call chosen by kind: each invoke opens a connection through the view model's
 * smbClient.withConnection for the stored SmbConfig, runs an SmbShareAction on it, and returns
 * either the action's List result or Unit.
 */
package app.recording;

import com.albevo.wave_iptv.recording.RecordingSmbBrowserViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BrowserTask implements Function0 {
    private final int kind;
    private final RecordingSmbBrowserViewModel viewModel;
    private final SmbConfig settings;

    public BrowserTask(RecordingSmbBrowserViewModel viewModel, SmbConfig settings, int id) {
        this.kind = id;
        this.viewModel = viewModel;
        this.settings = settings;
    }

    @Override
    public final Object invoke() {
        // Kind 0 always returns the list. Any other kind returns it only when launchAfterConnect
        // is set; otherwise it runs action kind 1 and discards that result.
        switch (this.kind) {
            case 0:
                return (List) this.viewModel.smbClient.withConnection(this.settings, new SmbShareAction(this.settings, 0));
            default:
                Object result;
                if (this.viewModel.launchAfterConnect) {
                    result = (List) this.viewModel.smbClient.withConnection(this.settings, new SmbShareAction(this.settings, 0));
                } else {
                    this.viewModel.smbClient.withConnection(this.settings, new SmbShareAction(this.settings, 1));
                    result = Unit.INSTANCE;
                }
                return result;
        }
    }
}
