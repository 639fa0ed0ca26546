package app.handlers;

import android.content.Context;
import android.util.Log;

import app.core.PlaylistUtils;
import app.epg3.SearchResultAdapter;
import com.albevo.wavetvplayer.R;

import io.reactivex.functions.Consumer;

/**
 * Error side of the search screen's programme open (SearchResultAdapter: finding the channel of a
 * programme row, kind 23): the failure is logged and, while the screen is still alive, the
 * screen's "cannot open this item" toast is shown.
 */
public final class ProgramErrorHandler implements Consumer {
    private static final String TAG = "ProgramErrorHandler";

    public final SearchResultAdapter host;
    public final int kind;

    public ProgramErrorHandler(SearchResultAdapter host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void accept(Object error) {
        Log.w(TAG, "programme open failed (kind " + kind + ")", error instanceof Throwable ? (Throwable) error : null);
        Context context = host.activity;
        if (!SearchResultAdapter.isContextAlive(context)) {
            return;
        }
        PlaylistUtils.makeWaveToast(context, context.getString(R.string.toast_impossible_douvrir_cet_element), 0).show();
    }
}
