/*
 * Builds and drives a backup or restore picker dialog on top of a
 * SettingsBackupSelectionViewModel. The top level lists settings menus that have sections to
 * offer, each with a selected-of-total count and a checked, partial or unchecked icon. Inside a
 * menu, its available sections appear as checkable rows. refresh switches level, fading the
 * content out first when the dialog is visible. rebuild recreates every row and both view maps,
 * then updateState syncs the check marks, the positive button's enabled state, the negative
 * button's label and the full D-pad focus chain. Counts and check marks are always redrawn from
 * the viewModel.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevo.wave_iptv.settings.backup.SettingsBackupSelectionViewModel;
import com.albevo.wave_iptv.utils.StickyFocusNestedScrollView;
import com.albevo.wavetvplayer.R;

import app.callbacks2.DispatchRunnable;
import app.database.dao.MultiCallback;
import androidx.appcompat.app.AlertDialog;
import app.dispatch.ClickHandler;
import app.dispatch2.SwitchRunnable;
import app.settings.PrefsCatalog;
import app.settings.PrefsMenu;
import app.settings.PrefsSection;
import app.sports.TargetDialogShowListener;
import app.sports.DismissDispatcher;
import app.tasks.DispatchTask;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import androidx.appcompat.view.ContextThemeWrapper;
import ui.DialogUtils;


/**
 * A two-level picker. When viewModel.availableEntries is null, it shows one row per category. Otherwise it
 * shows one checkable row per available key of that menu. Rows are rebuilt at every level change.
 */
public final class BackupSelectionDialog {
    /**
     * Top-level rows keyed by PrefsMenu in catalog order. rebuild empties this map, and
     * updateState reads it to redraw each row's count and icon.
     */
    public final LinkedHashMap categoryViews = new LinkedHashMap();
    /**
     * Second-level rows keyed by section name, each a CheckedTextView whose check mark updateState
     * takes from viewModel.selectedSectionNames.
     */
    public final LinkedHashMap optionViews = new LinkedHashMap();
    /**
     * Incremented once per rebuild, so it counts how many times the rows have been recreated.
     */
    public int generation;
    public final AttachStateFadeListener fadeHelper;
    public final Button selectAllButton;
    public final Button selectNoneButton;
    public final TextView hintView;
    public final TextView noticeView;
    public final StickyFocusNestedScrollView scrollView;
    public final LinearLayout rowsContainer;
    public final AlertDialog dialog;
    public final ContextThemeWrapper themedContext;
    public final SettingsBackupSelectionViewModel viewModel;
    /**
     * Selects the restore wording for the hint, title and positive button; false gives the
     * backup-only wording.
     */
    public final boolean restore;
    /**
     * Count shown in the notice. The notice text is filled in only when this is positive, and
     * rebuild hides the notice otherwise.
     */
    public final int ignoredCount;
    /**
     * True for a right-to-left layout. It mirrors the category chevrons and swaps the left/right
     * focus links between the two selection buttons.
     */
    public final boolean rtl;
    public LinkedHashSet selectedKeys;

