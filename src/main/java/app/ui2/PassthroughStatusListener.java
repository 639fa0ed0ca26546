/*
 * Updates the audio passthrough status text when the switch changes, comparing the new state with
 * the state captured at construction. Both modes pick the same string: the not-supported status
 * only when the switch is newly turned on (wasChecked false, isChecked true), and the warning text
 * otherwise.
 */
package app.ui2;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import kotlin.text.Regex;

/** Audio passthrough switch toggle status text. */
public final class PassthroughStatusListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final TextView statusView;
    public final boolean wasChecked;
    public PassthroughStatusListener(TextView statusView, boolean wasChecked, int mode) { this.mode = mode; this.statusView = statusView; this.wasChecked = wasChecked; }
    @Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: {
                statusView.setText((isChecked && !wasChecked)
                    ? R.string.audio_passthrough_status_not_supported : R.string.audio_passthrough_warning_text);
                break;
            }
            default: {
                Regex regex = EpgFragment.Ge;
                // This is the De Morgan form of mode 0's test: with wasChecked true, the warning
                // shows for either isChecked value.
                statusView.setText((wasChecked || !isChecked)
                    ? R.string.audio_passthrough_warning_text : R.string.audio_passthrough_status_not_supported);
                break;
            }
        }
    }
}
