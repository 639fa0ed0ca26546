package films.adapter;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Dismisses the adapter's popup and then forwards the item and its view to the activity.
 * Discriminator:
 * - action 0: showGroupPicker
 * - any other action: showGroupMenuAsync
 */
public final class ViewActionRunnable implements Runnable {

    public final int action;
    public final FilmAdapter adapter;
    public final Object data;
    public final View view;

    public ViewActionRunnable(FilmAdapter adapter, Object data, View view, int action) {
        this.adapter = adapter;
        this.action = action;
        this.data = data;
        this.view = view;
    }

    @Override
    public void run() {
        adapter.dismissPopup();
        FilmsActivity activity = adapter.activity;
        if (activity != null) {
            if (action == 0) {
                activity.showGroupPicker(view, data);
            } else {
                activity.showGroupMenuAsync(view, data);
            }
        }
    }
}
