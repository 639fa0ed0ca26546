package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import app.jaldavik.LoadingOverlay;
import app.sports.SportsFilterAdapter;
import app.ui2.GroupHolder;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The row and overlay layouts hold the views that in-build code looks up in them, with the class it
 * casts them to, built as their screens build them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RowLayoutViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Job 36: the sports filter dialog's rows (TvMyWaveSportsFragment, custom layout). */
    @Test
    public void sportsFilterRowShowsItsLabel() {
        SportsFilterAdapter adapter = new SportsFilterAdapter(context, R.layout.item_sports_filter_sport,
                android.R.id.text1, new String[] {"Football", "Tennis"}, 0);
        View row = adapter.getView(1, null, new ListView(context));
        assertEquals("Tennis", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    /** Job 19: the custom group picker's rows (GroupPickerTooltip, MixedRowAdapter variant 1). */
    @Test
    public void groupPickerRowNameIsAText() {
        ViewGroup parent = new FrameLayout(context);
        View row = LayoutInflater.from(context).inflate(R.layout.item_custom_group_picker_option, parent, false);
        GroupHolder holder = new GroupHolder(row);
        holder.nameView.setText("News");
        assertEquals("News", ((TextView) row.findViewById(R.id.tvGroupName)).getText().toString());
        assertNotNull(holder.colorIndicator);
    }

    /** Jobs 13/21: the playlist switch's loading overlay shows its spinner (JaldaVik in the group screens). */
    @Test
    public void playlistSwitchOverlayShowsItsSpinner() {
        FrameLayout parent = new FrameLayout(context);
        FrameLayout host = new FrameLayout(context);
        parent.addView(host);
        LoadingOverlay overlay = new LoadingOverlay(host);
        overlay.overlayParent = parent;
        overlay.overlayView = LayoutInflater.from(context).inflate(R.layout.view_management_playlist_loading, parent, false);
        // JaldaVik.captureSnapshot posts this 250 ms after it inflates the overlay.
        overlay.showRunnable.run();
        assertEquals(View.VISIBLE, overlay.overlayView.findViewById(R.id.managementPlaylistLoading).getVisibility());
    }
}
