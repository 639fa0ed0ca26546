/*
 * A Runnable that hands its stored request object to FilmsActivity.showPlaylistChooser. Action 0
 * and every other value do the same thing.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsImageLoadTask implements Runnable {
    public final int action;

    public final FilmsActivity activity;
    public final com.bumptech.glide.m_2 request;

    public FilmsImageLoadTask(FilmsActivity activity, com.bumptech.glide.m_2 request, int action) {
        this.action = action;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void run() {
        com.bumptech.glide.m_2 movieSearch = request;
        FilmsActivity act = activity;
        switch (action) {
            case 0:

                act.showPlaylistChooser(movieSearch);
                break;

            default:

                act.showPlaylistChooser(movieSearch);
                break;
        }
    }
}
