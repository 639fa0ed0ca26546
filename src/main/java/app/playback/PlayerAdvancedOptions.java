package app.playback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.epg3.ActionClickListener;
import app.epg3.EpgActionRunnable3;
import app.epg3.EpgFragmentTask;
import app.epg3.FocusHighlightListener3;
import app.ui.CheckedChangeListener;
import ui.DialogUtils;

import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;


import java.util.Map;

/**
 * Builds and shows the advanced player options dialog over the guide's player. It tracks one main
 * dialog and at most one secondary dialog, and keeps each switch and state label in step with the
 * stored preferences.
 */
public final class PlayerAdvancedOptions {
    public AlertDialog dialog;
    /**
     * False only while dismissDialog closes the main dialog itself; it is set back to true
     * straight after.
     */
    public boolean dialogDismissEnabled = true;
    public boolean autoFocusEnabled = true;
    public AlertDialog pendingDialog;
    public EpgFragmentTask pendingAction;
    public AlertDialog secondaryDialog;
    public EpgActionRunnable3 onDismissAction;
    public EpgActionRunnable3 onOptionChanged;
    public boolean secondDismissEnabled = true;
    public boolean dismissed;
    public EpgFragmentTask dismissAction;
    public boolean updating;
    /**
     * Set only around setChecked calls made here to mirror stored state. This lets those calls be
     * told apart from user toggles.
     */
    public boolean ignoreCheckChanges;
    /**
     * -1 means no option. It holds the option being run from the dialog until runFromOptions
     * finishes, or until showSecondaryDialog moves it into previousOption.
     */
    public int pendingOption = -1;
    public int previousOption = -1;

    // The guide host (the field host, set by the constructor) and the members that read it or are called only by
    // code that does (applyLocalTimeshiftEnabled, onLocalTimeshiftToggled, canShowOptions, runFromOptions, showOptions,
    // showSecondaryDialog) are in PlayerAdvancedOptionsUnbuiltKinds: nothing constructs a PlayerAdvancedOptions, and its
    // host, app.epg3.EpgCallbacks, is written against another version of the guide. The static helpers below stay.

    /**
     * A null container is ignored. Blocking descendant focus keeps D-pad focus on the row itself
     * rather than on its switch or texts, so pressing the row runs the action.
     */
    public static void setupClickableItem(View container, Action action) {
        if (container == null) return;

        if (container instanceof ViewGroup) {
            ((ViewGroup) container).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        container.setOnClickListener(new ActionClickListener(action, 12));

        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        Map focusedViews = DialogUtils.focusedViews;
        DialogStyler.padCompactRow(container);
        container.setOnFocusChangeListener(new FocusHighlightListener3(12));
    }

    /**
     * Sets the checked state before attaching the listener, so the initial value does not fire the
     * callback. Clicking the row runs a toggle action on the switch. With a null toggle the row is
     * left unbound, click included.
     */
    public static void bindSwitchRow(View container, Switch toggle, boolean checked, PanelVisibilityCallback callback) {
        if (toggle == null) return;
        
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new CheckedChangeListener(callback, 9));
        
        setupClickableItem(container, new SwitchToggleRunnable(toggle, 2));
        
        if (container != null) {
            container.setFocusable(true);
            container.setFocusableInTouchMode(true);
            Map focusedViews = DialogUtils.focusedViews;
            DialogStyler.padCompactRow(container);
            container.setOnFocusChangeListener(new FocusHighlightListener3(12));
        }
    }

    /**
     * A hidden row also loses focusability and listeners, so D-pad navigation cannot land on it or
     * activate it. Either argument may be null.
     */
    public static void hideRow(View container, Switch toggle) {
        if (container != null) {
            container.setVisibility(View.GONE);
            container.setClickable(false);
            container.setFocusable(false);
            container.setFocusableInTouchMode(false);
            container.setOnClickListener(null);
            container.setOnFocusChangeListener(null);
        }
        if (toggle != null) {
            toggle.setEnabled(false);
        }
    }

    public static void setStateText(TextView view, boolean enabled) {
        if (view != null) {
            view.setText(enabled ?
                    R.string.advanced_option_state_active :
                    R.string.advanced_option_state_inactive);
        }
    }

    /**
     * Any value other than exactly 1000 or 5000 shows the 3 s label, but a check mark appears only
     * on an exact match. For example, 2000 ms shows the 3 s text with no check visible.
     */
    public static void setDelayOptionState(TextView text,
                                           ImageView check1s,
                                           ImageView check3s,
                                           ImageView check5s,
                                           long delayMs) {
        if (text != null) {
            if (delayMs == 1000L) {
                text.setText(R.string.auto_framerate_delay_option_1s);
            } else if (delayMs == 5000L) {
                text.setText(R.string.auto_framerate_delay_option_5s);
            } else {
                text.setText(R.string.auto_framerate_delay_option_3s);
            }
        }

        boolean select1s = delayMs == 1000L;
        if (check1s != null) {
            check1s.setVisibility(select1s ? View.VISIBLE : View.INVISIBLE);
        }

        boolean select3s = delayMs == 3000L;
        if (check3s != null) {
            check3s.setVisibility(select3s ? View.VISIBLE : View.INVISIBLE);
        }

        boolean select5s = delayMs == 5000L;
        if (check5s != null) {
            check5s.setVisibility(select5s ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * No-op when no dialog is open. The dismiss listener is removed before dismissing, so closing
     * for a rebuild or an action does not run the dialog's normal dismiss path.
     */
    public final void dismissDialog() {
        AlertDialog currentDialog = dialog;
        if (currentDialog == null) {
            return;
        }
        dialogDismissEnabled = false;
        currentDialog.setOnDismissListener(null);
        currentDialog.dismiss();
        dialog = null;
        dialogDismissEnabled = true;
    }
}
