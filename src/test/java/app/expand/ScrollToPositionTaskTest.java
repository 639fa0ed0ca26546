package app.expand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * StickyFocusLinearLayoutManager.scrollToPositionSticky jumps to a row and posts this task to pin it at the list's
 * centre once laid out; a newer scroll request makes the task stale, and a row not laid out yet gets one retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollToPositionTaskTest {

    private RecyclerView list;
    private StickyFocusLinearLayoutManager manager;

    /** 20 rows 100 px tall in a list 1000 px tall: the centre pins a row's top at 450. */
    private void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        manager = new StickyFocusLinearLayoutManager();
        manager.smoothScrollEnabled = false;
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(500, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(500, 1000));
        activity.setContentView(root);
        layOut();
    }

    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);
    }

    private int topOf(int position) {
        return manager.findViewByPosition(position).getTop();
    }

    @Test
    public void theRequestedRowIsPinnedUnlessANewerRequestCameFirst() {
        showList();
        manager.scrollToPositionSticky(list, 10);
        layOut();
        assertEquals(900, topOf(10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(450, topOf(10));

        manager.scrollToPositionSticky(list, 15);
        layOut();
        int placed = topOf(15);
        // a focus move anchors a row at the top edge: the scroll request posted before it is stale
        manager.anchorChildAt(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(placed, topOf(15));
    }

    @Test
    public void aRowNotYetLaidOutIsPinnedByTheRetry() {
        showList();
        assertNull(manager.findViewByPosition(10));
        new ScrollToPositionTask(manager, list, 10, manager.scrollRequestId).run();
        manager.scrollToPosition(10);
        layOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(450, topOf(10));
    }
}
