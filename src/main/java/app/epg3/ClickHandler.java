/*
 * Each click casts the generic fields according to the kind fixed at construction, so the caller
 * must pass objects that match that kind or onClick fails with a ClassCastException. The user
 * agent branch reads a radio choice, writes or removes one preference key, then refreshes the
 * summary and closes the dialog. The clock branch reads the current setting, stores its inverse
 * and updates the icon and the dependent views.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

import app.core.PlayerSettings;
import app.core.ChannelBridge;
import androidx.appcompat.app.AlertDialog;
import app.playback.OverlayHolder;
import app.playback.PlayerAdvancedOptions;
import app.playback.PlayerOverlayViews;

/**
 * One click listener: kind 0 saves the user agent, 1 toggles the clock overlay; the kind that saved
 * the player's advanced options is set apart (ClickHandlerUnbuiltKinds).
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 or 1 makes a click do nothing.
     */
    public final int kind;
    public final Object target;
    public final Object data;
    public final View view;
    public final Object state;
    /**
     * Holds the RadioGroup of user agent choices for kind 0 and the second dependent view for kind
     * 1.
     */
    public final Object values;
    public final View auxView;

    @Override
    public final void onClick(View clickedView) {
        int kind = this.kind;
        Object target = this.target;
        Object data = this.data;
        Object state = this.state;
        Object values = this.values;
        View auxView = this.auxView;
        switch (kind) {
            case 0: {
                PreferencesFragment preferencesFragment = (PreferencesFragment) target;
                AlertDialog dialog = (AlertDialog) data;
                TextView textView = (TextView) this.view;
                ChannelBridge channelBridge = (ChannelBridge) state;
                RadioGroup radioGroup = (RadioGroup) values;
                EditText editText = (EditText) auxView;
                // Nothing is saved and the dialog stays open unless runGuardedAction returns true.
                // It is also handed a task built from the summary view and the preference bridge.
                if (preferencesFragment.runGuardedAction(dialog, new UiTaskRunnable(preferencesFragment, textView, channelBridge, 21))) {
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    String userAgent;
                    // Each preset button maps to a fixed string. An unchecked group (id -1) or an
                    // unknown id falls through to the last branch and yields an empty agent.
                    if (checkedRadioButtonId == R.id.rbUserAgentExo) {
                        userAgent = "ExoPlayer/Media3 (Android)";
                    } else if (checkedRadioButtonId == R.id.rbUserAgentChrome) {
                        userAgent = "Mozilla/5.0 (Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36";
                    } else if (checkedRadioButtonId == R.id.rbUserAgentVlc) {
                        userAgent = "VLC/3.0.20 LibVLC/3.0.20";
                    } else if (checkedRadioButtonId == R.id.rbUserAgentCustom) {
                        CharSequence text = editText.getText();
                        // Line breaks become spaces and the ends are trimmed, so "abc\r\n" is
                        // stored as "abc"; a null text counts as empty.
                        userAgent = text != null ? text.toString().replace('\r', ' ').replace('\n', ' ').trim() : "";
                    } else {
                        userAgent = "";
                    }
                    boolean empty = TextUtils.isEmpty(userAgent);
                    SharedPreferences preferences = (SharedPreferences) channelBridge.delegate;
                    try {
                        // An empty agent removes the key instead of storing an empty string, so
                        // readers see the setting as unset.
                        if (empty) {
                            preferences.edit().remove("custom_user_agent").apply();
                        } else {
                            preferences.edit().putString("custom_user_agent", userAgent).apply();
                        }
                    } catch (Exception ignored) {
                        // a failed write keeps the previous user agent
                    }
                    // Runs after apply, so the summary is rebuilt from the value just written.
                    PreferencesFragment.setUserAgentSummary(textView, channelBridge);
                    dialog.dismiss();
                    return;
                }
                return;
            }
            case 1: {
                PreferencesFragment preferencesFragment2 = (PreferencesFragment) target;
                PlayerSettings appStateHolder = (PlayerSettings) data;
                ImageView imageView = (ImageView) this.view;
                View firstView = (View) state;
                View secondView = (View) values;
                // Without premium the setting stays unchanged and only an error naming the clock
                // overlay is shown.
                if (!preferencesFragment2.isPremiumActive()) {
                    preferencesFragment2.showErrorMessage(preferencesFragment2.getString(R.string.player_clock_overlay_title));
                    return;
                }
                // The new state is the inverse of the stored one, and it is saved before the icon
                // and views are updated from the same value.
                boolean enabled = !appStateHolder.isClockOverlayEnabled();
                appStateHolder.setClockOverlayEnabled(enabled);
                PreferencesFragment.setImageVisible(imageView, enabled);
                // Here auxView is the third dependent view, while for kind 0 it is the custom
                // agent text field.
                preferencesFragment2.setViewsState(enabled, true, firstView, secondView, auxView);
                return;
            }
            default:
                // kinds nothing builds (ClickHandlerUnbuiltKinds)
                return;
        }
    }

    /**
     * valuesView fills the values field and state fills the state field; the caller chooses their
     * types to match kind.
     */
    public ClickHandler(PreferencesFragment preferencesFragment, Object data, View view, Object state, View valuesView, View auxView, int kind) {
        this.kind = kind;
        this.target = preferencesFragment;
        this.data = data;
        this.view = view;
        this.state = state;
        this.values = valuesView;
        this.auxView = auxView;
    }
}
