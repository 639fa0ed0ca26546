package app.epg3;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Listener de scroll qui déclenche le chargement anticipé (Lazy Loading) des films et séries.
 */
public final class PanelAdapter extends RecyclerView.OnScrollListener {

    // 0 : chargement géré ici depuis la grille, autre valeur : délégué à FilmsActivity
    public final int mode;
    public final FilmsActivity activity;

    public PanelAdapter(final FilmsActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Charge la suite lorsque la position visible approche de la fin de la liste
     * (12 éléments avant la fin).
     */
    public void loadMoreIfNeeded(final RecyclerView rv) {
        final RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // Only grid layouts are handled. Any other layout manager never triggers loading.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            final int firstVisible = grid.findLastVisibleItemPosition();
            final int totalItemCount = grid.getItemCount();

            // Condition pour déclencher le chargement anticipé
            final boolean shouldLoad = firstVisible >= (totalItemCount - 12);

            // Condition de base pour charger
            final boolean canLoad =
                    activity.hasMore &&
                            !activity.loadingMore &&
                            !activity.gridActive &&
                            totalItemCount != 0;

            // Example: with 100 items, loading starts once firstVisible reaches 88. An empty list
            // never loads, and loadingMore blocks a second request while one is running.
            if (canLoad && shouldLoad) {
                activity.loadMore();
            }
        }
    }

    @Override
    public final void onScrolled(final RecyclerView rv, final int d, final int y) {
        // Each scroll step and each return to idle run the same check. Repeated calls are held off
        // by the activity's loading flags.
        switch (mode) {
            case 0:
                loadMoreIfNeeded(rv);
                break;
            default:
                FilmsActivity.checkLoadMore(activity);
                break;
        }
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView rv, final int s) {
        switch (mode) {
            case 0: {
                if (s == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMoreIfNeeded(rv);
                }
                break;
            }
            default: {
                if (s == RecyclerView.SCROLL_STATE_IDLE) {
                    FilmsActivity.checkLoadMore(activity);
                }
                break;
            }
        }
    }
}
