/*
 * Refreshes the diagnostics dialog on a handler loop: each run builds a report through
 * PlayerDiagnostics, pushes its seven section strings into the row views, and reposts itself 1.2
 * seconds later. On the first run only, guarded by thumbnailLogged, it also builds a US-locale
 * copy of the report. It turns that copy into mailto URIs of at most 300 UTF-8 bytes where it can,
 * and submits a ThumbnailLoadTask to the executor. The loop ends when the running flag is cleared
 * or the activity is no longer usable, and the bitrate tracker is then released if this dialog is
 * still the owner's current one.
 */
package app.diagnostics;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.ui.dialogs.TechnicalDiagnosticsRowsView;
import com.albevo.wavetvplayer.R;

import app.film.FilmDaoImpl;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Periodic diagnostics refresh. Fills the report sections every 1.2 seconds and, on the
 * first pass, builds the mailto URIs and hands them to a background thumbnail task.
 */
public final class DiagnosticsReportTask implements Runnable {

    public final PlayerDiagnostics owner;
    /**
     * One-element arrays act as mutable flags that other objects holding the same array can flip;
     * running[0] being false stops the loop at the next tick.
     */
    public final boolean[] running;
    public final FragmentActivity activity;
    public final AlertDialog session;
    public final ExoPlayer player;
    public final String currentUrl;
    public final boolean isLive;
    public final Float currentSpeed;
    public final TechnicalDiagnosticsRowsView summaryView, videoView, audioView, streamView, playerView, networkView, deviceView;
    /**
     * Set on the first pass so the mailto and thumbnail work happens once per flag array even
     * though run() repeats.
     */
    public final boolean[] thumbnailLogged;
    public final Context context;
    public final ExecutorService executor;
    public final Handler handler;
    public final View loadingView;
    public final TextView logo;
    public final ImageView thumbnail;

    public DiagnosticsReportTask(PlayerDiagnostics owner, boolean[] running, FragmentActivity activity, AlertDialog session, ExoPlayer player, String currentUrl, boolean isLive, Float currentSpeed, TechnicalDiagnosticsRowsView summaryView, TechnicalDiagnosticsRowsView videoView, TechnicalDiagnosticsRowsView audioView, TechnicalDiagnosticsRowsView streamView, TechnicalDiagnosticsRowsView deviceView, TechnicalDiagnosticsRowsView playerView, TechnicalDiagnosticsRowsView networkView, boolean[] thumbnailLogged, Context context, ExecutorService executor, Handler handler,
            View loadingView, TextView logo, ImageView thumbnail) {
        this.owner = owner; this.running = running; this.activity = activity; this.session = session; this.player = player; this.currentUrl = currentUrl; this.isLive = isLive; this.currentSpeed = currentSpeed; this.summaryView = summaryView; this.videoView = videoView; this.audioView = audioView; this.streamView = streamView; this.deviceView = deviceView; this.playerView = playerView; this.networkView = networkView; this.thumbnailLogged = thumbnailLogged; this.context = context; this.executor = executor; this.handler = handler; this.loadingView = loadingView; this.logo = logo; this.thumbnail = thumbnail;
    }

