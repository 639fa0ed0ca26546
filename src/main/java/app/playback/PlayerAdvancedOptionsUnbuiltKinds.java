// Statements of PlayerAdvancedOptions that cannot compile here: the guide autoplay label (guide.AutoPlayLabels exists
// nowhere). They stand here as they are (only the lines that moved), out of the build.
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
    // In showOptions, after the always-hidden rows.
    static void bindAutoPlayText(TextView autoPlayText, Context dialogContext) {
        if (autoPlayText != null) {
            autoPlayText.setText(AutoPlayLabels.labelFor(AppUtils.getGuideAutoplayMode(dialogContext)));
        }
    }

}