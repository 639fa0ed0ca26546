/*
 * Handles D-pad navigation for several FilmsActivity controls, with kind choosing the behaviour.
 * Each case acts on ACTION_DOWN and moves focus among activity views such as btnClearAll, btnSort,
 * anchorView, firstFocusView, the group list and the side menu. Returning true consumes the key,
 * and false lets the framework's default focus search run. Several moves are skipped while
 * isBusy() or isLoadingNow() report ongoing work. The labelled switch lets a case give up midway
 * and reach the final return false.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.core.MenuOrderUtils;
import app.expand.PortalWrap;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

// ─────────────────────────────────────────────────────────────────────────────
// LISTENER POUR LA NAVIGATION CLAVIER DANS FilmsActivity
//     Le comportement dépend de "kind" (barre d'actions, liste, menu latéral...)
// ─────────────────────────────────────────────────────────────────────────────
public final class FilmsNavigationKeyListener implements View.OnKeyListener {
    public final FilmsActivity activity;
    /**
     * Cases 0 to 5 each serve one control, and any other value drives the side-menu items.
     */
    public final int kind;

    public FilmsNavigationKeyListener(FilmsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // A break to this label leaves the switch and reaches return false, so the key is not
        // consumed.
        statusLogLevel:
        switch (kind) {
            case 0:
                // Only this case checks for a null event; every other case reads event
                // directly.
                boolean removedLetter = false;
                // event == null est géré en première condition → event accédé en sécurité après
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // DPAD_DOWN → focus sur btnClearAll s'il est affichable,
                        // sinon restauration du focus depuis la vue courante
                        View clearAll = this.activity.findViewById(R.id.btnClearAll);
                        if (FilmsActivity.isFocusableShown(clearAll)) {
                            clearAll.requestFocus();
                        } else if (!this.activity.isBusy()) {
                            this.activity.restoreFocus(view);
                        }
                        // DOWN is consumed even when the activity is busy and focus does not move.
                        removedLetter = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && FilmsActivity.isFocusableShown(this.activity.findViewById(R.id.btnClearAll))) {
                        // DPAD_LEFT → focus sur btnClearAll s'il est affichable
                        View clearAll = this.activity.findViewById(R.id.btnClearAll);
                        clearAll.requestFocus();
                        // LEFT reaches btnClearAll first when it is shown, before the generic
                        // left/right lookup below.
                        removedLetter = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        // The target comes from the view's own nextFocusLeftId or
                        // nextFocusRightId.
                        int keyClearAll = keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                                ? view.getNextFocusLeftId()
                                : view.getNextFocusRightId();

                        // Si la cible est la vue elle-même ou n'est pas affichable → on ignore
                        View clearAll = this.activity.findViewById(keyClearAll);
                        if (clearAll != view && FilmsActivity.isFocusableShown(clearAll)) {
                            clearAll.requestFocus();
                        }
                        // LEFT and RIGHT are consumed here even when the target is rejected, so
                        // the default focus search never takes over.
                        removedLetter = true;
                    }
                }

                // Key-up events and keys other than DOWN, LEFT and RIGHT return false.
                return removedLetter;
            case 1:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        this.activity.restoreFocus(view);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        View calendar = this.activity.firstFocusView;
                        // UP with no firstFocusView is handed back to the framework.
                        if (calendar == null) {
                            break statusLogLevel;
                        }

                        calendar.requestFocus();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        View statusLogLevel1 = this.activity.findViewById(R.id.tvCategoryPosition);

                        // LEFT moves to tvCategoryPosition only when it exists and is focusable;
                        // otherwise the key is passed on.
                        if (statusLogLevel1 == null || !statusLogLevel1.isFocusable()) {
                            break statusLogLevel;
                        }
                        statusLogLevel1.requestFocus();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // RIGHT tries btnSort, then a visible focusable anchorView, then
                        // firstFocusView. While busy, the key is still consumed without moving.
                        if (!this.activity.isBusy()) {
                            ImageButton sortBtn = this.activity.findViewById(R.id.btnSort);

                            if (sortBtn != null && sortBtn.getVisibility() == View.VISIBLE) {
                                sortBtn.requestFocus();
                            } else if (this.activity.anchorView != null && this.activity.anchorView.getVisibility() == View.VISIBLE && this.activity.anchorView.isFocusable()) {
                                this.activity.anchorView.requestFocus();
                            } else {
                                View statusLogLevel2 = this.activity.firstFocusView;

                                if (statusLogLevel2 == null) {
                                    break statusLogLevel;
                                }

                                statusLogLevel2.requestFocus();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (!this.activity.isBusy()) {
                            this.activity.scrollToSelection();
                        }
                    } else {
                        break statusLogLevel;
                    }
                    // Every handled branch ends here, so those keys are consumed.
                    return true;
                }

                break;
            case 2:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (this.activity.groupRecyclerView != null) {
                            // UP focuses the last adapter item: with 12 items it calls
                            // focusItem(11). An empty or missing adapter moves nothing but still
                            // consumes the key.
                            int lastIndex = this.activity.filmsAdapter != null ? this.activity.filmsAdapter.getItemCount() : 0;

                            if (lastIndex > 0) {
                                this.activity.focusItem(lastIndex - 1);
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT clears the filter state, and the key is consumed.
                        this.activity.resetFilterState();
                    } else {
                        break statusLogLevel;
                    }
                    return true;
                }

                break;
            case 3:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        RecyclerView recyclerView = this.activity.groupRecyclerView;
                        if (recyclerView != null) {
                            // UP starts the portal scroll from the end of the list, and the key is
                            // consumed even when there is no list.
                            PortalWrap.startPortalFromEnd(recyclerView);
                        }
                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // RIGHT's result is whatever handleKeyCode reports. Other keys return
                        // false.
                        return activity.handleKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                }

                break;
            case 4:
                // Keys go to handleKeyEvent only while hasDetailsAnimation is set and the event
                // was not canceled; otherwise they fall through to return false.
                if (this.activity.hasDetailsAnimation && !event.isCanceled() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.handleKeyEvent(keyCode);
                    return true;
                }

                break;
            case 5:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT checks isLoadingNow rather than isBusy, then falls back from
                        // anchorView to firstFocusView, as case 1's RIGHT does.
                        if (!this.activity.isLoadingNow()) {
                            if (this.activity.anchorView != null && this.activity.anchorView.getVisibility() == View.VISIBLE && this.activity.anchorView.isFocusable()) {
                                this.activity.anchorView.requestFocus();
                            } else {
                                View statusLogLevel3 = this.activity.firstFocusView;

                                if (statusLogLevel3 == null) {
                                    break statusLogLevel;
                                }

                                statusLogLevel3.requestFocus();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (!this.activity.isBusy()) {
                            this.activity.scrollToSelection();
                        }
                    } else {
                        break statusLogLevel;
                    }
                    return true;
                }

                break;
            default:
                // UP and DOWN step through the menu items built from menu layout 2, clamped at
                // both ends. With 5 items, DOWN from index 4 stays at 4 and UP from 0 stays at 0.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    ArrayList<View> groups = this.activity.buildMenuItems(MenuOrderUtils.loadMenuLayout(2, this.activity));

                    if (!groups.isEmpty()) {
                        int id = view.getId();
                        int indexOfCurrent = -1;

                        for (int i = 0; i < groups.size(); ++i) {
                            View group = groups.get(i);

                            if (group != null && group.getId() == id) {
                                indexOfCurrent = i;
                                break;
                            }
                        }

                        // If the focused view is not among the menu items, the key is passed on.
                        if (indexOfCurrent == -1) {
                            break statusLogLevel;
                        }

                        int targetIndex = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? Math.min(indexOfCurrent + 1, groups.size() - 1) : Math.max(indexOfCurrent - 1, 0);
                        View target = groups.get(targetIndex);

                        // A hidden or unfocusable target leaves focus where it is, but the key is
                        // still consumed.
                        if (target != null && FilmsActivity.isViewVisibleAndFocusable(target)) {
                            // The menu width is applied before focusing whenever the menu is not
                            // open.
                            if (!this.activity.isMenuOpen) {
                                this.activity.applyMenuWidth();
                            }

                            // This is skipped when the target already has focus, as happens at a
                            // clamped end.
                            if (!target.hasFocus()) {
                                target.requestFocus();
                            }
                        }
                    }

                    return true;
                }
        }

        return false;
    }
}
