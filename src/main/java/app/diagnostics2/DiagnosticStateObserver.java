/*
 * Updates an open AlertDialog for one report run each time a DiagnosticStatus is emitted. Statuses
 * for another run id, or arriving after the dialog is hidden, are ignored. For an accepted status
 * it clears every pending callback on the handler and enables the positive button only when the
 * run is idle and in state 1. It then appends a line for the state to the base message and, in the
 * cooldown state, queues a delayed task. Because pending callbacks are cleared first, a newer
 * status replaces any task an earlier one queued rather than adding to it.
 */
package app.diagnostics2;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.media3.exoplayer.hls.InflateAndConcat;

import androidx.appcompat.app.AlertDialog;
import app.epg3.BackgroundTask4;

import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel;
import com.albevo.wavetvplayer.R;

import java.text.NumberFormat;

public final class DiagnosticStateObserver implements Observer
{
    /**
     * Every callback and message on this handler is removed on each accepted status, so it should
     * carry only this dialog's delayed work.
     */
    public final Handler handler;

    public final Fragment fragment;
    public final String baseMessage;
    public final AlertDialog dialog;
    public final UpdateReportContentEntity content;
    public final UpdateReportViewModel viewModel;

    public DiagnosticStateObserver(UpdateReportContentEntity content, AlertDialog dialog, Handler handler, Fragment fragment, String baseMessage, UpdateReportViewModel viewModel)
    {
        this.content = content;
        this.dialog = dialog;
        this.handler = handler;
        this.fragment = fragment;
        this.baseMessage = baseMessage;
        this.viewModel = viewModel;
    }

    @Override
    public final void onChanged(Object obj)
    {
        boolean canStart;

        String statusText;

        DiagnosticStatus status = (DiagnosticStatus) obj;
        if (status == null)
        {
            return;
        }

        long cooldownMs = status.cooldownMs;


        int state = status.state;
        boolean busy = status.busy;

        // A status is applied only when it belongs to the run this dialog shows and the dialog is
        // still on screen.
        if (status.runId == this.content.runId && this.dialog.isShowing())
        {
            Handler handler = this.handler;
            handler.removeCallbacksAndMessages(null);

            // -1 and -2 are the AlertDialog positive and negative button ids.
            View positiveButton = this.dialog.getButton(-1);
            View negativeButton = this.dialog.getButton(-2);

            if (!busy)
            {
                canStart = state == 1;
            }
            else
            {
                canStart = false;
            }

            // Focus moves to the negative button before the positive one is disabled, so focus is
            // not left on a button that cannot be pressed.
            if (!canStart && positiveButton.hasFocus())
            {
                negativeButton.requestFocus();
            }
            positiveButton.setEnabled(canStart);
            // While busy, the state is not consulted: the text reads recording when recording is
            // set, and checking otherwise.
            if (busy)
            {
                int textId = status.recording ? R.string.epg_diagnostic_recording : R.string.epg_diagnostic_checking;
                statusText = this.fragment.getString(textId);
            }
            else if (state == 2)
            {
                statusText = this.fragment.getString(R.string.epg_diagnostic_queued);
            }
            else if (state == 3)
            {
                // Remaining cooldown rounded up to whole minutes, at least one
                long minutes = Math.max(1L, (cooldownMs + 59999L) / 60000L);

                // For example, 61000 ms gives 120999 / 60000 = 2 minutes, and 0 ms still shows 1.
                // The count uses the default locale's integer format.
                statusText = this.fragment.getString(R.string.epg_diagnostic_cooldown, NumberFormat.getIntegerInstance().format(minutes));
            }
            else if (state == 4)
            {
                statusText = this.fragment.getString(R.string.epg_diagnostic_unavailable);

            }
            else if (state == 5)
            {
                statusText = this.fragment.getString(R.string.epg_diagnostic_failed);
            }
            else
            {
                // State 1 and any unlisted state add no line, so only the base message is shown.
                statusText = "";
            }

            String message = TextUtils.isEmpty(statusText)
                    ? this.baseMessage
                    : InflateAndConcat.concat(this.baseMessage, "\n\n", statusText);

            this.dialog.setMessage(message);
            // The delay is capped at one hour plus 250 ms. For example, 90000 ms waits 90250 ms,
            // and a two-hour cooldown waits 3600250 ms. The 250 ms puts the task just past the end
            // of the cooldown.
            if (!busy && state == 3 && cooldownMs > 0)
            {
                handler.postDelayed(new BackgroundTask4(this.dialog, this.viewModel, this.content, 9), Math.min(cooldownMs, 3600000L) + 250);
            }
        }
    }
}