    @Override
    public void run() {
        // Returning without reposting is what ends the loop; the tracker is released only if the
        // owner still points at this dialog, so a stale task cannot tear down a newer dialog's
        // tracker.
        if (!this.running[0] || !PlayerDiagnostics.isActivityUsable(this.activity)) {
            if (owner.infoDialog == this.session) {
                owner.bitrateTracker.release();
            }
            return;
        }

        // Fill the visible sections first, before building the mailto URIs.
        Locale locale = Locale.getDefault();
        // On-screen text uses the device locale and the activity; null row views are skipped.
        FilmDaoImpl sections = PlayerDiagnostics.buildReport(owner, this.activity, locale, this.player, this.currentUrl, this.isLive, this.currentSpeed);
        if (summaryView != null) summaryView.setReportText((String) sections.droppedFrames);
        if (videoView != null) videoView.setReportText((String) sections.functions);
        if (audioView != null) audioView.setReportText((String) sections.filmAdapter);
        if (streamView != null) streamView.setReportText((String) sections.groupSyncAdapter);
        if (deviceView != null) deviceView.setReportText((String) sections.deleteHelper);
        if (playerView != null) playerView.setReportText((String) sections.playerInfo);
        if (networkView != null) networkView.setReportText((String) sections.deleteStatement);
        if (!this.thumbnailLogged[0]) {
            this.thumbnailLogged[0] = true;
            // The shared report is built separately with Locale.US and the plain context,
            // independent of the text on screen.
            FilmDaoImpl full = PlayerDiagnostics.buildReport(owner, this.context, Locale.US, this.player, this.currentUrl, this.isLive, this.currentSpeed);

            // Full report for the thumbnail URI
            StringBuilder qrSb = new StringBuilder();
            Context ctx = this.context;
            // appendSection keeps each section whole, while the email body below goes through
            // appendTruncated instead.
            FilmDaoImpl.appendSection(qrSb, ctx.getString(R.string.dialog_diagnostics_section_summary), (String) full.droppedFrames);
            FilmDaoImpl.appendSection(qrSb, ctx.getString(R.string.dialog_diagnostics_section_video), (String) full.functions);
            FilmDaoImpl.appendSection(qrSb, ctx.getString(R.string.dialog_diagnostics_section_audio), (String) full.filmAdapter);
            FilmDaoImpl.appendSection(qrSb, ctx.getString(R.string.dialog_diagnostics_section_stream), (String) full.groupSyncAdapter);
            FilmDaoImpl.appendSection(qrSb, ctx.getString(R.string.dialog_diagnostics_section_device), (String) full.deleteHelper);
            FilmDaoImpl.appendSection(qrSb, ctx.getString(R.string.dialog_diagnostics_section_player), (String) full.playerInfo);
            FilmDaoImpl.appendSection(qrSb, ctx.getString(R.string.dialog_diagnostics_section_network), (String) full.deleteStatement);
            String qrRaw = qrSb.toString();
            String qrSubject = ctx.getString(R.string.diagnostics_email_subject);
            String qrTo = ctx.getString(R.string.diagnostics_email_to);
            String qrUrl = PlayerDiagnostics.buildMailtoUri(qrTo, qrSubject, qrRaw);

            // Email body
            StringBuilder emailSb = new StringBuilder();
            FilmDaoImpl.appendTruncated(emailSb, ctx.getString(R.string.dialog_diagnostics_section_summary), (String) full.droppedFrames);
            FilmDaoImpl.appendTruncated(emailSb, ctx.getString(R.string.dialog_diagnostics_section_video), (String) full.functions);
            FilmDaoImpl.appendTruncated(emailSb, ctx.getString(R.string.dialog_diagnostics_section_audio), (String) full.filmAdapter);
            FilmDaoImpl.appendTruncated(emailSb, ctx.getString(R.string.dialog_diagnostics_section_stream), (String) full.groupSyncAdapter);
            FilmDaoImpl.appendTruncated(emailSb, ctx.getString(R.string.dialog_diagnostics_section_device), (String) full.deleteHelper);
            FilmDaoImpl.appendTruncated(emailSb, ctx.getString(R.string.dialog_diagnostics_section_player), (String) full.playerInfo);
            FilmDaoImpl.appendTruncated(emailSb, ctx.getString(R.string.dialog_diagnostics_section_network), (String) full.deleteStatement);
            String emailBody = emailSb.toString();

            String emailUrl = PlayerDiagnostics.buildMailtoUri(qrTo, qrSubject, emailBody);
            // A body that pushes the URI past 300 bytes is first replaced by an empty body. If
            // that bare URI fits and there is text to send, the search below looks for the longest
            // shortened body that still fits. Otherwise the bare URI is kept, even when it is
            // itself over the limit.
            if (emailUrl.getBytes(StandardCharsets.UTF_8).length > 300) {
                emailUrl = PlayerDiagnostics.buildMailtoUri(qrTo, qrSubject, "");
                if (emailUrl.getBytes(StandardCharsets.UTF_8).length <= 300 && !TextUtils.isEmpty(emailBody)) {
                    // Binary search for the longest body (middle elided) whose URI still fits.
                    int lo = 0, hi = emailBody.length();
                    // Each probe length that fits moves lo past it and is stored, so the last
                    // fitting URI seen is the longest one tried.
                    while (lo <= hi) {
                        int len = lo + (hi - lo) / 2;
                        String candidate;
                        if (TextUtils.isEmpty(emailBody) || len <= 0) candidate = "";
                        else if (emailBody.length() <= len) candidate = emailBody;
                        else if (len <= 5) candidate = emailBody.substring(0, len);
                        else {
                            // The candidate keeps roughly the last quarter of len plus enough of
                            // the start that, with the five-character marker, it totals len: for
                            // len 40, keep is 10 and the prefix 25, giving 25 + 5 + 10 = 40
                            // characters.
                            int keep = Math.max(1, len / 4), maxPfx = len - 5 - keep;
                            // Shifting both cut points off surrogate pairs keeps a character
                            // outside the Basic Multilingual Plane from being split in half.
                            if (maxPfx > 0 && Character.isHighSurrogate(emailBody.charAt(maxPfx - 1))) maxPfx--;
                            int sufStart = emailBody.length() - keep;
                            if (sufStart < emailBody.length() && Character.isLowSurrogate(emailBody.charAt(sufStart))) sufStart++;
                            candidate = emailBody.substring(0, maxPfx) + "\n...\n" + emailBody.substring(sufStart);
                        }
                        String fitted = PlayerDiagnostics.buildMailtoUri(qrTo, qrSubject, candidate);
                        if (fitted.getBytes(StandardCharsets.UTF_8).length <= 300) { lo = len + 1; emailUrl = fitted; }
                        else hi = len - 1;
                    }
                }
            }
            // An empty-body URI handed to the thumbnail task as its second choice.
            String fallbackUrl = PlayerDiagnostics.buildMailtoUri(qrTo, qrSubject, "");
            // The untruncated report URI is kept only when it is non-empty and fits in 300 bytes;
            // otherwise the fitted email URI replaces it.
            if (TextUtils.isEmpty(qrUrl) || qrUrl.getBytes(StandardCharsets.UTF_8).length > 300) qrUrl = emailUrl;

            // Build the thumbnail on the executor
            ThumbnailLoadTask thumbTask = new ThumbnailLoadTask(this, qrUrl, fallbackUrl, this.handler, this.running, this.loadingView, this.logo, this.thumbnail, activity);
            this.executor.submit(thumbTask);
        }
        // Reposting at the end means each refresh starts 1200 ms after the previous one finished.
        this.handler.postDelayed(this, 1200L);
    }
}
