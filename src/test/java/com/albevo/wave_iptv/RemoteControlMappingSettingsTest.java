package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.remote.ColorButton;
import app.remote.KeyId;
import app.remote.RemoteAction;
import app.remote.RemoteControlMapping;
import app.remote.VodAction;
import com.albevo.wavetvplayer.R;
import java.util.EnumMap;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Remote-key mapping (jobs.md row 50): the settings hub's "remote mapping" entry opens RemoteControlMappingFragment;
 * unpaid, a row's chooser is refused with the paywall and the defaults stay; once the test grants premium, the TV
 * player's "favourites panel" row is given the green button through its own chooser. The stored mapping (what the
 * player reads through RemoteControlMapping) then sends green to the favourites panel, and the displaced action
 * (history panel) takes the favourites' old red button. A VOD gesture picked in its row's chooser is stored for the
 * VOD player the same way.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RemoteControlMappingSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void greenButtonMappedToTheFavouritesPanel() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_REMOTE, 0));
        ShadowLooper.idleMainLooper();
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue("remote mapping not shown: " + shown, shown instanceof RemoteControlMappingFragment);
        RemoteControlMappingFragment mapping = (RemoteControlMappingFragment) shown;

        assertTrue(mapping.tvPlayerRows.get(RemoteAction.SHOW_FAVORITES_PANEL).label.performClick());
        ShadowLooper.idleMainLooper();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("unpaid: the paywall shows", paywall != null ? paywall.findViewById(R.id.tvPaywallTitle) : null);
        assertEquals(RemoteAction.SHOW_FAVORITES_PANEL, RemoteControlMapping.loadColorActions(app).get(ColorButton.RED));
        paywall.dismiss();

        grantPremium(app);
        assertTrue(mapping.tvPlayerRows.get(RemoteAction.SHOW_FAVORITES_PANEL).label.performClick());
        ShadowLooper.idleMainLooper();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertNotSame("the chooser opens once premium", paywall, chooser);
        ListView choices = ((AlertDialog) chooser).getListView();
        int green = 1 + ColorButton.GREEN.ordinal(); // "none", then the colour buttons
        assertEquals(app.getString(R.string.remote_mapping_color_green), choices.getAdapter().getItem(green).toString());
        choices.performItemClick(choices.getAdapter().getView(green, null, choices), green, green);
        ShadowLooper.idleMainLooper();

        EnumMap<ColorButton, RemoteAction> stored = RemoteControlMapping.loadColorActions(app);
        assertEquals(RemoteAction.SHOW_FAVORITES_PANEL, stored.get(ColorButton.GREEN));
        assertEquals(RemoteAction.SHOW_HISTORY_PANEL, stored.get(ColorButton.RED));
        assertEquals(RemoteAction.SHOW_FAVORITES_PANEL.key, app.getSharedPreferences("remote_control_mapping",
                Context.MODE_PRIVATE).getString("button_green", null));
        String summary = mapping.tvPlayerRows.get(RemoteAction.SHOW_FAVORITES_PANEL).label.getText().toString();
        assertTrue("row shows " + summary, summary.contains(app.getString(R.string.remote_mapping_color_green)));

        // A VOD gesture: a long press on OK given "show details" through its row's chooser (no "none" entry).
        assertTrue(mapping.gestureRows.get(KeyId.ENTER_LONG).label.performClick());
        ShadowLooper.idleMainLooper();
        ListView gestures = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int details = VodAction.SHOW_DETAILS.ordinal();
        gestures.performItemClick(gestures.getAdapter().getView(details, null, gestures), details, details);
        ShadowLooper.idleMainLooper();
        assertEquals(VodAction.SHOW_DETAILS, RemoteControlMapping.loadVodActions(app).get(KeyId.ENTER_LONG));
        summary = mapping.gestureRows.get(KeyId.ENTER_LONG).label.getText().toString();
        assertTrue("row shows " + summary, summary.contains(app.getString(R.string.remote_mapping_vod_action_show_details)));
    }

    /**
     * Up on the VOD player's section header (RemoteControlKeyListener) goes to the last row of the TV player section
     * above it, once OK on that section's header opened it (premium). The panel shows one section at a time and hides
     * the section headers, so the keys go to the header views themselves; the options pane is opened through the
     * panel's own step for Right on a section row (the activity's key route sees no current focus here).
     */
    @Test
    public void upOnTheVodHeaderFocusesTheLastTvPlayerRow() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_REMOTE, 0));
        ShadowLooper.idleMainLooper();
        RemoteControlMappingFragment mapping = (RemoteControlMappingFragment)
                hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        grantPremium(app);
        assertTrue(mapping.panel.focusFirstOption());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(mapping.headerTvPlayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals(View.VISIBLE, mapping.contentTvPlayer.getVisibility());

        assertTrue(mapping.headerVodPlayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        ShadowLooper.idleMainLooper();
        RemoteAction[] actions = RemoteAction.values();
        assertTrue(mapping.tvPlayerRows.get(actions[actions.length - 1]).label.isFocused());
    }

    /**
     * The VOD player section, chosen in the panel's section list and opened (the panel's own step for Right on a
     * section row), shows the VOD gesture rows: the first gesture row's summary is on screen with a size.
     */
    @Test
    public void vodSectionShowsTheGestureRows() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_REMOTE, 0));
        ShadowLooper.idleMainLooper();
        RemoteControlMappingFragment mapping = (RemoteControlMappingFragment)
                hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView sections = mapping.panel.sectionsList;
        View vod = null;
        for (int i = 0; i < sections.getChildCount(); i++) {
            TextView title = sections.getChildAt(i).findViewById(R.id.settingsPanelEntryTitle);
            if (app.getString(R.string.remote_mapping_section_vod_player).contentEquals(title.getText())) {
                vod = sections.getChildAt(i);
            }
        }
        assertNotNull("no VOD player section in the list", vod);
        assertTrue(vod.performClick());
        assertTrue(mapping.panel.focusFirstOption());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View row = mapping.gestureRows.get(KeyId.values()[0]).label;
        assertTrue("gesture row hidden", row.isShown());
        assertTrue("gesture row has no size", row.getWidth() > 0 && row.getHeight() > 0);
        assertWithinScreen(hub, mapping.btnResetVodPlayer);
    }

    /**
     * On a phone, a tap on a section row in the panel's list opens that section beside the list: the EPG section's
     * rows and its reset button are on screen.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
    public void aTapOnASectionRowOpensItsRowsOnAPhone() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_REMOTE, 0));
        ShadowLooper.idleMainLooper();
        RemoteControlMappingFragment mapping = (RemoteControlMappingFragment)
                hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(sectionRow(mapping, R.string.remote_mapping_epg_section_title).performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue("EPG rows hidden", mapping.contentEpg.isShown());
        assertWithinScreen(hub, mapping.btnResetEpg);
    }

    private View sectionRow(RemoteControlMappingFragment mapping, int title) {
        RecyclerView sections = mapping.panel.sectionsList;
        for (int i = 0; i < sections.getChildCount(); i++) {
            TextView name = sections.getChildAt(i).findViewById(R.id.settingsPanelEntryTitle);
            if (app.getString(title).contentEquals(name.getText())) {
                return sections.getChildAt(i);
            }
        }
        throw new AssertionError("no section " + app.getString(title) + " in the list");
    }

    private static void assertWithinScreen(SettingsActivity hub, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        assertTrue("hidden", view.isShown() && view.getHeight() > 0);
        assertTrue("below the screen: " + at[1], at[1] + view.getHeight() <= hub.getWindow().getDecorView().getHeight());
    }
}
