package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.namerules.NameRuleType;
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity;
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 20: on the stored playlist of the guide, the channel name-rules screen (opened with the extras that the
 * channel list's premium "name rules" tab gives it, ChannelBridge kind 22) gets a "replace News by Info" step
 * through its editor (whose "smart cleanup" type first lists the tags found at the names' start and end);
 * "see impacts" opens the preview, which lists the two names the rule changes (old, new); one row clicked is excluded; "apply" stores the other, and the guide opened again shows it renamed.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class NameRulesPreviewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    /** The preview's rows on screen as "old -> new", once there are count of them, else null. */
    private static List<String> previewRows(RecyclerView list, int count) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvNameRulePreviewOriginal)).getText() + " -> "
                    + ((TextView) row.findViewById(R.id.tvNameRulePreviewNew)).getText());
        }
        return rows.size() == count ? rows : null;
    }

    /** The step dialog's type button, then the type's row in the chooser. */
    private static void pickType(AlertDialog step, NameRuleType type) {
        assertTrue(step.findViewById(R.id.btnNameRuleStepType).performClick());
        ShadowLooper.idleMainLooper();
        AlertDialog typeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = typeDialog.getListView();
        types.performItemClick(types.getAdapter().getView(type.ordinal(), null, types), type.ordinal(), type.ordinal());
        ShadowLooper.idleMainLooper();
        if (typeDialog.isShowing()) typeDialog.dismiss();
    }

    @Test
    public void aReplaceRuleIsPreviewedAndAppliedToTheGuide() throws Exception {
        grantPremium(app); // name rules are premium
        MainActivity2 first = LiveLaunchTest.openGuide();
        Intent intent = new Intent(app, NameRulesManagementActivity.class)
                .putExtra("extra_target_mode", "CHANNELS").putExtra("extra_initial_content_type", "LIVE")
                .putExtra("extra_initial_scope_kind", "CHANNEL_CURRENT_PLAYLIST")
                .putExtra("extra_initial_playlist_id", LiveLaunchTest.playlistId).putExtra("extra_initial_group_id", -1L);
        NameRulesManagementActivity screen = Robolectric.buildActivity(NameRulesManagementActivity.class, intent)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        View editor = screen.getSupportFragmentManager().findFragmentByTag("name_rules_editor").requireView();

        // The editor's step dialog: type "replace", "News" by "Info", confirmed.
        assertTrue(editor.findViewById(R.id.btnNameRulesEditorCreateRule).performClick());
        ShadowLooper.idleMainLooper();
        AlertDialog step = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Smart cleanup" first: the dialog lists the tags found at the start and end of the playlist's names.
        pickType(step, NameRuleType.SMART_CLEANUP);
        LinearLayout suggestions = step.findViewById(R.id.layoutNameRuleSmartSuggestionsItems);
        assertEquals(List.of("Remove at start: NEWS (2)", "Remove at end: ONE (2)", "Remove at end: TWO (1)"),
                waitForValue(() -> suggestions.getChildCount() == 3 ? List.of(((TextView) suggestions.getChildAt(0)).getText().toString(),
                        ((TextView) suggestions.getChildAt(1)).getText().toString(), ((TextView) suggestions.getChildAt(2)).getText().toString()) : null));
        pickType(step, NameRuleType.REPLACE);
        ((TextView) step.findViewById(R.id.dialogInputEditText)).setText("News");
        ((TextView) step.findViewById(R.id.dialogSecondaryInputEditText)).setText("Info");
        assertTrue(step.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        ShadowLooper.idleMainLooper();

        // "See impacts" opens the preview, which lists the names the rule changes; "Sport One" stays out.
        assertTrue(editor.findViewById(R.id.btnNameRulesSeeImpacts).performClick());
        NameRulesPreviewFragment preview = waitForValue(() -> (NameRulesPreviewFragment)
                screen.getSupportFragmentManager().findFragmentByTag("name_rules_preview"));
        RecyclerView list = waitForValue(() -> preview.getView() != null
                ? (RecyclerView) preview.requireView().findViewById(R.id.rvNameRulesPreviewList) : null);
        assertEquals(List.of("News One -> Info One", "News Two -> Info Two"), waitForValue(() -> previewRows(list, 2)));

        // A row clicked is excluded: it leaves the changed tab and keeps its name when applied.
        list.getChildAt(1).performClick();
        assertEquals(List.of("News One -> Info One"), waitForValue(() -> previewRows(list, 1)));

        // Applied: the guide opened again shows the new name, and the excluded channel its old one.
        View apply = preview.requireView().findViewById(R.id.btnNameRulesPreviewApply);
        assertTrue(apply.isEnabled());
        assertTrue(apply.performClick());
        waitForValue(() -> screen.getLastAppliedId());
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, first.getIntent()).setup().visible().get();
        assertEquals(List.of("1 · Info One|News at Now", "2 · News Two|Morning Talk"), waitForValue(() ->
                host.getEpgFragment() != null && host.getEpgFragment().getView() != null
                        ? LiveLaunchTest.rows(host.getEpgFragment().getView(), 2) : null));
    }
}
