/*
 * Lays out a horizontal RecyclerView of fixed 100×100 views in a 1000×200 box, then asks
 * SpacingDecoration for the offsets of each laid-out child and compares the resulting Rect.
 */
package app.grid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The profile picker's row (ProfileSelectionActivity, mode 1) leaves a gap between profiles and none after the last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpacingDecorationTest {

    /**
     * Three 100 px cards fit easily in 1000 px, so every item is laid out and reachable through
     * getChildAt.
     */
    private static RecyclerView laidOutRow(int count) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View card = new View(parent.getContext());
                card.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(card) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // Measuring and laying out directly creates the children without attaching the list to a
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        return list;
    }

    private static Rect offsets(SpacingDecoration decoration, RecyclerView list, int index) {
        Rect out = new Rect();
        // The laid-out child itself is passed, so the offsets can depend on its place in the row.
        decoration.getItemOffsets(out, list.getChildAt(index), list, new RecyclerView.State());
        return out;
    }

    @Test
    public void aRowGapsEveryItemButTheLastOnItsRight() {
        RecyclerView row = laidOutRow(3);
        assertEquals(3, row.getChildCount());
        // With 12 as the first argument, items 0 and 1 get a 12 px right offset (left, top, right,
        // bottom = 0, 0, 12, 0) and the last gets an empty Rect.
        SpacingDecoration decoration = new SpacingDecoration(12, 1);
        assertEquals(new Rect(0, 0, 12, 0), offsets(decoration, row, 0));
        assertEquals(new Rect(0, 0, 12, 0), offsets(decoration, row, 1));
        assertEquals(new Rect(), offsets(decoration, row, 2));
    }
}
