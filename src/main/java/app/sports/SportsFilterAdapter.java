/*
 * Adapter for the sport-filter lists. In mode 0 it inflates its own row layout and marks the
 * selected row with an open indicator that shows only while the list has focus. The static
 * updateOpenIndicators redoes that marking on rows already on screen, so focus and selection
 * changes show without a rebind. Mode 1 keeps the default rows but reports each position as a
 * stable id.
 */
package app.sports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

/**
 * ArrayAdapter for the sport-filter dropdowns. In mode 0 (sport filter) a trailing
 * "open" indicator is shown only on the selected item while the list has focus;
 * mode 1 reports stable ids.
 */
public final class SportsFilterAdapter extends ArrayAdapter {
    public final int filterMode;  // 0=sport-filter with indicator, 1=stable ids

    public SportsFilterAdapter(Context context, int resource, int textViewResourceId, Object[] objects, int filterMode) {
        super(context, resource, textViewResourceId, objects);
        this.filterMode = filterMode;
    }

    public static void updateOpenIndicators(ListView listView) {
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            // Child index i maps to adapter position firstVisiblePosition + i, because a ListView
            // only has children for visible rows; with the first visible row at 5, child 2 is
            // position 7.
            View child = listView.getChildAt(i);
            View indicator = child.findViewById(R.id.textSportsFilterOpen);
            // Rows without the indicator view are skipped.
            if (indicator != null) {
                boolean visible = listView.hasFocus()
                        && listView.getFirstVisiblePosition() + i == listView.getSelectedItemPosition();
                indicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return switch (filterMode) {
            // The id is the position itself, so position 3 gets id 3.
            case 1 -> i;
            default -> super.getItemId(i);
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return switch (filterMode) {
            case 0 -> {
                // A recycled row is reused as it is, so both the text and the indicator visibility
                // are set again below to replace values from its previous position.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(this.getContext()).inflate(R.layout.item_sports_filter_sport, parent, false);
                ((TextView) view.findViewById(android.R.id.text1)).setText((CharSequence) this.getItem(position));

                // When the parent is not a ListView, no focus or selection can be read and the
                // indicator stays invisible.
                ListView listView = parent instanceof ListView ? (ListView) parent : null;
                View indicator = view.findViewById(R.id.textSportsFilterOpen);
                boolean visible = listView != null && listView.hasFocus() && listView.getSelectedItemPosition() == position;
                indicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                yield view;
            }
            default -> super.getView(position, convertView, parent);
        };
    }

    @Override
    public boolean hasStableIds() {
        return switch (filterMode) {
            case 1 -> true;
            default -> super.hasStableIds();
        };
    }
}
