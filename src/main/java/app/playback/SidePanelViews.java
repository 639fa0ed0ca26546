/*
 * Looks up the views of one side panel under a single root. Mode 1 binds the history panel's list,
 * title, empty message and loading indicator; any other value binds the favorites panel's. Fields
 * are final and set once, and any view that findViewById cannot find is null.
 */
package app.playback;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class SidePanelViews {
    public final TextView emptyMessageView;
    public final View panelRoot;
    public final RecyclerView recyclerView;
    public final TextView titleView;
    public final ProgressBar loadingIndicator;

    public SidePanelViews(View view, int i7) {
        switch (i7) {
            case 1:
                this.panelRoot = view;
                this.recyclerView = (RecyclerView) view.findViewById(R.id.historyRecyclerView);
                this.titleView = (TextView) view.findViewById(R.id.historyTitle);
                this.emptyMessageView = (TextView) view.findViewById(R.id.historyEmptyMessage);
                this.loadingIndicator = (ProgressBar) view.findViewById(R.id.historyLoadingIndicator);
                break;
            // 0 or any value other than 1 lands here.
            default:
                this.panelRoot = view;
                this.recyclerView = (RecyclerView) view.findViewById(R.id.favoritesRecyclerView);
                this.titleView = (TextView) view.findViewById(R.id.favoritesPanelTitle);
                this.emptyMessageView = (TextView) view.findViewById(R.id.favoritesEmptyMessage);
                this.loadingIndicator = (ProgressBar) view.findViewById(R.id.favoritesLoadingIndicator);
                break;
        }
    }
}
