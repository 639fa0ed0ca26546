/*
 * Tears down one diagnostics dialog session when it is dismissed. It clears the shared active flag
 * and hides the thumbnail views. If the dialog is still the owner's current one, it releases the
 * bitrate tracker and forgets the dialog. It then cancels the pending refresh, stops the executor,
 * optionally releases the player and resets statistics, and finally hands control back to the EPG
 * fragment.
 */
package app.diagnostics;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.EpgFragment;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ExecutorService;

import app.epg3.PlaybackResumer;

/** Stops the diagnostics refresh and background work when the dialog is dismissed. */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final PlayerDiagnostics owner;
    public final boolean[] active;
    public final ImageView thumbnail;
    public final View loadingView;
    public final AlertDialog session;
    public final Runnable[] refreshRef;
    public final Handler handler;
    public final ExecutorService executor;
    public final boolean[] releaseOnDismiss;
    public final ExoPlayer player;
    public final PlaybackResumer holder;
    public final boolean[] resumeOnClose;

    public DialogDismissListener(
            PlayerDiagnostics owner,
            boolean[] active,
            ImageView thumbnail,
            View loadingView,
            AlertDialog session,
            Runnable[] refreshRef,
            Handler handler,
            ExecutorService executor,
            boolean[] releaseOnDismiss,
            ExoPlayer player,
            PlaybackResumer holder,
            boolean[] resumeOnClose) {
        this.owner = owner;
        this.active = active;
        this.thumbnail = thumbnail;
        this.loadingView = loadingView;
        this.session = session;
        this.refreshRef = refreshRef;
        this.handler = handler;
        this.executor = executor;
        this.releaseOnDismiss = releaseOnDismiss;
        this.player = player;
        this.holder = holder;
        this.resumeOnClose = resumeOnClose;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PlayerDiagnostics o = owner;
        // Cleared first, so a refresh tick or thumbnail result that still runs sees the session as
        // over.
        active[0] = false;
        if (thumbnail != null) {
            thumbnail.setImageDrawable(null);
            thumbnail.setVisibility(View.GONE);
        }
        if (loadingView != null) loadingView.setVisibility(View.INVISIBLE);
        // A newer dialog may have replaced this one, in which case its tracker and reference are
        // left alone.
        if (o.infoDialog == session) {
            o.bitrateTracker.release();
            o.infoDialog = null;
        }
        // The refresh runnable is read through a one-element array because it can be assigned
        // after this listener is built; a null entry means nothing was scheduled.
        Runnable tick = refreshRef[0];
        if (tick != null) handler.removeCallbacks(tick);
        // shutdownNow interrupts a running thumbnail task and drops any queued ones.
        executor.shutdownNow();
        if (releaseOnDismiss[0]) o.releasePlayer(player);
        o.resetStats(true);
        EpgFragment epgFragment = holder.fragment;
        // Resuming and the restore-then-refresh pair are alternatives; only one path runs.
        if (resumeOnClose[0]) {
            epgFragment.resumeAfterDiagnostics();
            return;
        }
        epgFragment.restoreAfterDiagnostics();
        epgFragment.refreshAfterDiagnostics();
    }
}
