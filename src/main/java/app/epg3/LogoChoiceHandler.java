package app.epg3;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

import guide.LogoChoice;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The logo picker's choice (EpgChannelAssignmentClickListener kind 0, through p_2 kind 8): the chosen
 * row's key becomes the channel's logo mode, as the logo-mode button (kind 3) stores its next mode:
 * label, preview and selection states are refreshed, and the change is saved at once when a snapshot
 * exists. Focus goes back to the logo preview that opened the picker.
 */
public final class LogoChoiceHandler implements Function1<LogoChoice, Unit> {
    public final EpgChannelAssignmentEditorFragment fragment;

    public LogoChoiceHandler(EpgChannelAssignmentEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(LogoChoice choice) {
        EpgChannelAssignmentEditorFragment fragment = this.fragment;
        fragment.preferredSource = choice.key;
        fragment.updateLogoModeLabel();
        fragment.loadLogoPreview();
        fragment.updateSelectionStates();
        if (fragment.hasSnapshot) {
            fragment.saveAssignment(null, fragment.logoPreview);
        }
        return Unit.INSTANCE;
    }
}