    public BackupSelectionDialog(Context context, SettingsBackupSelectionViewModel viewModel, boolean restore, int ignoredCount, final MultiCallback multiCallback) {
        ContextThemeWrapper themedContext = DialogUtils.createThemedDialog(0, context);
        this.themedContext = themedContext;
        this.viewModel = viewModel;
        this.restore = restore;
        this.ignoredCount = ignoredCount;
        // A layout direction of 1 is View.LAYOUT_DIRECTION_RTL.
        this.rtl = themedContext.getResources().getConfiguration().getLayoutDirection() == 1;
        final View inflate = LayoutInflater.from(themedContext).inflate(R.layout.dialog_settings_backup_selection, (ViewGroup) null);
        this.rowsContainer = (LinearLayout) inflate.findViewById(R.id.backupSelectionRows);
        this.fadeHelper = new AttachStateFadeListener(inflate);
        this.scrollView = (StickyFocusNestedScrollView) inflate.findViewById(R.id.backupSelectionScroll);
        this.hintView = (TextView) inflate.findViewById(R.id.backupSelectionHint);
        this.noticeView = (TextView) inflate.findViewById(R.id.backupSelectionNotice);
        this.selectAllButton = (Button) inflate.findViewById(R.id.backupSelectionAll);
        this.selectNoneButton = (Button) inflate.findViewById(R.id.backupSelectionNone);
        DialogUtils.styleChoiceText(this.hintView);
        DialogUtils.styleChoiceText(this.noticeView);
        DialogUtils.styleChoiceText(this.selectAllButton);
        DialogUtils.styleChoiceText(this.selectNoneButton);
        DialogUtils.styleActionButton(this.selectAllButton);
        DialogUtils.styleActionButton(this.selectNoneButton);
        this.hintView.setText(restore ? R.string.settings_backup_restore_hint : R.string.settings_backup_select_hint);
        // With a zero or negative count the notice text is left as inflated, and rebuild sets the
        // notice GONE in that case.
        if (ignoredCount > 0) {
            this.noticeView.setText(themedContext.getString(R.string.settings_backup_ignored, Integer.valueOf(ignoredCount)));
        }
        this.selectAllButton.setOnClickListener(new ModelToggleClickListener(this, viewModel, 0));
        this.selectNoneButton.setOnClickListener(new ModelToggleClickListener(this, viewModel, 1));
        AlertDialog.Builder dialogBuilderStyledBuilder = DialogUtils.createBuilder(themedContext);
        dialogBuilderStyledBuilder.setTitle(restore ? R.string.settings_backup_restore_title : R.string.settings_backup_only);
        // The negative button has no listener, so a click only closes the dialog; updateState
        // later relabels it Back while a menu is open.
        this.dialog = DialogUtils.buildDialog(dialogBuilderStyledBuilder.setView(inflate).setNegativeButton(android.R.string.cancel, null).setPositiveButton(restore ? R.string.name_rules_action_restore : R.string.prefs_backup_now, new androidx.media3.ui.MultiDialogClickListener(this, viewModel, 9)), new TargetDialogShowListener(this, 4));
        this.dialog.setOnKeyListener(new DialogKeyListener(this, viewModel, 2));
        DialogUtils.setDismissCallback(this.dialog, new DismissDispatcher(this, multiCallback, 5));
        // Builds the first level. When the dialog is not yet showing, refresh runs rebuild at once
        // with no fade.
        refresh(null);
    }

