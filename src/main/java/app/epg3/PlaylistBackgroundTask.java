/*
 * Does background work for the playlist general screen; the constructor used sets the mode. Mode 0
 * counts channels, movies, series and EPG entries from the app database and posts the counts to
 * the fragment's main handler. Mode 1 times an account info request and posts a speed rating along
 * with the result. In both modes a failure is caught and a different task is posted instead, so
 * results reach the UI only through posts to mainHandler.
 */
package app.epg3;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wavetvplayer.R;

import stalker.AccountInfo;
import stalker.StalkerSessions;

public final class PlaylistBackgroundTask implements Runnable {
    public final int mode;
    public final PlaylistGeneralFragment fragment;
    public final int index;
    public final Context context;
    public final long playlistId;
    public final long channelId;
    public final View anchorView;



    @Override
    public void run() {
        int stringResId;
        switch (this.mode) {
            case 0:
                PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
                int i = this.index;
                Context context = this.context;
                long playlistId = this.playlistId;
                long channelId = this.channelId;
                View view = this.anchorView;
                try {
                    // isStale(index) is checked before each query and again before posting. A
                    // request superseded while the queries run stops at the next check and posts
                    // nothing.
                    if (!playlistGeneralFragment.isStale(i)) {
                        AppDatabase database = AppDatabase.getInstance(context);
                        int channelCount = database.channelDao().countForPlaylist(playlistId, channelId);
                        if (!playlistGeneralFragment.isStale(i)) {
                            int movieCount = database.movieDao().countInPlaylist(playlistId, channelId);
                            if (!playlistGeneralFragment.isStale(i)) {
                                int seriesCount = database.seriesDao().countForPlaylist(playlistId, channelId);
                                if (!playlistGeneralFragment.isStale(i)) {
                                    int epgCount = database.epgDao().countEntries(channelId);
                                    Handler handler = playlistGeneralFragment.mainHandler;
                                    // With no main handler, the counts are dropped.
                                    if (handler != null) {
                                        handler.post(new ScrollAndSelectRunnable(playlistGeneralFragment, view, i, playlistId, channelId, channelCount, movieCount, seriesCount, epgCount));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    Handler handler2 = playlistGeneralFragment.mainHandler;
                    if (handler2 != null) {
                        handler2.post(new IntArgUiActionTask(playlistGeneralFragment, i, view, 4));
                        return;
                    }
                    return;
                }
            default:
                PlaylistGeneralFragment playlistGeneralFragment2 = this.fragment;
                Context context2 = this.context;
                long playlistId2 = this.playlistId;
                long channelId2 = this.channelId;
                int i2 = this.index;
                View view2 = this.anchorView;
                try {
                    // Only the account info call is timed. Under 500 ms gives text_excellent,
                    // under 1000 ms text_bon, under 2000 ms text_moyen, and anything longer
                    // text_lent; for example, 1200 ms picks text_moyen.
                    long startMillis = System.currentTimeMillis();
                    AccountInfo accountInfo = StalkerSessions.getClient(context2, playlistId2).fetchAccountInfo();
                    long elapsedMs = System.currentTimeMillis() - startMillis;
                    if (elapsedMs < 500) {
                        stringResId = R.string.text_excellent;
                    } else if (elapsedMs < 1000) {
                        stringResId = R.string.text_bon;
                    } else if (elapsedMs < 2000) {
                        stringResId = R.string.text_moyen;
                    } else {
                        stringResId = R.string.text_lent;
                    }
                    // The rating, elapsed time and account info are posted together with both ids,
                    // the index and the anchor view.
                    playlistGeneralFragment2.mainHandler.post(new FragmentRunnable(playlistGeneralFragment2, channelId2, playlistId2, i2, view2, stringResId, elapsedMs, accountInfo));
                    return;
                } catch (Exception e) {
                    // Any failure, including getting the client, posts PlaylistStatusTask mode 3
                    // instead.
                    playlistGeneralFragment2.mainHandler.post(new PlaylistStatusTask(playlistGeneralFragment2, channelId2, playlistId2, i2, view2, 3));
                    return;
                }
        }
    }

    /**
     * Builds a mode 1 task, the timed account check.
     */
    public PlaylistBackgroundTask(PlaylistGeneralFragment playlistGeneralFragment, Context context, long playlistId, long channelId, int index, View anchorView) {
        this.mode = 1;
        this.fragment = playlistGeneralFragment;
        this.context = context;
        this.playlistId = playlistId;
        this.channelId = channelId;
        this.index = index;
        this.anchorView = anchorView;
    }

    /**
     * Builds a mode 0 task, the content counts. The position of index against context is what
     * tells this overload from the other.
     */
    public PlaylistBackgroundTask(PlaylistGeneralFragment playlistGeneralFragment, int index, Context context, long playlistId, long channelId, View anchorView) {
        this.mode = 0;
        this.fragment = playlistGeneralFragment;
        this.index = index;
        this.context = context;
        this.playlistId = playlistId;
        this.channelId = channelId;
        this.anchorView = anchorView;
    }
}
