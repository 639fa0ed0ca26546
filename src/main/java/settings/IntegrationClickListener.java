package settings;

import android.view.View;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import app.ui.DispatchingConsumer;
import integration.SyncProvider;

/**
 * Click listener of an integration row of the My Wave settings: kind 0 Trakt, 1 PrivaVia, 2 Simkl.
 * The row's service goes to the dispatch consumer (which records it as the row to focus again),
 * then the integration panel shows the service's screen.
 */
public final class IntegrationClickListener implements View.OnClickListener {
    public final DispatchingConsumer dispatch;
    public final MyWaveSettingsFragment fragment;
    public final int kind;

    public IntegrationClickListener(DispatchingConsumer dispatch, MyWaveSettingsFragment fragment, int kind) {
        this.dispatch = dispatch;
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        SyncProvider provider = IntegrationPanel.providerFor(this.kind);
        if (provider == SyncProvider.NONE) {
            return;
        }
        this.dispatch.accept(provider);
        IntegrationPanel panel = this.fragment.integrationsPanel;
        if (panel != null) {
            panel.show(provider, true);
        }
    }
}
