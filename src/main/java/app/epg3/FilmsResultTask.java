/*
 * Deferred UI action that either refreshes the filters or opens the given entity. The three kind
 * branches are identical: when refresh is true and the user is not logged in, refreshFilters runs,
 * and otherwise openEntity receives data.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsResultTask implements Runnable {
    /**
     * Selects between branches that behave the same, so any value gives the same result.
     */
    public final int kind;

    public final FilmsActivity activity;
    public final boolean refresh;
    public final Object data;

    public FilmsResultTask(FilmsActivity activity, boolean refresh, Object data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.refresh = refresh;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FilmsActivity filmsActivity = this.activity;
                boolean runAuth = this.refresh;
                Object data = this.data;

                // Example: refresh true while logged out calls refreshFilters. Refresh false opens
                // the entity even when logged out.
                if (runAuth && !filmsActivity.isLoggedIn()) {
                    filmsActivity.refreshFilters();
                } else {
                    filmsActivity.openEntity(data);
                }

                break;
            }
            case 1: {
                FilmsActivity activity = this.activity;
                Object data = this.data;
                boolean refresh = this.refresh;

                if (refresh && !activity.isLoggedIn()) {
                    activity.refreshFilters();
                } else {
                    activity.openEntity(data);
                }

                break;
            }
            default: {
                FilmsActivity filmsActivity = this.activity;
                boolean runAuth = this.refresh;
                Object data = this.data;

                if (runAuth && !filmsActivity.isLoggedIn()) {
                    filmsActivity.refreshFilters();
                } else {
                    filmsActivity.openEntity(data);
                }
                break;
            }
        }
    }
}
