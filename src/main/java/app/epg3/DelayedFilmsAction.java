/*
 * Runnable that closes the film adapter's popup and then opens a group menu on the host
 * FilmsActivity for the anchor view and payload. Mode 0 opens the group picker and any other mode
 * opens the asynchronous group menu. With no host activity, the popup is still closed but nothing
 * new opens.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

public final class DelayedFilmsAction implements Runnable {
    public final int mode;
    public final FilmAdapter adapter;
    public final Object payload;
    public final View anchorView;

    public DelayedFilmsAction(FilmAdapter adapter, Object payload, View anchorView, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.payload = payload;
        this.anchorView = anchorView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FilmAdapter filmAdapter = this.adapter;
                // The old popup is closed first so it is not left over the menu that opens next.
                filmAdapter.dismissPopup();
                FilmsActivity filmsActivity = filmAdapter.hostActivity;
                if (filmsActivity != null) {
                    filmsActivity.showGroupPicker(this.anchorView, this.payload);
                    break;
                }
                break;
            default:
                FilmAdapter filmAdapter2 = this.adapter;
                filmAdapter2.dismissPopup();
                FilmsActivity filmsActivity2 = filmAdapter2.hostActivity;
                if (filmsActivity2 != null) {
                    filmsActivity2.showGroupMenuAsync(this.anchorView, this.payload);
                    break;
                }
                break;
        }
    }
}
