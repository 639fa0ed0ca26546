package androidx.recyclerview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import app.ui.ActionQueueHolder;
import app.ui2.FocusChangeListener;
import app.ui2.IndexedClickListener;
import app.ui2.ScrollFocusRunnable;
import java.util.HashMap;
import java.util.List;

/**
 * A holder whose fields mean different things for each kind.
 * Kind 0 is the film grid's lookup registry: d is the context, e the main handler, b the waiting
 * callbacks by key, f the recorded results by key and c the generation that resetLookups() advances.
 * Kind 1 is a dialog's tab strip built by bindTabs(...): d is the strip's scroll view, e the tabs, f the
 * pages (parallel to the tabs), c the selected tab and b the view below the strip.
 * Kind 2 is one minutes row of the recording padding dialog: d is the row, e the label string id
 * and c the minutes, stepped by stepMinutes.
 */
public final class KindStateHolder {
    private static final int KIND_LOOKUPS = 0;
    private static final int KIND_TABS = 1;
    private static final int KIND_MINUTES = 2;

    /** The padding values the save keeps (ViewClickDispatcher kind 3), in order. */
    private static final int[] PADDING_MINUTES = {0, 1, 2, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60};

    private final int kind;
    public Object b;
    public int c;
    public final Object d;
    public final Object e;
    public final Object f;

    public KindStateHolder(Context context) {
        this.kind = KIND_LOOKUPS;
        this.d = context.getApplicationContext();
        this.e = new Handler(Looper.getMainLooper());
        this.b = new HashMap<String, List<Object>>();
        this.f = new HashMap<String, Boolean>();
        this.c = 0;
    }

    public KindStateHolder(View row, int labelRes, int minutes) {
        this.kind = KIND_MINUTES;
        this.d = row;
        this.e = labelRes;
        this.f = null;
        this.c = minutes;
        // Left and right step the minutes while the row has focus.
        row.setOnKeyListener(new ActionQueueHolder(this, 9));
    }

    private KindStateHolder(HorizontalScrollView scroll, TextView[] tabs, View[] pages) {
        this.kind = KIND_TABS;
        this.d = scroll;
        this.e = tabs;
        this.f = pages;
        this.c = 0;
    }

    /**
     * Builds the tab strip of a dialog: the i-th tab id opens the i-th page id. Returns null when
     * the scroll view, a tab or a page is missing or of another view type, or the arrays differ in
     * length; callers then leave the dialog without tabs.
     */
    public static KindStateHolder bindTabs(View root, int scrollId, int[] tabIds, int[] pageIds) {
        if (root == null || tabIds.length == 0 || tabIds.length != pageIds.length) {
            return null;
        }
        View scroll = root.findViewById(scrollId);
        if (!(scroll instanceof HorizontalScrollView)) {
            return null;
        }
        TextView[] tabs = new TextView[tabIds.length];
        View[] pages = new View[pageIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            View tab = root.findViewById(tabIds[i]);
            View page = root.findViewById(pageIds[i]);
            if (!(tab instanceof TextView) || page == null) {
                return null;
            }
            tabs[i] = (TextView) tab;
            pages[i] = page;
        }
        KindStateHolder controller = new KindStateHolder((HorizontalScrollView) scroll, tabs, pages);
        for (int i = 0; i < tabs.length; i++) {
            // A tab opens its page when it takes focus or is clicked.
            tabs[i].setOnFocusChangeListener(new FocusChangeListener(controller, i, 0));
            tabs[i].setOnClickListener(new IndexedClickListener(controller, i, 0));
        }
        return controller;
    }

    /** Kind 0: drops the waiting callbacks; results posted for an older generation are ignored. */
    public final void resetLookups() {
        if (kind != KIND_LOOKUPS) {
            throw new UnsupportedOperationException("KindStateHolder kind " + kind);
        }
        c++;
        ((HashMap) b).clear();
    }

    /** Kind 1: shows the selected tab's page once the strip is set up. */
    public final void showSelectedTab() {
        if (kind != KIND_TABS) {
            throw new UnsupportedOperationException("KindStateHolder kind " + kind);
        }
        showTab(c);
    }

    /** Kind 1: selects tab index (its page shown, the others gone) and centers it in the strip. */
    public final void selectTab(int index) {
        if (kind != KIND_TABS) {
            throw new UnsupportedOperationException("KindStateHolder kind " + kind);
        }
        showTab(index);
    }

    /** Kind 2: one step up or down through the padding values the save keeps. */
    public final void stepMinutes(boolean up) {
        if (kind != KIND_MINUTES) {
            throw new UnsupportedOperationException("KindStateHolder kind " + kind);
        }
        int next = c;
        if (up) {
            for (int value : PADDING_MINUTES) {
                if (value > c) {
                    next = value;
                    break;
                }
            }
        } else {
            for (int i = PADDING_MINUTES.length - 1; i >= 0; i--) {
                if (PADDING_MINUTES[i] < c) {
                    next = PADDING_MINUTES[i];
                    break;
                }
            }
        }
        c = next;
    }

    private void showTab(int index) {
        TextView[] tabs = (TextView[]) e;
        View[] pages = (View[]) f;
        if (index < 0 || index >= tabs.length) {
            return;
        }
        c = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        ((HorizontalScrollView) d).post(new ScrollFocusRunnable(this, tabs[index], 1));
    }
}
