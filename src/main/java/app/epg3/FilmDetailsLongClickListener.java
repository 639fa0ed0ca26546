/*
 * Long-click handler for the film details screen. It calls showActionMenu on the activity and
 * returns that result, which tells Android whether the long click was consumed.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;

public final class FilmDetailsLongClickListener implements View.OnLongClickListener {
    public final int type;
    public final FilmDetailsActivity activity;

    public FilmDetailsLongClickListener(FilmDetailsActivity filmDetailsActivity, int clickType) {
        this.type = clickType;
        this.activity = filmDetailsActivity;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int longClickType = this.type;
        FilmDetailsActivity filmDetailsActivity = this.activity;
        // Both branches make the same call, so the clickType passed to the constructor does not
        // change what a long click does.
        switch (longClickType) {
            case 0:
                int i2 = FilmDetailsActivity.DEFAULT_STATE;
                return filmDetailsActivity.showActionMenu();
            default:
                int i3 = FilmDetailsActivity.DEFAULT_STATE;
                return filmDetailsActivity.showActionMenu();
        }
    }
}
