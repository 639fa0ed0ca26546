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
import static org.robolectric.Shadows.shadowOf;

import account.SessionManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import com.albevo.wave_iptv.entity.GroupEntity;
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
 * The guide's group menu and its lock entry (issue 42): with premium (group management) and a parental PIN, the
 * menu that a long press on a live group row opens lists rename, hide, order and "Lock group"; the lock entry asks
 * for the PIN, and the right PIN stores the group as locked for the profile.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideGroupLockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropGrant() {
        resetPremium(app);
    }

    @Test
    public void theLockEntryLocksTheGroupOnceThePinIsRight() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        List<GroupEntity> groups = new ArrayList<>();
        long[] ids = onWorker(() -> {
            long[] up = seedM3uUserAndPlaylist(db);
            List<ChaineTVEntity> channels = new ArrayList<>();
            for (String name : new String[] {"News", "Sport"}) {
                GroupEntity group = new GroupEntity();
                group.setPlaylistId(up[1]);
                group.setCategoryId("m3u_" + name.toLowerCase());
                group.setOriginalName(name);
                group.setCustomName(name);
                group.setOrder(groups.size());
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType("LIVE");
                group.userId = up[0];
                group.setId(db.groupDao().insertGroup(group));
                groups.add(group);
                channels.add(liveChannel(groups.size(), name + " One", group, up[0], up[1]));
            }
            db.chaineTVDao().insertAll(channels);
            ParentalCodeEntity pin = new ParentalCodeEntity();
            pin.setUserId(up[0]);
            pin.setPinCode("1234");
            pin.setActive(true);
            db.parentalCodeDao().saveCode(pin);
            SessionManager.getInstance(app).switchSession(up[0], up[1], false);
            return up;
        });
        grantPremium(app);
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class,
                new android.content.Intent(app, MainActivity2.class).putExtra("navigateTo", "epg").putExtra("fromSplash", true))
                .setup().visible().get();
        EpgFragment epg = waitForValue(() -> {
            EpgFragment f = host.getEpgFragment();
            return f != null && f.getCurrentGroupAdapter() != null && f.getCurrentGroupAdapter().getItemCount() == 2 ? f : null;
        });

        GroupEntity sport = groups.get(1);
        int row = epg.getCurrentGroupAdapter().indexOfGroup(sport.id);
        waitFor(() -> epg.recyclerViewChannelGroups.findViewHolderForAdapterPosition(row) != null);
        epg.recyclerViewChannelGroups.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        AlertDialog menu = waitForValue(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        String lock = app.getString(R.string.group_menu_lock_group);
        List<CharSequence> entries = Arrays.asList(shadowOf(menu).getItems());
        assertEquals(Arrays.asList(app.getString(R.string.btn_renommer), app.getString(R.string.prefs_epg_action_buttons_mode_hidden),
                app.getString(R.string.group_order_title), lock), entries.stream().map(CharSequence::toString).toList());

        shadowOf(menu).clickOnItem(3);
        androidx.appcompat.app.AlertDialog pinDialog = waitForValue(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertFalse(call(() -> db.groupLockDao().isGroupLocked(ids[0], sport.id)));
        ((EditText) pinDialog.findViewById(R.id.editTextPin)).setText("1234");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> call(() -> db.groupLockDao().isGroupLocked(ids[0], sport.id)));
    }
}
