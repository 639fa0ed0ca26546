package com.albevo.wave_iptv.ui.activities;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import account.PremiumManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.namerules.ContextScope;
import app.namerules.NameRulePreset;
import app.namerules.NameRuleStep;
import app.namerules.NameRuleType;
import app.namerules.NameRules;
import app.namerules.NameRulesUiState;
import app.namerules.PlaylistSource;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment;
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment;
import com.albevo.wavetvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Name rules (jobs.md row 20): the settings hub's group management opens the rules screen from its
 * premium "name rules" tab (paywall while unpaid; ChannelBridge kind 24 once the test grants premium),
 * the user adds a "remove at start" step "UK: " through the editor's own button, type chooser and step
 * dialog, and confirms; the preset then holds that step and the program's rule engine renames
 * "UK: Sports" to "Sports" with it. The options button's dialog turns "ignore case" off on the preset, and "see impacts"
 * opens its preview.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class NameRulesEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void clickTab(GroupManagementFragment groups, int position) {
        RecyclerView tabs = groups.requireView().findViewById(R.id.tabsRecyclerView);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 600, 600);
        RecyclerView.ViewHolder holder = tabs.findViewHolderForAdapterPosition(position);
        assertNotNull("tab " + position + " not laid out", holder);
        assertTrue(holder.itemView.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The premium manager is a process-wide singleton: the grant made below must not outlive this test. */
    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void removePrefixStepAdded() {
        // Settings hub -> group management, as the program opens it; its "name rules" tab (position 4).
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_GROUPS, 0));
        ShadowLooper.idleMainLooper();
        Fragment groups = hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue("group management not shown: " + groups, groups instanceof GroupManagementFragment);
        ShadowActivity hubShadow = Shadows.shadowOf(hub);

        // Unpaid: the paywall shows and the rules screen does not open.
        assertFalse("starts unpaid", PremiumManager.getInstance(app).isPremiumActive());
        clickTab((GroupManagementFragment) groups, 4);
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("unpaid: the paywall shows", paywall != null ? paywall.findViewById(R.id.tvPaywallTitle) : null);
        assertNull("unpaid: no rules screen", hubShadow.getNextStartedActivityForResult());
        paywall.dismiss();

        // The test's own grant; the same tab now opens the rules screen for groups.
        grantPremium(app);
        clickTab((GroupManagementFragment) groups, 4);
        ShadowActivity.IntentForResult opened = hubShadow.getNextStartedActivityForResult();
        assertNotNull("the rules screen is not started", opened);
        Intent intent = opened.intent;
        assertEquals(NameRulesManagementActivity.class.getName(), intent.getComponent().getClassName());
        NameRulesManagementActivity screen = Robolectric.buildActivity(NameRulesManagementActivity.class, intent)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        Fragment editor = screen.getSupportFragmentManager().findFragmentByTag("name_rules_editor");
        assertTrue("editor not shown: " + editor, editor instanceof NameRulesEditorFragment);
        assertEquals(ContextScope.GROUPS, screen.viewModel.currentState().getContext().targetMode);
        assertEquals(PlaylistSource.GROUP_CURRENT_PLAYLIST, screen.viewModel.currentState().getContext().scopeKind);

        // "Create rule" opens the step dialog; its type button opens the type chooser.
        assertTrue(editor.requireView().findViewById(R.id.btnNameRulesEditorCreateRule).performClick());
        ShadowLooper.idleMainLooper();
        AlertDialog stepDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(stepDialog);
        assertTrue(stepDialog.findViewById(R.id.btnNameRuleStepType).performClick());
        ShadowLooper.idleMainLooper();
        AlertDialog typeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = typeDialog.getListView();
        int removeStart = NameRuleType.REMOVE_START.ordinal();
        types.performItemClick(types.getAdapter().getView(removeStart, null, types), removeStart, removeStart);
        ShadowLooper.idleMainLooper();
        if (typeDialog.isShowing()) typeDialog.dismiss();

        TextInputEditText value = stepDialog.findViewById(R.id.dialogInputEditText);
        value.setText("UK: ");
        assertTrue(stepDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        ShadowLooper.idleMainLooper();

        NameRulesUiState state = screen.viewModel.currentState();
        NameRulePreset preset = null;
        for (NameRulePreset p : state.getPresets()) if (p.getId().equals(state.getSelectedPresetId())) preset = p;
        assertNotNull("no selected preset", preset);
        assertEquals(1, preset.getSteps().size());
        NameRuleStep step = preset.getSteps().get(0);
        assertEquals(NameRuleType.REMOVE_START, step.getType());
        assertEquals("UK: ", step.getValue());
        assertEquals(step.getStepId(), state.getSelectedStepId());
        // The program's rule engine, on the stored preset: the prefix goes, other names stay.
        assertEquals("Sports", NameRules.INSTANCE.applyPreset("UK: Sports", preset));
        assertEquals("Sky News", NameRules.INSTANCE.applyPreset("Sky News", preset));
        // The editor shows the new step and enables "see impacts".
        assertFalse("step dialog closed", stepDialog.isShowing());
        TextView ruleValue = editor.requireView().findViewById(R.id.tvNameRulesEditorRuleValue);
        assertEquals(app.getString(R.string.name_rules_type_remove_start) + ": UK: ", ruleValue.getText().toString());
        assertTrue(editor.requireView().findViewById(R.id.btnNameRulesSeeImpacts).isEnabled());

        // Options: untick "ignore case" and confirm; the preset keeps the other options and the step.
        assertTrue(editor.requireView().findViewById(R.id.btnNameRulesEditorOptions).performClick());
        ShadowLooper.idleMainLooper();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = options.getListView();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(options.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        ShadowLooper.idleMainLooper();
        NameRulePreset changed = screen.viewModel.findSelectedGroup();
        assertFalse(changed.getIgnoreCaseForRemoval());
        assertTrue(changed.getTrimWhitespace() && changed.getBlockEmptyResults());
        assertEquals(preset.getSteps(), changed.getSteps());
        assertEquals("Sports", NameRules.INSTANCE.applyPreset("uk: Sports", preset));
        assertEquals("uk: Sports", NameRules.INSTANCE.applyPreset("uk: Sports", changed));
        // "See impacts" opens the preview of the preset (NameRulesPreviewTest follows it to the guide).
        assertTrue(editor.requireView().findViewById(R.id.btnNameRulesSeeImpacts).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("name_rules_preview") instanceof NameRulesPreviewFragment);
    }
}
