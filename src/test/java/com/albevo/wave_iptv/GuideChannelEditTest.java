/*
 * Robolectric tests of the options popup and channel ordering on the guide's favourites group.
 * Each test calls openFavourites, which grants premium, opens the guide through
 * LiveLaunchTest.openGuide, stores the given channel ids as favourites on a worker thread, reopens
 * MainActivity2 with the first activity's intent and clicks the first group row. The tests then
 * read rows through LiveLaunchTest.rows, act on programmes through LiveLaunchTest.chooseOption and
 * check the database through the DAOs. They share the user and playlist ids kept in
 * LiveLaunchTest, and the premium grant is reset after each test.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.core.StringUtils;
import app.epg3.EpgCache;
import android.view.KeyEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wavetvplayer.R;
import java.util.List;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The options popup's channel rows in the guide's favourites group (long press on a channel's programme): "hide
 * channel" stores the channel hidden and its row leaves the guide, also when the group loads again; "channel ordering" moves the channel with the
 * D-pad and OK stores the new order.
 */
@RunWith(AppSandboxRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the day chosen in the last one stays chosen for the process
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideChannelEditTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getInstance(app);

    /**
     * Each test grants premium in openFavourites, so the grant is reset here to keep it from
     * reaching the next test.
     */
    @After
    public void dropGrant() {
        JobTestSupport.resetPremium(app);
    }

    @Test
    public void aChannelHiddenFromTheFavouritesGroupLeavesTheGuide() throws Exception {
        EpgFragment guide = openFavourites(101);
        // Polls until exactly one row is shown; the favourites group holds only channel 101.
        assertEquals(List.of("1 · News Two|Morning Talk"), waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 1)));
        LiveLaunchTest.chooseOption(guide, "Morning Talk", R.string.tooltip_hide_channel);

        // The group's only channel hidden: the guide shows no row.
        assertEquals(List.of(), waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 0)));
        assertEquals(app.getString(R.string.toast_channel_hidden_single), ShadowToast.getTextOfLatestToast());
        // Polls the stored channels until one named "News Two" is flagged hidden, so the write
        // made by the popup's worker has landed before the id is checked.
        ChaineTVEntity stored = waitForValue(() -> JobTestSupport.call(() -> db.chaineTVDao()
                .getChannels(LiveLaunchTest.userId, LiveLaunchTest.playlistId)).stream()
                .filter(c -> "News Two".equals(c.name) && c.hidden).findFirst().orElse(null));
        assertEquals(101, stored.id);

        // The group loaded again keeps the hidden channel away (it tells the group has none); shown again, it is back.
        String none = app.getString(R.string.error_aucune_chaine_trouvee_pour_ce_groupe);
        // Clicking the group row again reloads it from the database, so the hidden flag is read
        // from storage and not from the rows already on screen.
        guide.recyclerViewChannelGroups.getChildAt(0).performClick();
        // Waits for the group's "no channel found" message to be visible, showing that the reload
        // finished with nothing to list.
        waitForValue(() -> {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            guide.getView().findViewsWithText(found, none, View.FIND_VIEWS_WITH_TEXT);
            return found.stream().anyMatch(View::isShown) ? true : null;
        });
        assertEquals(List.of(), LiveLaunchTest.rows(guide.getView(), 0));
        // Unhides channel 101 off the main thread, after which the next reload lists it again.
        JobTestSupport.onWorker(() -> {
            db.chaineTVDao().setChannelHidden(LiveLaunchTest.userId, 101, LiveLaunchTest.playlistId, false);
            return null;
        });
        guide.recyclerViewChannelGroups.getChildAt(0).performClick();
        assertEquals(List.of("1 · News Two|Morning Talk"), waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 1)));
    }

    /** A refresh of the stored guide runs while the favourites group loads (it cancels the group's fetch): its row still shows. */
    @Test
    public void aGroupChosenWhileTheGuideRefreshesShowsItsRows() throws Exception {
        EpgFragment guide = openFavourites(101);
        long playlist = LiveLaunchTest.playlistId;
        // Holds the playlist's cache usage for 500 ms on another thread, so the group's load
        // overlaps a refresh; the test passes only if the row still appears once the hold is
        // released.
        EpgCache.INSTANCE.incrementUsage(playlist); // as EpgCache.fetchAndCache holds it while it refreshes
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            EpgCache.INSTANCE.releaseUsage(playlist);
        }).start();
        assertEquals(List.of("1 · News Two|Morning Talk"), waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 1)));
    }

    @Test
    public void onAnotherDayTheChannelRowsTellTheyActOnTodaysGuide() throws Exception {
        EpgFragment guide = openFavourites(101);
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 1));
        // The inserted programme runs from now plus 86,400,000 ms (24 h) to now plus 90,000,000 ms
        // (25 h), so its 60 minutes fall on the following day.
        long now = System.currentTimeMillis();
        JobTestSupport.onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (channel, displayName, title, `desc`, start, stop, "
                    + "playlistId, durationMinutes) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"tv1", "tv1", "Tomorrow Talk", "",
                    StringUtils.formatEpgTime(now + 86_400_000L), StringUtils.formatEpgTime(now + 90_000_000L), LiveLaunchTest.playlistId, 60});
            return null;
        });
        guide.getView().findViewById(R.id.programguide_day_filter).performClick();
        // Waits for the day filter dialog and for its list to have laid out at least one row
        // before searching it.
        RecyclerView days = waitForValue(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler_view) instanceof RecyclerView
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler_view)).getChildCount() > 0
                ? (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler_view) : null);
        String tomorrow = app.getString(R.string.programguide_day_tomorrow);
        // Scans the laid-out day rows for the one whose text matches the "tomorrow" label and
        // clicks it.
        waitForValue(() -> {
            for (int i = 0; i < days.getChildCount(); i++) {
                java.util.ArrayList<View> found = new java.util.ArrayList<>();
                days.getChildAt(i).findViewsWithText(found, tomorrow, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) return days.getChildAt(i);
            }
            return null;
        }).performClick();
        LiveLaunchTest.chooseOption(guide, "Tomorrow Talk", R.string.tooltip_hide_channel);

        // Polls until the latest toast is the "today only" notice, since an earlier toast may
        // still be the latest when the poll starts.
        assertEquals(app.getString(R.string.guide_channel_edit_today_only), waitForValue(() ->
                app.getString(R.string.guide_channel_edit_today_only).equals(ShadowToast.getTextOfLatestToast()) ? ShadowToast.getTextOfLatestToast() : null));
        // Channel 101 stays unhidden: hiding from a programme on another day stores nothing.
        assertEquals(List.of(false), JobTestSupport.onWorker(() -> db.chaineTVDao().getChannels(LiveLaunchTest.userId, LiveLaunchTest.playlistId)
                .stream().filter(c -> c.id == 101).map(c -> c.hidden).toList()));
    }

    @Test
    public void aChannelMovedDownInTheFavouritesGroupKeepsItsNewPlace() throws Exception {
        // Favourites stored in the order 100, then 101, through displayOrder 0 and 1.
        EpgFragment guide = openFavourites(100, 101);
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        LiveLaunchTest.chooseOption(guide, "News at Now", R.string.channel_order_action);
        waitForValue(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.guide_channel_order_hint)) ? true : null);
        View grid = guide.gridContainer;
        // Each key is sent as a down and an up event: DPAD_DOWN moves the channel one place and
        // DPAD_CENTER confirms, which stores the order.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }

        assertEquals(app.getString(R.string.toast_channel_order_saved), waitForValue(() -> ShadowToast.getTextOfLatestToast()
                .equals(app.getString(R.string.toast_channel_order_saved)) ? ShadowToast.getTextOfLatestToast() : null));
        // The favourites query result is cast through a raw List to read the channel ids in their
        // stored order.
        List<Integer> order = JobTestSupport.onWorker(() -> ((List<ChaineTVEntity>) (List) db.chaineFavoriteDao()
                .getFavoritesOrdered(LiveLaunchTest.userId, LiveLaunchTest.playlistId)).stream().map(c -> c.id).toList());
        // Channel 100 started first and moved down one place, so the stored order becomes 101,
        // 100.
        assertEquals(List.of(101, 100), order);
    }

    /** The guide opened again on its favourites group, holding the channels ids in this order (premium: the group is). */
    private EpgFragment openFavourites(int... ids) throws Exception {
        // Premium is granted before the guide opens, since the test's doc ties the favourites
        // group to premium.
        JobTestSupport.grantPremium(app);
        MainActivity2 first = LiveLaunchTest.openGuide();
        JobTestSupport.onWorker(() -> {
            for (int i = 0; i < ids.length; i++) {
                // displayOrder follows the position in ids, so the group lists the channels in the
                // order they are passed.
                ChaineFavoriteEntity favourite = new ChaineFavoriteEntity(LiveLaunchTest.userId, LiveLaunchTest.playlistId, ids[i]);
                favourite.updatedAt = System.currentTimeMillis();
                favourite.displayOrder = i;
                db.chaineFavoriteDao().insertFavorite(favourite);
            }
            return null;
        });
        // The guide is opened a second time with the same intent so that it loads the favourites
        // inserted after the first opening.
        MainActivity2 host = Robolectric.buildActivity(MainActivity2.class, first.getIntent()).setup().visible().get();
        // Waits until the group list has three rows laid out before clicking the first one.
        RecyclerView groups = waitForValue(() -> host.getEpgFragment() != null && host.getEpgFragment().recyclerViewChannelGroups != null
                && host.getEpgFragment().recyclerViewChannelGroups.getChildCount() == 3 ? host.getEpgFragment().recyclerViewChannelGroups : null);
        groups.getChildAt(0).performClick();
        return host.getEpgFragment();
    }

}
