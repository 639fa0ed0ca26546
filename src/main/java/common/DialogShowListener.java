/*
 * Prepares a dialog at the moment it is shown, running one of several setups chosen by the integer
 * kind fixed at construction. Each constructor puts its objects into the untyped slots first,
 * second and third, and onShow casts them back in the branch for that kind, so a constructor's
 * slot order and its branch must match. The branches size or center the dialog window, rewire the
 * positive button, or move focus, often by posting to a view so the work runs after the current
 * layout pass. Kinds the switch does not list, including 10, run the default branch.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.updatereport.UpdateReportFragment;

import app.ui2.DialogConfig;
import ui.DialogUtils;
import app.callbacks2.FocusButtonsRunnable;
import app.core.DispatchTask;
import app.sports.OptionsAdapter;
import app.sports.ViewClickDispatcher;

import java.util.ArrayList;

/**
 * Shared show listener for several dialogs; {@code kind} selects which dialog is being set up.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object third;
    public final Object first;
    public final Object second;

    public DialogShowListener(PreferencesFragment fragment, RecyclerView recyclerView, String[] itemKeys, String selectedKey) {
        this.kind = 8;
        this.third = recyclerView;
        this.first = itemKeys;
        this.second = selectedKey;
    }

    /**
     * For kind 9 the done array is shared by reference, so the write made in onShow is visible to
     * anyone holding the same array.
     */
    public DialogShowListener(UpdateReportFragment fragment, boolean[] done, RecyclerView recyclerView, Button reminderButton) {
        this.kind = 9;
        this.first = done;
        this.third = recyclerView;
        this.second = reminderButton;
    }

    /**
     * The caller's kind must match the types its branch casts first, second and third to, or
     * onShow throws ClassCastException.
     */
    public DialogShowListener(Object activity, Object adapterHolder, Object recyclerView, int kind) {
        this.kind = kind;
        this.first = activity;
        this.second = adapterHolder;
        this.third = recyclerView;
    }

    /**
     * Carries the settings screen and the summary row it refreshes for a dialog's save button
     * (kind 13, the recording paddings: ViewClickDispatcher kind 3 reads first and second); it is
     * not set as a show listener.
     */
    public DialogShowListener(PreferencesFragment fragment, TextView summaryView, int kind) {
        this.kind = kind;
        this.first = fragment;
        this.second = summaryView;
        this.third = null;
    }

    /**
     * The dialog is read from element 0 only when onShow runs, so the array may be filled after
     * this listener is created.
     */
    public DialogShowListener(AlertDialog[] dialogHolder, RecyclerView recyclerView, OptionsAdapter adapter) {
        this.kind = 10;
        this.first = dialogHolder;
        this.third = recyclerView;
        this.second = adapter;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                MyWaveSettingsFragment settingsFragment = (MyWaveSettingsFragment) this.first;
                ArrayList settingsEntries = (ArrayList) this.second;
                RecyclerView settingsList = (RecyclerView) this.third;
                // getButton returns null until an AlertDialog is shown, so the positive button (-1
                // is BUTTON_POSITIVE) is rewired here; setting its click listener replaces the
                // default handling that dismisses the dialog on click.
                View settingsButton = ((AlertDialog) dialogInterface).getButton(-1);
                if (settingsButton != null) {
                    settingsButton.setOnClickListener(new DialogButtonClickListener(settingsFragment, settingsEntries, dialogInterface, 0));
                }
                if (settingsList != null) {
                    // Posting defers the list work until after the dialog's first layout pass.
                    settingsList.post(new ViewPostRunnable(settingsList, 1));
                }
                return;
            case 1:
                View firstView = (View) this.first;
                Button secondFocus = (Button) this.third;
                Button firstFocus = (Button) this.second;
                int i2 = PremiumTrialPresentationActivity.DEFAULT_PAGE;
                // The view becomes focusable, also in touch mode, before the posted runnable hands
                // focus to the two buttons after the current pass.
                firstView.setFocusable(true);
                firstView.setFocusableInTouchMode(true);
                firstView.post(new FocusButtonsRunnable(firstFocus, secondFocus, 0));
                return;
            case 2:
                DialogConfig config = (DialogConfig) this.first;
                Dialog dialog = (Dialog) this.second;
                Button positiveButton = (Button) this.third;
                // Widening and centering with zero offsets happen only when the config is enabled;
                // the positive button is focused either way.
                if (config.enabled) {
                    DialogUtils.setWideWidth(dialog);
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.x = 0;
                        layoutParams.y = 0;
                        dialogWindow.setAttributes(layoutParams);
                    }
                }
                positiveButton.requestFocus();
                return;
            case 3:
                ContentMoreInfoActivity moreInfoActivity = (ContentMoreInfoActivity) this.first;
                Dialog moreInfoDialog = (Dialog) this.second;
                Button moreInfoButton = (Button) this.third;
                int mode = ContentMoreInfoActivity.DEFAULT_MODE;
                if (moreInfoDialog.getWindow() != null) {
                    // Width is 78 percent of the screen width and height wraps content (-2); on a
                    // 1920 px wide screen the float product 1497.6 is truncated to 1497 px by the
                    // int cast.
                    int dialogWidth = (int) (moreInfoActivity.getResources().getDisplayMetrics().widthPixels * 0.78f);
                    moreInfoDialog.getWindow().setLayout(dialogWidth, -2);
                }
                if (moreInfoButton != null) {
                    moreInfoButton.requestFocus();
                }
                return;
            case 4:
                EpgChannelAssignmentEditorFragment assignmentFragment = (EpgChannelAssignmentEditorFragment) this.first;
                RadioButton selectedRadio = (RadioButton) this.second;
                RadioButton focusRadio = (RadioButton) this.third;
                // The shown-callback and the focus request happen only for an AlertDialog. Any
                // other dialog is left untouched.
                if (dialogInterface instanceof AlertDialog) {
                    assignmentFragment.styleDialogButtons((AlertDialog) dialogInterface, selectedRadio);
                    focusRadio.requestFocus();
                }
                return;
            case 6:
                MyWaveFragment fragment = (MyWaveFragment) this.first;
                Dialog dialog2 = (Dialog) this.second;
                Button confirmButton = (Button) this.third;
                Window windowDialog = dialog2.getWindow();
                if (windowDialog != null) {
                    // Same 78 percent width and wrap-content height as kind 3, measured from the
                    // fragment's resources; the confirm button is then focused unconditionally, so
                    // it must not be null.
                    windowDialog.setLayout((int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.78f), -2);
                }
                confirmButton.requestFocus();
                return;
            case 7:
                PlaylistSettingsFragment fragment2 = (PlaylistSettingsFragment) this.first;
                EditText inputField = (EditText) this.second;
                Context context = (Context) this.third;
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                // Looked up after show for the same reason as in kind 0; clicks go to
                // ViewClickDispatcher kind 11 with the fragment, input field, context and dialog.
                View positiveButton2 = alertDialog.getButton(-1);
                if (positiveButton2 != null) {
                    positiveButton2.setOnClickListener(new ViewClickDispatcher(11, fragment2, inputField, context, alertDialog));
                    return;
                }
                return;
            case 8:
                RecyclerView secondView = (RecyclerView) this.third;
                String[] itemKeys = (String[]) this.first;
                // Scrolls to the position that indexOfIgnoreCase reports for the selected key within
                // itemKeys.
                PreferencesFragment.scrollAndReveal(secondView, PreferencesFragment.indexOfIgnoreCase((String) this.second, itemKeys));
                return;
            case 9:
                boolean[] done = (boolean[]) this.first;
                RecyclerView reportList = (RecyclerView) this.third;
                Button reportButton = (Button) this.second;
                if (dialogInterface instanceof AlertDialog) {
                    Dialog reportDialog = (AlertDialog) dialogInterface;
                    Window reportWindow = reportDialog.getWindow();
                    if (reportWindow != null) {
                        Context dialogContext = reportDialog.getContext();
                        int widthPixels = dialogContext.getResources().getDisplayMetrics().widthPixels;
                        int heightPixels = dialogContext.getResources().getDisplayMetrics().heightPixels;
                        // The window is capped at 720 by 620 dp and keeps 64 dp on each side and
                        // 56 dp at top and bottom.
                        int horizontalMargin = UpdateReportFragment.dpToPx(64.0f, dialogContext);
                        int verticalMargin = UpdateReportFragment.dpToPx(56.0f, dialogContext);
                        // Cap the dialog size while keeping a margin to the screen edges
                        int reportWidth = Math.min(UpdateReportFragment.dpToPx(720.0f, dialogContext), widthPixels - horizontalMargin * 2);
                        int reportHeight = Math.min(UpdateReportFragment.dpToPx(620.0f, dialogContext), heightPixels - verticalMargin * 2);
                        // If the 720 dp cap is 1080 px and the 64 dp margin is 96 px on a 1000 px
                        // wide screen, width is min(1080, 1000 - 192) = 808; a screen smaller than
                        // both margins gives zero or less and the window size is left unchanged.
                        if (reportWidth > 0 && reportHeight > 0) {
                            reportWindow.setLayout(reportWidth, reportHeight);
                        }
                    }
                }
                // The flag is set for any dialog, AlertDialog or not, before focus placement is
                // handed to requestFocusAfterList with the button and list.
                done[0] = true;
                UpdateReportFragment.requestFocusAfterList(reportButton, reportList);
                return;
            default:
                AlertDialog[] dialogHolder = (AlertDialog[]) this.first;
                RecyclerView recyclerView = (RecyclerView) this.third;
                OptionsAdapter adapter = (OptionsAdapter) this.second;
                try {
                    Dialog window = dialogHolder[0];
                    // A null holder slot or window skips the styling but still makes the list
                    // focusable; styling clears the background to transparent and sets full width
                    // (-1, MATCH_PARENT) with wrap-content height.
                    if (window != null && window.getWindow() != null) {
                        window.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        window.getWindow().setLayout(-1, -2);
                    }
                    (recyclerView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    (recyclerView).setFocusable(true);
                    (recyclerView).setFocusableInTouchMode(true);
                    (recyclerView).post(new DispatchTask(adapter, recyclerView, 1));
                    return;
                } catch (Exception ignored2) {
                    return;
                }
        }
    }
}
