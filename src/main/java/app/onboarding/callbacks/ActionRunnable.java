/*
 * Holds one deferred UI action as a kind code, a target object, an extra object and three ints,
 * and run() uses the kind to pick which of five actions to perform. The actions are: showing
 * restore progress text, fitting a dialog's height, retrying focus in a preferences RecyclerView,
 * focusing a ListView row inside an AlertDialog, and scrolling and focusing in a settings panel.
 * The meaning of the three ints differs for each kind. All fields are final, and run() copies them
 * into locals before branching. Both target and extra are cast to the types that kind expects, so
 * a mismatched pair fails with ClassCastException.
 */
package app.onboarding.callbacks;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.panel.SettingsSectionsPanel;
import app.ui2.BlockingOperationDialog;
import app.ui2.DeferredActionTask;
import ui.DialogUtils;

import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;
import java.util.regex.Pattern;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 restore progress, 1 dialog fit, 2 fragment focus, 3 list row
     * focus, and any other value the settings panel.
     */
    public final int kind;
    public final Object target;
    public final int firstValue;
    /**
     * Secondary object for the branch: the category name for kind 0, a View for kind 1, a
     * RecyclerView for kinds 2 and 4+, and a ListView for kind 3.
     */
    public final Object extra;
    public final int secondValue;
    public final int thirdValue;

    /**
     * Fixes kind 3. firstValue is the adapter position to focus, and the other two ints are
     * counters passed on to the retry task.
     */
    public ActionRunnable(AlertDialog dialog, int firstValue, android.widget.ListView listView, int secondValue, int thirdValue) {
        this.kind = 3;
        this.target = dialog;
        this.firstValue = firstValue;
        this.extra = listView;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public final void run() {
        int extkint = this.kind;
        int value3 = this.thirdValue;
        int value2 = this.secondValue;
        int value1 = this.firstValue;
        Object extra = this.extra;
        Object target = this.target;
        switch (extkint) {
            case 0:
                AppIntroActivity activity = (AppIntroActivity) target;
                String s1 = (String) extra;
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                // Lower-cases with Locale.ROOT so the matching below does not depend on the device
                // language.
                String category = s1.toLowerCase(Locale.ROOT);
                String displayName;
                // Order matters because the contains tests run before the exact matches. For
                // example, "playlist_users" contains "user" and gets the users label rather than
                // the playlists one.
                if (category.contains("user")) {
                    displayName = activity.getString(R.string.prefs_backup_users_title);
                } else if (category.contains("playlist")) {
                    displayName = activity.getString(R.string.ui_playlists);
                } else if (category.equals("groups")) {
                    displayName = activity.getString(R.string.prefs_backup_groups_label);
                } else if (category.equals("chaines_tv")) {
                    displayName = activity.getString(R.string.prefs_backup_channel_order);
                } else if (category.equals("movie_favorites")) {
                    displayName = activity.getString(R.string.prefs_backup_favorites_movies);
                } else if (category.equals("serie_favorites")) {
                    displayName = activity.getString(R.string.prefs_backup_favorites_series);
                } else if (category.equals("chaine_favorites")) {
                    displayName = activity.getString(R.string.prefs_backup_favorites_channels);
                } else if (category.equals("film_progress")) {
                    displayName = activity.getString(R.string.prefs_backup_progress_films);
                } else if (category.equals("serie_progress") || category.equals("episode_progress")) {
                    displayName = activity.getString(R.string.prefs_backup_progress_series);
                } else if (category.equals("continue_watching")) {
                    displayName = activity.getString(R.string.prefs_backup_progress_continue);
                } else if (category.equals("watch_history")) {
                    displayName = activity.getString(R.string.prefs_backup_history_generic);
                } else if (category.startsWith("settings") ||
                        category.contains("parental") ||
                        category.contains("lock") ||
                        category.contains("reminders")) {
                    displayName = activity.getString(R.string.prefs_backup_preferences);
                } else if (category.contains("custom_group")) {
                    displayName = activity.getString(R.string.prefs_backup_custom_groups);
                } else {
                    displayName = activity.getString(R.string.prefs_backup_generic_data);
                }
                // The two leading ints, the label and the third int are passed in that order as
                // the format arguments of restore_live_progress.
                String progressMessage = activity.getString(
                        R.string.restore_live_progress,
                        value1, value2, displayName, value3);
                BlockingOperationDialog progressDialog = activity.restoreProgressDialog;
                // With no progress dialog present, the text is built but dropped.
                if (progressDialog != null) {
                    progressDialog.setMessage(progressMessage);
                }
                return;
            case 1:
                // Passes value3 + 1 so each rerun sees a higher attempt count; for example,
                // attempt 0 becomes 1.
                DialogUtils.fitDialogHeight((Dialog)target, (View)extra, value1, value2, value3 + 1);
                return;
            case 2:
                StaticMenuPreferencesFragment fragment = (StaticMenuPreferencesFragment)target;
                RecyclerView recyclerView = (RecyclerView)extra;
                // Advances the attempt count the same way before handing the list back to the
                // fragment.
                int attempt = value3 + 1;
                fragment.focusWithRetry(recyclerView, value1, value2, attempt);
                return;
            case 3:
                AlertDialog dialog = (AlertDialog)target;
                ListView listView = (ListView)extra;
                // Stops the focus chain once the dialog is no longer showing, so no focus is
                // requested in a closed dialog.
                if (!dialog.isShowing()) return;
                int firstVisible = listView.getFirstVisiblePosition();
                int rawIndex = value1;
                // ListView only holds children for visible rows, so the adapter position becomes a
                // child index. For example, position 12 with first visible 10 gives child 2, and
                // an index outside 0..childCount-1 gives no view.
                int index = rawIndex - firstVisible;
                View itemView;
                if (index >= 0 && index < listView.getChildCount()) {
                    itemView = listView.getChildAt(index);
                } else {
                    itemView = null;
                }
                // Retries when the row is not laid out, is not shown, or refuses focus.
                // requestFocus is only attempted on a shown view.
                if (itemView == null || !itemView.isShown() || !itemView.requestFocus()) {
                    int retriesRemaining = value2;
                    int retriesLeft = retriesRemaining;
                    // While value2 is below 4, a DeferredActionTask with variant 2 is scheduled
                    // after 40 ms, carrying the same position and both counters.
                    if (retriesLeft < 4) {
                        int retryDelay = 40;
                        int nextAttempt = value3;
                        Runnable deferred = new DeferredActionTask(dialog, rawIndex, nextAttempt, retriesLeft, 2);
                        listView.postDelayed(deferred, (long)retryDelay);
                    } else {
                        // After the retries run out, focus goes to the list itself so it at least
                        // lands inside the dialog.
                        listView.requestFocus();
                    }
                }
                return;
            default:
                SettingsSectionsPanel panel = (SettingsSectionsPanel)target;
                RecyclerView recyclerView2 = (RecyclerView)extra;
                // Only value2 is incremented here, and it goes in the third argument position;
                // value3 is passed last unchanged.
                int attempt2 = value2 + 1;
                panel.scrollAndFocusItem(recyclerView2, value1, attempt2, value3);
                return;
        }
    }

    /**
     * General constructor. The argument order is target, extra, the three ints and then kind.
     */
    public ActionRunnable(Object target, Object extra, int firstValue, int secondValue, int thirdValue, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }
}
