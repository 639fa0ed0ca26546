/*
 * Handles D-pad and Enter keys for several views of the global search screen, with the
 * constructor's kind choosing the behaviour. Kind 0 moves focus through the results list, kinds 1
 * and 3 turn a center or Enter press into focusing the search field or starting voice search, and
 * kind 2 and any other value send DPAD_DOWN to the activity's moveFocusToResults. Every branch
 * acts only on ACTION_DOWN, so key-up events are never consumed. The results path reads the
 * activity's gridMode, resultsRecycler, actorsAdapter and focus targets directly, so these must be
 * set before keys arrive. Returning true consumes the key, and false leaves it to the framework's
 * own focus search.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wavetvplayer.R;

/**
 * One instance is attached per view; kind is fixed at construction and selects the switch branch
 * in onKey.
 */
public final class DpadKeyListener implements View.OnKeyListener {
    public final int kind;
    public final GlobalSearchActivity activity;

    public DpadKeyListener(GlobalSearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        GlobalSearchActivity activity = this.activity;

        switch (this.kind) {
            case 0: {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // In gridMode, movement is handed to actorsAdapter.navigateFocus with a step of +1
                // for down and -1 for up; the plain grid path further down handles the other
                // layout.
                if (activity.gridMode) {
                    RecyclerView recyclerView = activity.resultsRecycler;
                    // With no adapter or no items there is nothing to move through, so the key is
                    // left to default handling.
                    if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
                        return false;
                    }

                    GlobalSearchAdapter adapter = activity.actorsAdapter;
                    if (adapter == null) {
                        return false;
                    }

                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // When navigateFocus cannot move and nothing inside the list holds focus,
                        // focus goes to the first section. The key is consumed either way, so
                        // focus never leaves the list downward.
                        if (!adapter.navigateFocus(recyclerView, 1)) {
                            if (recyclerView.findFocus() == null) {
                                activity.actorsAdapter.focusFirstSection(recyclerView);
                            }
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (!adapter.navigateFocus(recyclerView, -1)) {
                            // Focus leaves upward when something in the list is focused but cannot
                            // move further up, or when nothing is focused and no first section can
                            // take focus. It goes to the first of these that exists:
                            // filterAllButton, searchView, then the filterAll view looked up by
                            // id.
                            if (recyclerView.findFocus() != null || !activity.actorsAdapter.focusFirstSection(recyclerView)) {
                                View filterAll = activity.filterAllButton;
                                if (filterAll != null) {
                                    filterAll.requestFocus();
                                } else {
                                    View search = activity.searchView;
                                    if (search != null) {
                                        search.requestFocus();
                                    } else {
                                        View fallbackFilter = activity.findViewById(R.id.filterAll);
                                        if (fallbackFilter != null) {
                                            fallbackFilter.requestFocus();
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }

                    // Left, right and other keys are not consumed in grid mode.
                    return false;
                }

                // The non-grid path needs a GridLayoutManager and at least one item; otherwise the
                // key is not handled.
                RecyclerView gridRecycler = activity.resultsRecycler;
                RecyclerView.LayoutManager layoutManager = gridRecycler.getLayoutManager();
                if (!(layoutManager instanceof GridLayoutManager) || gridRecycler.getAdapter() == null || gridRecycler.getAdapter().getItemCount() == 0) {
                    return false;
                }

                GridLayoutManager grid = (GridLayoutManager) layoutManager;
                View focused = gridRecycler.getFocusedChild();
                // The list has focus but no child does: move focus to a visible item first
                if (focused == null && gridRecycler.hasFocus() && grid.getChildCount() > 0) {
                    // Prefers the holder at the first visible adapter position, then falls back to
                    // the first attached child.
                    int firstPosition = grid.findFirstVisibleItemPosition();
                    if (firstPosition != RecyclerView.NO_POSITION) {
                        RecyclerView.ViewHolder firstHolder = gridRecycler.findViewHolderForAdapterPosition(firstPosition);
                        focused = firstHolder != null ? firstHolder.itemView : null;
                    }

                    if (focused == null) {
                        focused = grid.getChildAt(0);
                    }

                    if (focused == null) {
                        return false;
                    }

                    focused.requestFocus();
                }

                if (focused == null) {
                    return false;
                }

                // The position is read from the child's layout params; NO_POSITION stops handling
                // so the framework can act.
                int position = ((RecyclerView.LayoutParams) focused.getLayoutParams()).getAbsoluteAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }

                int spanCount = grid.getSpanCount();
                int itemCount = gridRecycler.getAdapter().getItemCount();
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    int nextPosition = position + spanCount;
                    int lastVisiblePosition = grid.findLastVisibleItemPosition();
                    // Rows are found by integer division. With spanCount 4, position 9 is on row
                    // 2; if the last visible position is 11, also row 2, this is the last visible
                    // row.
                    boolean isLastRow = (position / spanCount) >= (lastVisiblePosition / spanCount);

                    // Consumed in every case, so focus stays in the grid. Past the end, it jumps
                    // to the final item: with 10 items, spanCount 4 and position 7, it moves to 9.
                    // On the last visible row with a target in range, the grid scrolls to it first.
                    if ((nextPosition >= itemCount || isLastRow)) {
                        if (nextPosition >= itemCount && position < itemCount - 1) {
                            View lastView = grid.findViewByPosition(itemCount - 1);
                            if (lastView != null && lastView.isFocusable()) {
                                lastView.requestFocus();
                            }
                        } else if (nextPosition < itemCount) {
                            // The target row may not be laid out yet, so the scroll is followed by
                            // a posted lookup, which requests focus once findViewByPosition
                            // returns a focusable view.
                            gridRecycler.scrollToPosition(nextPosition);
                            gridRecycler.post(() -> {
                                View target = grid.findViewByPosition(nextPosition);
                                if (target != null && target.isFocusable()) {
                                    target.requestFocus();
                                }
                            });
                        }
                    } else {
                        // The target is already laid out; a missing or unfocusable view returns
                        // false and leaves the move to the framework.
                        View nextView = grid.findViewByPosition(nextPosition);
                        if (nextView != null && nextView.isFocusable()) {
                            nextView.requestFocus();
                        } else {
                            return false;
                        }
                    }

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position < spanCount) {
                    View filterAll = activity.filterAllButton;
                    if (filterAll != null) {
                        filterAll.requestFocus();
                    } else {
                        View search = activity.searchView;
                        if (search != null) {
                            search.requestFocus();
                        } else {
                            activity.findViewById(R.id.filterAll).requestFocus();
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            }
            case 1: {
                // Only a center or Enter press is consumed; every other key passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        activity.focusSearchField();
                        return true;
                    }
                }

                return false;
            }
            case 2: {
                // Down is consumed only when moveFocusToResults reports success; otherwise the
                // framework moves focus.
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && activity.moveFocusToResults();
            }
            case 3: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        activity.startVoiceSearch();
                        return true;
                    }
                }

                return false;
            }
            default: {
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && activity.moveFocusToResults();
            }
        }
    }
}
