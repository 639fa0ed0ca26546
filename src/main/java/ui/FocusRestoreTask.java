package ui;

import android.view.View;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wavetvplayer.R;

import app.settings.panel.SettingsSectionsPanel;
import integration.SyncProvider;
import settings.IntegrationPanel;

/**
 * Posted on the My Wave settings view. Kind 0 focuses again the integration row saved in
 * integrationFocusIndex; kind 1 reopens the integration screen saved in integrationPanelIndex.
 * A task whose view generation or view is no longer the fragment's does nothing.
 */
public final class FocusRestoreTask implements Runnable {
    public final int kind;
    public final MyWaveSettingsFragment fragment;
    public final int generation;
    public final View view;

    public FocusRestoreTask(MyWaveSettingsFragment fragment, int generation, View view, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.generation = generation;
        this.view = view;
    }

    @Override
    public final void run() {
        MyWaveSettingsFragment fragment = this.fragment;
        if (!fragment.isAdded() || fragment.viewGeneration != this.generation || fragment.getView() != this.view) {
            return;
        }
        IntegrationPanel panel = fragment.integrationsPanel;
        SettingsSectionsPanel sections = fragment.sectionPanel;
        if (panel == null || sections == null || panel.destroyed) {
            return;
        }
        int index = this.kind == 0 ? fragment.integrationFocusIndex : fragment.integrationPanelIndex;
        int rowId = IntegrationPanel.rowIdFor(index);
        if (rowId == View.NO_ID) {
            return;
        }
        View row = panel.listView.findViewById(rowId);
        if (row == null) {
            return;
        }
        // The integrations section is selected first, so its rows are on screen.
        int sectionId = panel.listView.getId() != View.NO_ID ? panel.listView.getId() : R.string.my_wave_integrations_title;
        switch (this.kind) {
            case 0:
                if (!sections.selectSectionAndFocus(sectionId, rowId)) {
                    panel.restoreFocus(++panel.focusGeneration, index, 0);
                }
                return;
            default:
                if (row.getVisibility() != View.VISIBLE) {
                    return;
                }
                sections.selectSectionAndFocus(sectionId, rowId);
                SyncProvider provider = IntegrationPanel.providerFor(index);
                if (panel.show(provider, false)) {
                    fragment.integrationPanelIndex = -1;
                }
                return;
        }
    }
}
