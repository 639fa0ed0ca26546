/*
 * Drives the guide's group list through Robolectric to check that a live group can be locked with
 * the parental PIN and then opens only with it. Each test seeds a user, a playlist, two groups,
 * three channels and the PIN through seedGuide. It then opens the guide through openGuide, which
 * waits until both groups are listed. Group rows are found by the adapter position of the group
 * id, and the dialogs that follow are picked up as the latest showing dialog. Lock state is read
 * back from the group lock DAO for the seeded user id.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.grantPremium;
import static com.albevo.wave_iptv.JobTestSupport.liveChannel;
import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.resetPremium;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.SessionManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupLockEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The guide's group menu and its lock entry: with premium (group management) and a parental PIN, the
 * menu that a long press on a live group row opens lists rename, hide, order and "Lock group"; the lock entry asks
 * for the PIN, and the right PIN stores the group as locked for the profile. A locked group opens from its row only
 * with the PIN.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideGroupLockTest {
    /**
     * Shared by every test and helper here; the database and the premium grant are both reached
     * through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        // The premium grant outlives the test, so it is dropped here even when a test fails,
        // keeping later tests in the run unpaid.
        resetPremium(app);
    }

    @Test
    public void theLockEntryLocksTheGroupOnceThePinIsRight() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        List<GroupEntity> groups = new ArrayList<>();
        // ids[0] is the user id and ids[1] the playlist id; groups receives News at index 0 and
        // Sport at index 1.
        long[] ids = seedGuide(db, groups);
        // Granted before the guide opens, so the group menu is built with its group management
        // entries.
        grantPremium(app);
        EpgFragment epg = openGuide();

        GroupEntity sport = groups.get(1);
        // The row position comes from the adapter, not the list index; the wait that follows
        // covers a holder that is not bound yet.
        int row = epg.getCurrentGroupAdapter().indexOfGroup(sport.id);
        waitFor(() -> epg.recyclerViewChannelGroups.findViewHolderForAdapterPosition(row) != null);
        epg.recyclerViewChannelGroups.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        // The long press shows the menu asynchronously, so the latest dialog is polled until one
        // is showing.
        AlertDialog menu = waitForValue(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        String lock = app.getString(R.string.group_menu_lock_group);
        List<CharSequence> entries = Arrays.asList(shadowOf(menu).getItems());
        // The order is checked too: rename, hide, order, then lock, so index 3 clicked below is
        // the lock entry.
        assertEquals(Arrays.asList(app.getString(R.string.btn_renommer), app.getString(R.string.prefs_epg_action_buttons_mode_hidden),
                app.getString(R.string.group_order_title), lock), entries.stream().map(CharSequence::toString).toList());

        shadowOf(menu).clickOnItem(3);
        // The lock entry's PIN prompt is an appcompat dialog, so it is looked up by type rather
        // than through ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog pinDialog = waitForValue(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        // Nothing is stored before a PIN is entered, so the later wait proves that the right PIN
        // wrote the lock.
        assertFalse(call(() -> db.groupLockDao().isGroupLocked(ids[0], sport.id)));
        ((EditText) pinDialog.findViewById(R.id.editTextPin)).setText("1234");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The lock is written asynchronously after the click; the DAO is polled until it reports
        // Sport locked for the user.
        waitFor(() -> call(() -> db.groupLockDao().isGroupLocked(ids[0], sport.id)));
    }

    /**
     * A group locked for the profile: its row's click asks for the PIN and opens nothing; a wrong PIN
     * keeps the group closed, the right one opens it (its channel shows). The program started again asks the PIN again before it shows the group.
     */
    @Test
    public void aLockedGroupOpensOnlyWithItsPin() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        List<GroupEntity> groups = new ArrayList<>();
        long[] ids = seedGuide(db, groups);
        GroupEntity sport = groups.get(1);
        // Stores the lock directly from the user id, playlist id and Sport's id, so this test
        // needs neither premium nor the menu.
        onWorker(() -> {
            db.groupLockDao().insertLock(new GroupLockEntity(ids[0], ids[1], sport.id, true));
            return null;
        });
        EpgFragment epg = openGuide();
        // News has one channel, so one row means the first listed group opened; it must not be
        // Sport, or the locked group opened without a PIN.
        waitForValue(() -> LiveLaunchTest.rows(epg.getView(), 1));
        long shown = epg.selectedGroupId;
        assertNotEquals(sport.id, shown);

        int row = epg.getCurrentGroupAdapter().indexOfGroup(sport.id);
        waitFor(() -> epg.recyclerViewChannelGroups.findViewHolderForAdapterPosition(row) != null);
        epg.recyclerViewChannelGroups.findViewHolderForAdapterPosition(row).itemView.performClick();
        androidx.appcompat.app.AlertDialog pinDialog = waitForValue(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        // The click only asked for the PIN; the shown group is still News.
        assertEquals(shown, epg.selectedGroupId);

        EditText pin = pinDialog.findViewById(R.id.editTextPin);
        pin.setText("0000");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polling until the positive button is enabled gives the wrong PIN's handling time to
        // finish; the dialog stays open and the selection is unchanged.
        waitFor(() -> pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertTrue(pinDialog.isShowing());
        assertEquals(shown, epg.selectedGroupId);

        pin.setText("1234");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The right PIN switches the selection to Sport and closes the dialog; the channel list
        // then shows its two channels in order.
        waitFor(() -> epg.selectedGroupId == sport.id);
        assertFalse(pinDialog.isShowing());
        List<String> channels = waitForValue(() -> LiveLaunchTest.rows(epg.getView(), 2));
        assertTrue(channels.toString(), channels.get(0).contains("Sport One") && channels.get(1).contains("Sport Two"));

        // A fresh activity over the same database and stored lock stands for the program started
        // again.
        EpgFragment again = openGuide();
        // The new prompt is any showing dialog other than the one already answered, and it must
        // hold the PIN field.
        androidx.appcompat.app.AlertDialog askedAgain = waitForValue(() -> ShadowDialog.getLatestDialog() != pinDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertTrue(askedAgain.findViewById(R.id.editTextPin) != null && LiveLaunchTest.rows(again.getView(), 0) != null);
    }

    /** Two live groups, "News" (one channel) and "Sport" (two), and the profile's parental PIN 1234. */
    private static long[] seedGuide(AppDatabase db, List<GroupEntity> groups) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return onWorker(() -> {
            // up[0] is the user id and up[1] the playlist id; the same array is returned to the
            // caller as ids.
            long[] up = seedM3uUserAndPlaylist(db);
            List<ChaineTVEntity> channels = new ArrayList<>();
            for (String name : new String[] {"News", "Sport"}) {
                GroupEntity group = new GroupEntity();
                group.setPlaylistId(up[1]);
                group.setCategoryId("m3u_" + name.toLowerCase());
                group.setOriginalName(name);
                group.setCustomName(name);
                // The order follows insertion: News gets 0 and Sport gets 1.
                group.setOrder(groups.size());
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType("LIVE");
                group.userId = up[0];
                // The generated id is written back so that tests can find the group by id.
                group.setId(db.groupDao().insertGroup(group));
                groups.add(group);
                // Channel numbers follow the list size: News One is 1, Sport One 2, and Sport Two
                // below 3.
                channels.add(liveChannel(channels.size() + 1, name + " One", group, up[0], up[1]));
            }
            channels.add(liveChannel(channels.size() + 1, "Sport Two", groups.get(1), up[0], up[1]));
            db.chaineTVDao().insertAll(channels);
            ParentalCodeEntity pin = new ParentalCodeEntity();
            pin.setUserId(up[0]);
            pin.setPinCode("1234");
            pin.setActive(true);
            db.parentalCodeDao().saveCode(pin);
            // Makes this user and playlist the current session, so the guide opened next reads
            // these groups and this PIN.
            SessionManager.getInstance(app).switchSession(up[0], up[1], false);
            return up;
        });
    }

    /** The guide as the program opens it from the splash, once its two groups are listed. */
    private EpgFragment openGuide() throws Exception {
        // navigateTo "epg" together with fromSplash true opens straight on the guide, as after the
        // splash.
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class,
                new android.content.Intent(app, MainActivity2.class).putExtra("navigateTo", "epg").putExtra("fromSplash", true))
                .setup().visible().get();
        return waitForValue(() -> {
            EpgFragment f = host.getEpgFragment();
            // A count of two means both seeded groups have loaded; a partly filled adapter makes
            // the poll run again.
            return f != null && f.getCurrentGroupAdapter() != null && f.getCurrentGroupAdapter().getItemCount() == 2 ? f : null;
        });
    }
}
