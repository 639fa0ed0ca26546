/*
 * Runs one of two item actions picked by an action code, then closes the adapter's popup. Code 0
 * asks the activity to load a backdrop for the item; every other code opens it, as an entity when
 * the activity is in wave mode and as an item otherwise.
 */
package films.adapter;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Unified runnable for handling data actions on an item
 * by discriminating based on the action code.
 */
public final class DataActionRunnable implements Runnable {
    public final int action;
    public final FilmAdapter adapter;
    public final Object data;

    public DataActionRunnable(FilmAdapter adapter, Object data, int action) {
        this.adapter = adapter;
        this.action = action;
        this.data = data;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                FilmsActivity activity0 = adapter.activity;
                if (activity0 != null) {
                    activity0.loadBackdropFor(data);
                }
                // The popup is dismissed even when no activity is attached, so a null activity
                // still closes it.
                adapter.dismissPopup();
                break;

            default:
                FilmsActivity activity1 = adapter.activity;
                if (activity1 != null) {
                    if (activity1.myWaveMode) {
                        activity1.openEntity(data);
                    } else {
                        activity1.openItem(data);
                    }
                }
                adapter.dismissPopup();
                break;
        }
    }
}
