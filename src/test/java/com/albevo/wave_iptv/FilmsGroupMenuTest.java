package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The films screen's group menu: a long press on a group of the rail passes the lock check (no PIN set)
 * and opens the group's menu, titled with the group, whose first entries are rename and hide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilmsGroupMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLongPressOnAGroupOpensItsMenu() throws Exception {
        FilmsActivity screen = open();
        RecyclerView rail = screen.groupRecyclerView;
        rail.findViewHolderForAdapterPosition(actionRow(rail)).itemView.performLongClick();
        AlertDialog menu = waitForValue(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        CharSequence[] items = shadowOf(menu).getItems();
        assertEquals(app.getString(R.string.btn_renommer), items[0].toString());
        assertEquals(app.getString(R.string.prefs_epg_action_buttons_mode_hidden), items[1].toString());
    }

    /** A custom group's menu on the open group: delete, confirmed, removes the group from the database and from the selection. */
    @Test
    public void deletingACustomGroupRemovesIt() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        // A group of another playlist first, so that the group ids are not the playlist ids.
        JobTestSupport.onWorker(() -> db.groupDao().getOrCreateGroup(999L, "1", "Other", "VOD", 999L, true));
        long[] ids = seedFilmsAndSession(app, new ArrayList<FilmEntity>());
        GroupEntity action = JobTestSupport.onWorker(() -> db.groupDao().getOrCreateGroup(ids[1], "7", "Action", "VOD", ids[0], true));
        action.setCustom(true);
        JobTestSupport.onWorker(() -> { db.groupDao().updateGroup(action); return null; });
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, new Intent(app, FilmsActivity.class)
                .putExtra("initialContentType", "films").putExtra("networkConnected", false)).setup().visible().get();
        RecyclerView rail = screen.groupRecyclerView;
        rail.findViewHolderForAdapterPosition(actionRow(rail)).itemView.performClick();
        waitForValue(() -> screen.selectedGroupId == action.getId() ? true : null);
        long playlistId = screen.currentPlaylistId;
        rail.findViewHolderForAdapterPosition(actionRow(rail)).itemView.performLongClick();
        AlertDialog menu = waitForValue(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        assertEquals(app.getString(R.string.custom_groups_action_delete), shadowOf(menu).getItems()[2].toString());
        shadowOf(menu).clickOnItem(2);
        androidx.appcompat.app.AlertDialog ask = waitForValue(() -> (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog());
        // The user reads the question while the group reload that the menu's closing starts ends.
        waitForValue(() -> true);
        waitForValue(() -> true);
        java.util.concurrent.atomic.AtomicBoolean reopened = new java.util.concurrent.atomic.AtomicBoolean();
        screen.executor.execute(() -> screen.runOnUiThread(() -> reopened.set(true)));
        waitForValue(() -> reopened.get() && !screen.contentPending ? true : null);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForValue(() -> JobTestSupport.call(() -> db.groupDao().getGroupById(action.getId())) == null ? true : null);
        // The open group, the only one, was deleted: no group is selected nor titled, and the playlist stays.
        waitForValue(() -> screen.selectedGroupId != action.getId() ? true : null);
        assertEquals(-1L, screen.selectedGroupId);
        assertEquals("", screen.currentTitle);
        assertEquals(playlistId, screen.currentPlaylistId);
    }

    /**
     * On a TV in the list layout: BACK on the group rail takes the focus to the side menu, which widens;
     * RIGHT takes it back to the rail and the menu narrows.
     */
    @Test
    @Config(qualifiers = "+television")
    public void theSideMenuOpensWhileTheRemoteFocusesIt() throws Exception {
        FilmsActivity screen = open();
        RecyclerView rail = screen.groupRecyclerView;
        screen.findViewById(R.id.btnGroupFilter).performClick();
        View menu = screen.staticMenuView;
        int narrow = menu.getWidth();
        assertTrue(rail.findViewHolderForAdapterPosition(actionRow(rail)).itemView.requestFocus());
        press(screen, KeyEvent.KEYCODE_BACK);
        assertTrue(menu.hasFocus() && menu.getWidth() > narrow);
        press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(rail.hasFocus() && menu.getWidth() == narrow);
    }

    /** The manage-profiles button: after the profile's PIN, the profile screen opens for its result. */
    @Test
    public void manageProfilesOpensTheProfileScreenAfterThePin() throws Exception {
        FilmsActivity screen = open();
        com.albevo.wave_iptv.entity.ParentalCodeEntity pin = new com.albevo.wave_iptv.entity.ParentalCodeEntity();
        pin.setUserId(screen.activeUserId());
        pin.setPinCode("1234");
        pin.setActive(true);
        JobTestSupport.onWorker(() -> { AppDatabase.getInstance(app).parentalCodeDao().saveCode(pin); return null; });
        screen.findViewById(R.id.btnManageProfiles).performClick();
        androidx.appcompat.app.AlertDialog ask = waitForValue(() -> (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog());
        ((EditText) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("1234");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult next = waitForValue(() -> shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(ProfileSelectionActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(4, next.requestCode);
    }

    /** The group-list action (FilmsRunnable 14): the content list shows the rail's groups. */
    @Test
    public void theGroupListShowsTheRailsGroups() throws Exception {
        FilmsActivity screen = open();
        actionRow(screen.groupRecyclerView);
        new app.epg3.FilmsRunnable(screen, 14).run();
        assertEquals(screen.filmsAdapter.displayItems.size(), screen.contentRecyclerView.getAdapter().getItemCount());
    }

    /** A remote's key on the screen; the activity's current focus first set as the framework gives it. */
    private static void press(FilmsActivity screen, int key) throws InterruptedException {
        shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        waitForValue(() -> true);
    }

    private FilmsActivity open() throws Exception {
        seedFilmsAndSession(app, new ArrayList<FilmEntity>());
        Intent open = new Intent(app, FilmsActivity.class).putExtra("initialContentType", "films")
                .putExtra("networkConnected", false).putExtra("focusTarget", "films").putExtra("fastPath", false);
        return Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
    }

    /** The rail's row of the group "Action", once shown. */
    private static int actionRow(RecyclerView rail) throws InterruptedException {
        return waitForValue(() -> {
            for (int i = 0; i < rail.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = rail.findViewHolderForAdapterPosition(i);
                if (h instanceof app.epg3.GroupItemViewHolder && ((app.epg3.GroupItemViewHolder) h).nameView != null
                        && "Action".contentEquals(((app.epg3.GroupItemViewHolder) h).nameView.getText())) {
                    return i;
                }
            }
            return null;
        });
    }
}
