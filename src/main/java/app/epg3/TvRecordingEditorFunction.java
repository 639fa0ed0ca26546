/*
 * Kotlin Function0 for the recording editor, where switching_field chooses the action. A value of
 * 0 returns the settings that SettingsStore loads using the application context. A value of 1 runs
 * a busy action whose failure message is the SMB save error. A value of 2 or any other value opens
 * the folder chooser. Every branch except 0 returns Unit.INSTANCE, Kotlin's value for no result.
 */
package app.epg3;

import app.recording.SettingsStore;
import app.timeshift.DispatchFunction;

import com.albevo.wave_iptv.TvRecordingEditorActivity;
import com.albevo.wavetvplayer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TvRecordingEditorFunction implements Function0 {
    public final /* synthetic */ int switching_field;
    public final /* synthetic */ TvRecordingEditorActivity f$0;

    public /* synthetic */ TvRecordingEditorFunction(TvRecordingEditorActivity tvRecordingEditorActivity, int i) {
        this.switching_field = i;
        this.f$0 = tvRecordingEditorActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                return SettingsStore.loadSettings(this.f$0.getApplicationContext());
            case 1:
                // runBusyAction gets the error string, a DeferredSettingAction built with false,
                // and a DispatchFunction of kind 11 with a null argument.
                this.f$0.runBusyAction(R.string.recording_smb_save_failed, new DeferredSettingAction(this.f$0, false), new DispatchFunction(this.f$0, null, 11));
                return Unit.INSTANCE;
            case 2:
                this.f$0.openFolderChooser();
                return Unit.INSTANCE;
            default:
                this.f$0.openFolderChooser();
                return Unit.INSTANCE;
        }
    }
}