    /**
     * Recreates every row for the current level from scratch. Both maps are cleared along with the
     * views, so updateState only ever touches rows that are attached.
     */
    public final void rebuild() {
        this.generation++;
        LinearLayout linearLayout = this.rowsContainer;
        linearLayout.removeAllViews();
        this.categoryViews.clear();
        this.optionViews.clear();
        SettingsBackupSelectionViewModel settingsBackupSelectionViewModel = this.viewModel;
        PrefsMenu prefsMenu = settingsBackupSelectionViewModel.availableEntries;
        TextView textView = this.hintView;
        // The hint's minimum height only ever grows to its tallest laid-out height, so switching
        // to shorter hint text keeps its height.
        textView.setMinHeight(Math.max(textView.getMinimumHeight(), textView.getHeight()));
        textView.setText(prefsMenu != null ? prefsMenu.titleRes : this.restore ? R.string.settings_backup_restore_hint : R.string.settings_backup_select_hint);
        this.noticeView.setVisibility(this.ignoredCount > 0 ? View.VISIBLE : View.GONE);
        // A null availableEntries means the top level; otherwise the rows are the sections of that
        // menu.
        if (prefsMenu == null) {
            for (PrefsMenu prefsMenu2 : PrefsCatalog.MENUS) {
                // Menus whose count with false is zero get no row. updateState uses that same
                // count as each row's total.
                if (settingsBackupSelectionViewModel.getSelectedSectionCount(prefsMenu2, false) > 0) {
                    View view = LayoutInflater.from(this.themedContext).inflate(R.layout.item_settings_backup_category, (ViewGroup) linearLayout, false);
                    // Fresh IDs let updateState link the rows by ID in the focus chain.
                    view.setId(View.generateViewId());
                    linearLayout.addView(view);
                    DialogUtils.styleChoiceText((TextView) view.findViewById(R.id.backupCategoryTitle));
                    DialogUtils.stylePanels(view, R.id.backupCategoryTitle);
                    ((ImageView) view.findViewById(R.id.backupCategoryChevron)).setScaleX(this.rtl ? -1.0f : 1.0f);
                    this.categoryViews.put(prefsMenu2, view);
                    view.setOnClickListener(new ClickHandler(this, prefsMenu2, 28));
                }
            }
        } else {
            for (PrefsSection prefsSection : prefsMenu.sections) {
                String str = prefsSection.name;
                // Only sections whose key is in availableSectionNames get a row.
                if (settingsBackupSelectionViewModel.availableSectionNames.contains(str)) {
                    CheckedTextView view = (CheckedTextView) LayoutInflater.from(this.themedContext).inflate(R.layout.item_settings_backup_option, (ViewGroup) linearLayout, false);
                    view.setId(View.generateViewId());
                    view.setText(prefsSection.titleRes);
                    linearLayout.addView(view);
                    DialogUtils.styleChoiceText(view);
                    DialogUtils.stylePanels(view);
                    // Keyed by name so updateState can look each row up in selectedSectionNames.
                    this.optionViews.put(prefsSection.name, view);
                    view.setOnClickListener(new ClickHandler(this, prefsSection, 27));
                }
            }
        }
        // Each new level starts scrolled to the top.
        this.scrollView.scrollTo(0, 0);
        // Applies check states and focus links to the rows just added.
        updateState();
    }

    /**
     * Switches level. When the dialog is not showing, rebuild runs synchronously and prefsMenu is
     * not used. When it is showing, the content fades out and a DispatchTask receives both
     * runnables, the new detachCount and the requested menu.
     */
    public final void refresh(PrefsMenu prefsMenu) {
        if (!this.dialog.isShowing()) {
            rebuild();
            return;
        }
        // While the dialog is visible, fade the content out before rebuilding it.
        SwitchRunnable switchRunnable = new SwitchRunnable(this, 15);
        DispatchRunnable dispatchRunnable = new DispatchRunnable(this, prefsMenu, 16);
        AttachStateFadeListener attachStateFadeListener = this.fadeHelper;
        // Every call bumps detachCount, even when it then returns early. The new value goes to the
        // task below, so each pending fade carries its own count.
        int i = attachStateFadeListener.detachCount + 1;
        attachStateFadeListener.detachCount = i;
        View view = attachStateFadeListener.view;
        // Stops any fade that is already running before deciding what to do next.
        view.animate().cancel();
        // While the helper is marked detached, nothing is scheduled and this call leads to no
        // rebuild.
        if (attachStateFadeListener.detached) {
            return;
        }
        Runnable dispatchTask = new DispatchTask(attachStateFadeListener, i, switchRunnable, dispatchRunnable, 10);
        // Without global animator support, or before the first layout, the fade is skipped and the
        // task runs inline. Otherwise the task runs as the end action of an 80 ms fade to alpha 0.
        if (ValueAnimator.areAnimatorsEnabled() && view.isLaidOut()) {
            view.animate().alpha(0.0f).setDuration(80L).withEndAction(dispatchTask).start();
        } else {
            dispatchTask.run();
        }
    }

