/*
 * Recycler view holder for a tab row; it looks up the tab's text view once, when the holder is
 * created.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wavetvplayer.R;

public final class TabViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;

    public TabViewHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.tabTextView);
    }
}
