/*
 * Shows a dialog for choosing the VOD buffer preset and refreshes the on-screen label afterwards,
 * with the constructor's argument order choosing which of the two jobs run performs. Mode 0 reads
 * the stored preset, lists auto, large and very_large in a RecyclerView with the current one
 * flagged, and hands the adapter a mode-1 task built from the same values array and label. Mode 1
 * rereads the stored preset, normalizes it, writes it into values[0] and binds it to the label
 * through the activity. Both modes read the same preferences file under the "vod" scope.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks2.ShowHandler;
import app.playback.DialogStyler;
import ui.DialogUtils;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class BufferPresetTask implements Runnable
{
    public final VideoPlayerActivity activity;

    public final TextView label;
    public final String[] values;
    /**
     * Set only by the constructors: 0 builds the dialog, 1 refreshes the label; any other value
     * would make run do nothing.
     */
    private final int mode;

    /**
     * Label before values selects mode 0; both constructors take the same types, so swapping the
     * argument order silently changes what run does.
     */
    public BufferPresetTask(VideoPlayerActivity activity, TextView label, String[] values) { this.mode = 0;
        this.activity = activity;
        this.label = label;
        this.values = values;
    }

    public BufferPresetTask(VideoPlayerActivity activity, String[] values, TextView label) { this.mode = 1;
        this.activity = activity;
        this.values = values;
        this.label = label;
    }

    public final void run()
    {
        switch (this.mode)
        {
            case 0:
            {

                VideoPlayerActivity activity = this.activity;
                TextView label = this.label;
                final VideoPlayerActivity activityFinal = activity;
                final TextView labelFinal = label;

                // No dialog is built for a finishing activity, but auto-hide is still scheduled,
                // as on the normal path at the end of this case.
                if (activityFinal.isFinishing()) {
                    activityFinal.scheduleAutoHide();
                    return;
                }

                SharedPreferences prefs = activityFinal.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                // This one value both flags the selected PreferenceChoice and picks the starting
                // index below.
                String currentValue = app.core.StringUtils.getBufferPreset(prefs, "vod");

                LayoutInflater inflater = LayoutInflater.from(activityFinal);
                View content = inflater.inflate(R.layout.dialog_buffer_presets, null, false);

                TextView title = content.findViewById(R.id.tvBufferDialogTitle);
                TextView subtitle = content.findViewById(R.id.tvBufferDialogSubtitle);
                RecyclerView list = content.findViewById(R.id.rvBufferPresets);

                // Title and subtitle are optional in the layout; a missing view only skips its
                // text.
                if (title != null) {
                    title.setText(activityFinal.getString(R.string.prefs_buffer_settings_vod_title));
                }

                if (subtitle != null) {
                    subtitle.setText(activityFinal.getString(R.string.prefs_buffer_settings_vod_desc));
                    subtitle.setVisibility(View.VISIBLE);
                }

                // List order fixes the indices: auto is 0, large is 1, very_large is 2. Only auto
                // carries a badge.
                ArrayList<PreferenceChoice> items = new ArrayList<>();
                items.add(new PreferenceChoice(
                        "auto",
                        activityFinal.getString(R.string.prefs_buffer_auto),
                        activityFinal.getString(R.string.prefs_buffer_auto_subtitle),
                        activityFinal.getString(R.string.prefs_timezone_recommended_badge),
                        "auto".equals(currentValue)
                ));
                items.add(new PreferenceChoice(
                        "large",
                        activityFinal.getString(R.string.prefs_buffer_large),
                        activityFinal.getString(R.string.prefs_buffer_conservative_subtitle),
                        null,
                        "large".equals(currentValue)
                ));
                items.add(new PreferenceChoice(
                        "very_large",
                        activityFinal.getString(R.string.prefs_buffer_very_large),
                        activityFinal.getString(R.string.prefs_buffer_maximum_subtitle),
                        null,
                        "very_large".equals(currentValue)
                ));

                // TextUtils.equals accepts null. Example: currentValue "very_large" gives
                // currentIndex 2. A null or unknown value matches nothing and leaves it at 0, the
                // auto row.
                int currentIndex = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (android.text.TextUtils.equals(items.get(i).value, currentValue)) {
                        currentIndex = i;
                        break;
                    }
                }

                // A one-element array, so that ShowHandler and the adapter share one mutable
                // selected index.
                final int[] selectedIndex = new int[] { currentIndex };
                androidx.appcompat.app.AlertDialog dialog = DialogUtils.buildAppDialog(
                        new androidx.appcompat.app.AlertDialog.Builder(activityFinal, R.style.AlertDialogTheme)
                                .setView(content),
                        new ShowHandler(list, selectedIndex, 12)
                );
                StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
                layoutManager.setEdgeItemCount(1);
                layoutManager.setAnchorRatio(0.5f);
                list.setLayoutManager(layoutManager);
                // The adapter receives the already built dialog and a mode-1 task. That task
                // writes into the same values array and label this task holds.
                list.setAdapter(new TimezoneOptionAdapter(activityFinal, items, selectedIndex, currentValue, prefs, labelFinal, new BufferPresetTask(activityFinal, this.values, labelFinal), dialog));
                DialogUtils.setDismissCallback(dialog, new VideoDialogDismissListener(activityFinal, 7));
                // Title styling and the wide width are applied only after show(), once the
                // dialog's views are in place.
                dialog.show();
                DialogStyler.applyTitleStyle(title);
                DialogUtils.setWideWidth(dialog);

                // Auto-hide is scheduled after the dialog is up, on the same call as the
                // finishing-activity exit.
                activityFinal.scheduleAutoHide();

                return;

            }

            case 1:
            {
                VideoPlayerActivity activity = this.activity;
                String[] ref = this.values;
                TextView label = this.label;

                SharedPreferences prefs = activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                // This reads with readBufferPreset, not the getBufferPreset call used in mode 0,
                // and then normalizes the result.
                String stored = app.core.StringUtils.readBufferPreset(prefs, "vod");
                String normalized = app.core.StringUtils.normalizeBufferPreset(stored);
                // The caller's array must hold at least one slot, or this throws
                // ArrayIndexOutOfBoundsException. Anyone holding the array sees the normalized
                // value.
                ref[0] = normalized;
                activity.bindBufferLabel(label, normalized);

                return;

            }

            // Unreachable through the constructors, which only set 0 or 1.
            default:
            {
            }

        }
    }
}
