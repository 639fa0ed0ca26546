// Statements of PlayerAdvancedOptions that cannot compile here: the local timeshift connection warning
// (ActivityMessageQueue has no showConfirmation, TimeshiftPrefs no connectionWarning), the reopen step of showOptions
// (EpgFragment has no static showChannel, ChannelItem exists nowhere) and the guide autoplay label
// (guide.AutoPlayLabels exists nowhere). They stand here as they are (only the lines that moved), out of the build.
package app.playback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.core.ActivityMessageQueue;
import app.core.AppUtils;
import app.core.PlayerSettings;
import app.core.StringUtils;
import app.dao.ListStateTask;
import app.database.dao.MultiCallback;
import app.epg3.CallbackDispatcher;
import app.epg3.EpgActionRunnable3;
import app.epg3.EpgCallbacks;
import app.sports.ShowFocusListener;
import app.timeshift.TimeshiftPrefs;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import guide.AutoPlayLabels;

import androidx.appcompat.app.AlertDialog;

import ui.DialogUtils;

final class PlayerAdvancedOptionsUnbuiltKinds {
    // In onLocalTimeshiftToggled, after the activity is found (this = the options).
    static void confirmLocalTimeshift(PlayerAdvancedOptions self, boolean ignoreCheckChanges, Context context,
            Activity activity, View option, Switch toggle, TextView stateText) {
            String title = context.getString(R.string.prefs_local_timeshift_title);
            DelayedSwitchUpdate onAccept = new DelayedSwitchUpdate(this, context, option, toggle, stateText, 0);
            DelayedSwitchUpdate onDecline = new DelayedSwitchUpdate(this, context, option, toggle, stateText, 1);
            if (!ActivityMessageQueue.showConfirmation(activity, title, R.drawable.ic_timeshift,
                    R.string.local_timeshift_connection_warning_message, 2, TimeshiftPrefs.connectionWarning,
                    onAccept, onDecline)) {
                // The warning was not shown, so reflect the stored state again.
                boolean enabled = TimeshiftPrefs.isEnabled(context);
                ignoreCheckChanges = true;
                try {
                    toggle.setChecked(enabled);
                } finally {
                    ignoreCheckChanges = false;
                }
                setStateText(stateText, enabled);
                if (option != null) {
                    option.post(new FocusRunnable(this, option, 0));
                }
            }
    }

    // In showOptions, after the context/item check.
    static void reopen(EpgFragment fragment, boolean reopen, ChannelItem item) {
        if (reopen) {
            EpgFragment.showChannel(fragment, item, false, false, false, 14);
        }
    }

    // In showOptions, after the always-hidden rows.
    static void bindAutoPlayText(TextView autoPlayText, Context dialogContext) {
        if (autoPlayText != null) {
            autoPlayText.setText(AutoPlayLabels.labelFor(AppUtils.getGuideAutoplayMode(dialogContext)));
        }
    }

}