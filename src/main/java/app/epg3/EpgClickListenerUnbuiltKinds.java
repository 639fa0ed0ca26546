// Kinds of EpgClickListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.view.View;
import android.widget.Switch;

import com.albevo.wave_iptv.EpgFragment;
import androidx.appcompat.app.AlertDialog;

public final class EpgClickListenerUnbuiltKinds implements android.view.View.OnClickListener {

    public final int mode;
    public final Object host;
    public final Object item;
    public final boolean enabled;
    public final Object extra;

    public EpgClickListenerUnbuiltKinds(EpgFragment fragment, Switch compound, boolean enabled, AlertDialog dialog) {
        this.mode = 1;
        this.host = fragment;
        this.item = compound;
        this.enabled = enabled;
        this.extra = dialog;
    }
    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Handles mode 1. The feature is set only when the switch differs from the state the
            // dialog opened with, so confirming without a change only dismisses.
            default:
                {
                    EpgFragment fragment = (EpgFragment) host;
                    Switch compound = (Switch) item;
                    AlertDialog dialog = (AlertDialog) extra;
                    fragment.restoreFocus();
                    boolean checked = compound.isChecked();
                    if (checked != enabled) {
                        fragment.setFeatureEnabled(checked);
                    }
                    dialog.dismiss();
                    return;
                }
        }
    }
}
