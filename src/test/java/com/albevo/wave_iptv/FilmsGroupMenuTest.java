package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.seedFilmsAndSession;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The films screen's group menu (issue 42): a long press on a group of the rail passes the lock check (no PIN set)
 * and opens the group's menu, titled with the group, whose first entries are rename and hide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FilmsGroupMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLongPressOnAGroupOpensItsMenu() throws Exception {
        seedFilmsAndSession(app, new ArrayList<FilmEntity>());
        Intent open = new Intent(app, FilmsActivity.class).putExtra("initialContentType", "films")
                .putExtra("networkConnected", false).putExtra("focusTarget", "films").putExtra("fastPath", false);
        FilmsActivity screen = Robolectric.buildActivity(FilmsActivity.class, open).setup().visible().get();
        RecyclerView rail = screen.groupRecyclerView;
        int row = waitForValue(() -> {
            for (int i = 0; i < rail.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = rail.findViewHolderForAdapterPosition(i);
                if (h instanceof app.epg3.GroupItemViewHolder && ((app.epg3.GroupItemViewHolder) h).nameView != null
                        && "Action".contentEquals(((app.epg3.GroupItemViewHolder) h).nameView.getText())) {
                    return i;
                }
            }
            return null;
        });
        rail.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        AlertDialog menu = waitForValue(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        CharSequence[] items = shadowOf(menu).getItems();
        assertEquals(app.getString(R.string.btn_renommer), items[0].toString());
        assertEquals(app.getString(R.string.prefs_epg_action_buttons_mode_hidden), items[1].toString());
    }
}
