/*
 * Acts on text scanned from a QR code inside M3ULoadingActivity. Variant 0 only shows a long toast
 * containing the failure message and the text. Any other variant starts an import: it swaps the
 * main card for the loading modal and shows the stop button. It then builds an
 * M3uPlaylistImportTask from the activity's database, session and executor, turns the text into
 * LoadParams and executes the task. Empty text is logged as a failure and reported with a toast
 * instead.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.ChannelSync;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wavetvplayer.R;
import app.core.ServerUrls;
import app.core.PlaylistUtils;
import app.core.XtreamUrlParser;

import java.util.regex.Pattern;

public final class QrCodeLoadTask implements Runnable {

    public final int variant;

    public final M3ULoadingActivity activity;

    public final String scannedText;

    public QrCodeLoadTask(M3ULoadingActivity activity, String scannedText, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.scannedText = scannedText;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                String scannedText = this.scannedText;
                Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
                Context context = this.activity;
                PlaylistUtils.makeWaveToast(context, context.getString(R.string.error_qr_code_failed, new Object[]{scannedText}), 1).show();
                return;
            default:
                M3ULoadingActivity activity2 = this.activity;
                String scannedText2 = this.scannedText;
                Pattern pattern2 = M3ULoadingActivity.HTTP_CODE_PATTERN;
                // Only non-empty text is loaded; empty text skips to the failure log and toast at
                // the end.
                if (!scannedText2.isEmpty()) {
                    activity2.findViewById(R.id.mainCard).setVisibility(View.GONE);
                    activity2.findViewById(R.id.loadingModal).setVisibility(View.VISIBLE);
                    activity2.dialogHelper.logConnectionAttempt("qr");
                    ProgressBar progressBar = (ProgressBar) activity2.findViewById(R.id.progressBar);
                    TextView textView = (TextView) activity2.findViewById(R.id.loadingMessage);
                    View stopLoadingButton = activity2.stopLoadingButton;
                    if (stopLoadingButton != null) {
                        stopLoadingButton.setVisibility(View.VISIBLE);
                        // Focus is moved by posting a TabFocusRunnable (variant 6) to the button,
                        // so it runs after the current UI work, once the button is visible.
                        activity2.stopLoadingButton.post(new TabFocusRunnable(activity2, 6));
                    }
                    // The new task is stored in activity.loadingTask before any parsing, so it
                    // replaces the earlier one even when parsing fails below.
                    activity2.loadingTask = new M3uPlaylistImportTask(activity2, activity2.database, activity2.session, progressBar, textView, activity2, activity2.executor);
                    String url;
                    String typeLabel;
                    String server;
                    String username;
                    String password;
                    // Text accepted by looksLikeXtream is split into server, username and
                    // password, and the M3U URL is rebuilt from those parts.
                    if (XtreamUrlParser.looksLikeXtream(scannedText2)) {
                        ChannelSync parsed = XtreamUrlParser.parseXtreamUrl(scannedText2);
                        // When parsing gives isError, the parsed result goes to UI task 9
                        // and this returns. The loading modal stays shown, and the task created
                        // above is never executed.
                        if (parsed.isError) {
                            activity2.runOnUiThread(new UiTaskRunnable(activity2, parsed, 9));
                            return;
                        }
                        // The ChannelSync fields are reused generically: context holds the server,
                        // channelsDao the username and prefs the password, each cast to String.
                        server = (String) parsed.context;
                        username = (String) parsed.channelsDao;
                        password = (String) parsed.prefs;
                        url = ServerUrls.buildM3uUrl(server, username, password);
                        typeLabel = activity2.getString(R.string.text_id_type);
                        // scannedText2 is overwritten here, so the first LoadParams argument is
                        // the formatted id label with the server, not the raw scanned text.
                        scannedText2 = activity2.getString(R.string.text_id_prefix, server);
                    } else {
                        // Any other text is used directly as the M3U URL, with no credentials.
                        typeLabel = activity2.getString(R.string.text_m3u_type);
                        server = null;
                        username = null;
                        password = null;
                        url = scannedText2;
                    }
                    long playlistUserId = activity2.playlistUserId;
                    // A playlistUserId of -1 falls back to the session's active user id; any other
                    // value, say 42, is used as it is.
                    long userId = playlistUserId == -1L ? activity2.session.getActiveUserId() : playlistUserId;
                    LoadParams[] params = new LoadParams[1];
                    LoadParams loadParams = new LoadParams(scannedText2, typeLabel, url, server, username, password);
                    // The chosen user id is set on playlistId after construction, not passed to
                    // the LoadParams constructor.
                    loadParams.playlistId = userId;
                    params[0] = loadParams;
                    activity2.loadingTask.execute(params);
                    return;
                }
                // The failure is logged with source "qr" and reason "empty_url" before the toast
                // is shown.
                activity2.dialogHelper.logConnectionFailure("qr", "empty_url", "Received empty URL from QR code");
                PlaylistUtils.makeToast(activity2, R.string.error_invalid_qr_data, 1).show();
                return;
        }
    }
}
