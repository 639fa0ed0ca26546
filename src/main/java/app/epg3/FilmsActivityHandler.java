/*
 * Routes callbacks from the films screen to FilmsActivity, with the type given at construction
 * choosing what several interface methods do. As an RxJava Consumer it takes load errors or a
 * total count and updates the activity's paging flags and error views. As the PIN dialog callbacks
 * it reports the classified outcome and re-enables the button. As a visibility listener it hides
 * the static menu and restores it. Every method reads or writes fields of the shared activity and
 * touches its views, so calls belong on the main thread.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.reactivex.functions.Consumer;
import app.grid.VisibilityListener;
import app.jalmevan.TaskRunner;
import app.ui2.CancelCallback;
import app.ui2.SourceEditCallback;
import app.core.PlaylistUtils;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;
import lastSession.ActionCodes;

public final class FilmsActivityHandler implements FilmItemKeyListener, Consumer, CancelCallback, SourceEditCallback, films.adapter.LoadingListener,
        films.adapter.RefreshListener, VisibilityListener, films.adapter.CacheHealth, films.adapter.PrefKeys {

    /**
     * Picks the branch in accept, onSourceEdit and refreshRemote; values without a case of their
     * own take the default branch.
     */
    public final int type;

    public final FilmsActivity activity;


    public FilmsActivityHandler(FilmsActivity activity, int type) {

        this.type = type;
        this.activity = activity;
    }


    @Override
    public boolean onKey(View v, int keyCode, int repeatCount, KeyEvent event) {
        // Key handling is the same for every type and lives in FilmsActivity.handleDpadKey.
        return FilmsActivity.handleDpadKey(activity, keyCode, repeatCount, event);
    }


    @Override
    public void accept(Object value) {
        // The type of value depends on type: an Integer for 13 and a Throwable for every other
        // kind, so a mismatch fails at the cast.
        switch (type) {
            // Types 1 and 4 only end the load-more state and leave hasMore unchanged.
            case 1:
                Throwable ex1 = (Throwable) value;
                activity.loadingMore = false;
                break;

            case 4:
                Throwable ex4 = (Throwable) value;
                activity.loadingMore = false;
                break;

            // Type 5 replaces the list with the error text in the empty-message view.
            case 5:
                Throwable ex5 = (Throwable) value;
                activity.emptyMessageView.setText(activity.getString(R.string.btn_erreur_lors_du_chargement_des_donnees));
                activity.setLoadingVisibility(View.VISIBLE, false);
                activity.contentRecycler.setVisibility(View.GONE);
                break;

            case 13:
                Integer total = (Integer) value;
                activity.totalCount = total;
                // Example: loadedCount 40 and a total of 100 give hasMore true, so with the grid
                // inactive a FilmsActionRunnable of kind 28 is posted on the recycler. With a
                // total not above loadedCount, nothing is posted.
                activity.hasMore = activity.loadedCount < activity.totalCount;
                activity.refreshPosition(0);
                if (!activity.gridActive && activity.hasMore) {
                    activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                }
                break;

            // Any other type ends paging entirely by clearing hasMore.
            default:
                Throwable ex = (Throwable) value;
                activity.hasMore = false;
                break;
        }
    }

    @Override
    public void onSourceEdit(int outcome, TaskRunner runner, android.widget.Button button, EditText text) {
        switch (type) {
            case 8:
                // ActionCodes.classify maps the outcome to 1, 2, 3 or anything else. Type 8 and
                // the default branch handle these the same way. Every branch re-enables the
                // button, and only code 3 also marks the text field with an error.
                int code2 = ActionCodes.classify(outcome);
                if (code2 == 1) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.error_pin_not_configured, activity, 1);
                    button.setEnabled(true);
                } else if (code2 == 2) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.error_pin_inactive, activity, 1);
                    button.setEnabled(true);
                } else if (code2 == 3) {
                    text.setError(activity.getString(R.string.error_pin_incorrect));
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_incorrect), Toast.LENGTH_SHORT).show();
                    button.setEnabled(true);
                } else {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.error_pin_generic, activity, 1);
                    button.setEnabled(true);
                }
                break;

            default:
                int code = ActionCodes.classify(outcome);
                if (code == 1) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.error_pin_not_configured, activity, 1);
                    button.setEnabled(true);
                } else if (code == 2) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.error_pin_inactive, activity, 1);
                    button.setEnabled(true);
                } else if (code == 3) {
                    text.setError(activity.getString(R.string.error_pin_incorrect));
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_incorrect), Toast.LENGTH_SHORT).show();
                    button.setEnabled(true);
                } else {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.error_pin_generic, activity, 1);
                    button.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The cached staticMenuView is tried first, then a lookup by R.id.static_menu; if neither
        // finds a view, there is nothing to hide or restore.
        View menuView = activity.staticMenuView;
        if (menuView == null) {
            int menuId = R.id.static_menu;
            menuView = activity.findViewById(menuId);
        }
        if (menuView == null) {
            return;
        }
        // Cancelling a running animation keeps it from overwriting the alpha saved or set below.
        menuView.animate().cancel();
        if (visible) {
            // Saves the menu's visibility in savedMenuVisibility and its alpha in savedMenuAlpha, to
            // be restored when visible becomes false. Calls must alternate: two visible=true calls
            // in a row would save INVISIBLE and 0 over the originals.
            activity.savedMenuVisibility = menuView.getVisibility();
            activity.savedMenuAlpha = menuView.getAlpha();
            activity.setMenuFocusable(false);
            menuView.setAlpha(0f);
            menuView.setVisibility(View.INVISIBLE);
        } else {
            // Restores the visibility and alpha saved by the last visible=true call, then gives
            // focus back to the menu.
            menuView.setVisibility(activity.savedMenuVisibility);
            menuView.setAlpha(activity.savedMenuAlpha);
            activity.setMenuFocusable(true);
        }
    }

    @Override
    public void refreshRemote() {
        // Type 7 clears isMenuShown; every other type clears hideWatched.
        switch (type) {
            case 7:
                activity.isMenuShown = false;
                break;

            default:
                activity.hideWatched = false;
                break;
        }
    }

    /** The PIN dialogs' cancel callback (kinds 7 and 9) is refreshRemote. */
    @Override
    public void onCancelled() {
        refreshRemote();
    }

    public void scheduleUiUpdate(boolean enabled) {
        // kinds nothing builds (FilmsActivityHandlerUnbuiltKinds)
    }
}