    /**
     * Redraws selection state from the viewModel. Once the dialog buttons exist, it also rewires
     * their state and the focus chain.
     */
    public final void updateState() {
        AlertDialog alertDialog2 = this.dialog;
        SettingsBackupSelectionViewModel settingsBackupSelectionViewModel = this.viewModel;
        for (Map.Entry entry : (Set<Map.Entry>) this.categoryViews.entrySet()) {
            PrefsMenu prefsMenu = (PrefsMenu) entry.getKey();
            // With true the count is the selected sections; with false it is the total. For 2 of 5
            // the icon is partial, 0 gives unchecked and 5 of 5 gives checked.
            int iCountSelected = settingsBackupSelectionViewModel.getSelectedSectionCount(prefsMenu, true);
            int iCountSelected2 = settingsBackupSelectionViewModel.getSelectedSectionCount(prefsMenu, false);
            ((TextView) ((View) entry.getValue()).findViewById(R.id.backupCategoryTitle)).setText(this.themedContext.getString(R.string.settings_backup_section_count, this.themedContext.getString(prefsMenu.titleRes), Integer.valueOf(iCountSelected), Integer.valueOf(iCountSelected2)));
            ((ImageView) ((View) entry.getValue()).findViewById(R.id.backupCategorySelection)).setImageResource(iCountSelected == 0 ? R.drawable.custom_checkbox_unchecked : iCountSelected == iCountSelected2 ? R.drawable.custom_checkbox_checked : R.drawable.settings_backup_partial_check);
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) this.optionViews.entrySet()) {
            ((CheckedTextView) entry2.getValue()).setChecked(settingsBackupSelectionViewModel.selectedSectionNames.contains((String) entry2.getKey()));
        }
        // -1 and -2 are the positive and negative button constants. AlertDialog returns null for
        // them until the dialog has been created, and in that case everything below is skipped.
        Button button = alertDialog2.getButton(-1);
        Button button2 = alertDialog2.getButton(-2);
        if (button == null || button2 == null) {
            return;
        }
        // The action button stays disabled while no section name is selected.
        button.setEnabled(!new LinkedHashSet<>(settingsBackupSelectionViewModel.selectedSectionNames).isEmpty());
        button2.setText(settingsBackupSelectionViewModel.availableEntries == null ? android.R.string.cancel : R.string.dialog_settings_back);
        // Left and right links are mirrored, so in RTL the right arrow moves from select-none to
        // select-all.
        if (this.rtl) {
            this.selectAllButton.setNextFocusLeftId(this.selectNoneButton.getId());
            this.selectNoneButton.setNextFocusRightId(this.selectAllButton.getId());
        } else {
            this.selectAllButton.setNextFocusRightId(this.selectNoneButton.getId());
            this.selectNoneButton.setNextFocusLeftId(this.selectAllButton.getId());
        }
        // Focus leaving the last row goes to the positive button when it is enabled, and to the
        // negative button otherwise.
        int id = button.isEnabled() ? button.getId() : button2.getId();
        LinearLayout linearLayout = this.rowsContainer;
        // With no rows, moving down from the selection buttons goes straight to that dialog
        // button.
        int firstRowId = linearLayout.getChildCount() > 0 ? linearLayout.getChildAt(0).getId() : id;
        this.selectAllButton.setNextFocusDownId(firstRowId);
        this.selectNoneButton.setNextFocusDownId(firstRowId);
        int i = 0;
        // Chains the rows from top to bottom. With rows A, B and C, A goes up to select-all and
        // down to B, B links to A and C, and C goes down to the chosen dialog button.
        while (i < linearLayout.getChildCount()) {
            View childAt = linearLayout.getChildAt(i);
            childAt.setNextFocusUpId(i == 0 ? this.selectAllButton.getId() : linearLayout.getChildAt(i - 1).getId());
            childAt.setNextFocusDownId(i == linearLayout.getChildCount() + (-1) ? id : linearLayout.getChildAt(i + 1).getId());
            i++;
        }
        // Moving up from either dialog button returns to the last row, or to select-all when there
        // are no rows.
        button.setNextFocusUpId(linearLayout.getChildCount() > 0 ? linearLayout.getChildAt(linearLayout.getChildCount() - 1).getId() : this.selectAllButton.getId());
        button2.setNextFocusUpId(linearLayout.getChildCount() > 0 ? linearLayout.getChildAt(linearLayout.getChildCount() - 1).getId() : this.selectAllButton.getId());
    }
}
