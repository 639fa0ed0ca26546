/*
 * Handles clicks for two different dialogs, chosen by kind. The four shared fields hold different
 * types for each kind, so the casts in onClick must match the constructor that set them. Kind 0
 * dismisses the dialog, validates the chosen URL and starts an M3U load, or shows the validation
 * message if the check fails. Kind 1 is a list picker: an in-range click, allowed by the time
 * gate, marks the shared handled flag and passes the picked element to the callback.
 */
package app.epg3;

import android.content.DialogInterface;
import android.os.SystemClock;

import app.core.PlaylistUtils;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wavetvplayer.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Kind 0 stores the activity, URL, file name and a long passed to startLoading. Kind 1 stores
     * the list, the handled array, the callback and the time gate.
     */
    public final int kind;
    public final Object target;
    public final Serializable payload;
    public final Object extra;
    public final long timeout;

    public DialogClickHandler(M3ULoadingActivity activity, String selectedUrl, String fileName, long version) {
        kind = 0;
        target = activity;
        payload = selectedUrl;
        extra = fileName;
        timeout = version;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            ArrayList list = (ArrayList) target;
            boolean[] handled = (boolean[]) payload;
            WaveFragmentCallback callback = (WaveFragmentCallback) extra;
            long version = timeout;
            // A positive value ignores clicks until that uptime has been reached.
            if ((version <= 0L || SystemClock.uptimeMillis() >= version)
                    && which >= 0 && which < list.size()) {
                // handled is a one-element array shared with the creator, so setting it here lets
                // the creator see that a row was chosen.
                handled[0] = true;
                callback.onResult(list.get(which));
            }
        } else {
            M3ULoadingActivity self = (M3ULoadingActivity) target;
            String selectedUrl = (String) payload;
            String fileName = (String) extra;
            long detectedSize = timeout;
            Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
            // The dialog closes before validation, so a rejected URL shows its error after the
            // dialog is gone.
            dialog.dismiss();
            try {
                // If validateUrl throws LookupException, the toast and startLoading are both
                // skipped.
                self.validateUrl(selectedUrl);
                PlaylistUtils.makeWaveToast(self, self.getString(R.string.toast_attention_le_parsing_m3u_direct_nest_pas_encore_pl),
                        1).show();
                self.startLoading(selectedUrl, fileName, self.getString(R.string.text_m3u_type), null,
                        null, null, detectedSize);
            } catch (LookupException ex) {
                self.showValidationError(ex.message);
            }
        }
    }

    public DialogClickHandler(MyWaveFragment fragment, long mediaId, ArrayList selectedIds,
                              boolean[] handled, WaveFragmentCallback callback) {
        kind = 1;
        timeout = mediaId;
        target = selectedIds;
        payload = handled;
        extra = callback;
    }
}
