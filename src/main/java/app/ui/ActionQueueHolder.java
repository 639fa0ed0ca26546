/*
 * Routes key events from many screens through one View.OnKeyListener: each instance pairs a target
 * object with an integer type, and onKey casts the target to the class that type expects and runs
 * that branch. Most branches act only on ACTION_DOWN. They return true to consume a key, which
 * skips the view's own handling and default focus search, and false to pass it on. A type paired
 * with the wrong kind of target throws ClassCastException on the first key, so callers must pass
 * the object their type expects. Instances are immutable, and the second constructor always sets
 * type 23.
 */
package app.ui;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;

import app.ui.adapter.PreviewAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.KindStateHolder;

import app.sports.SportsEventMatchGroup;
import app.sports.SportsMatchViewHolder;
import app.sports.SportsPreviewController;
import app.jaldavik.JaldaVik;
import app.ui2.ActionViewHolder;
import app.ui2.MultiTypeAdapter;
import app.grid.CardAdapter;
import app.grid.PosterViewHolder;
import app.grid.RowGridOverlay;
import app.callbacks2.ForwardingCallback;
import app.epg3.ChannelVisibilityViewHolder;
import app.grid.CardGridCallbacks;
import app.epg3.GlobalSearchAdapter;
import app.epg3.GroupAdapter;
import app.epg3.GroupHeaderViewHolder;
import app.epg3.GroupListAdapter;
import app.epg3.SidebarGroupListAdapter;
import app.epg3.FilmsGroupListAdapter;
import app.epg3.GroupListener;
import app.epg3.GroupListViewHolder;
import app.epg3.UiActionTask;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.FavoriteChannelsFragment;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ActionQueueHolder implements View.OnKeyListener {
    // Selects which key handling branch runs for the wrapped target.
    public final int type;
    /**
     * The object the chosen branch casts and acts on; for type 23 it is the EditText, not a
     * fragment.
     */
    public final Object target;

    /**
     * General constructor. The type must match the target class its case casts to, and any type
     * without a case of its own needs a GroupListViewHolder.
     */
    public ActionQueueHolder(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Builds the type 23 listener for a text field. The fragment is not stored, because branch 23
     * needs only the input and calls the fragment class's static keyboard helper.
     */
    public ActionQueueHolder(EpgChannelAssignmentCatalogFragment fragment, EditText input) {
        type = 23;
        target = input;
    }

    /**
     * Several branches call event.getAction() without a null check, so they depend on the
     * framework passing a non-null event; others test for null first and pass the key on.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (type) {
            case 0: {
                MyWaveOrderViewHolder holder = (MyWaveOrderViewHolder) target;
                // getClass() here serves only as a null check on the target, throwing
                // NullPointerException before any key work.
                holder.getClass();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only key-down reaches the adapter's listener; with no listener set, the key
                    // passes on.
                    FocusNavigator listener = holder.adapter.dragStartListener;
                    if (listener != null) {
                        // The listener decides from the holder's adapter position and the key
                        // code, so a holder mid-layout hands it NO_POSITION.
                        return listener.isItemEnabled(holder.getBindingAdapterPosition(), keyCode);
                    }
                }
                return false;
            }
            case 2: {
                SportsMatchViewHolder holder = (SportsMatchViewHolder) target;
                // A null event or key-up is passed on, so each press steps only once.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up and down step by one in opposite directions, and moveBy's result decides
                    // whether the key is consumed.
                    return holder.moveBy(-1);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return holder.moveBy(1);
                }
                return false;
            }
            case 3: {
                CheckBox checkBox = (CheckBox) target;
                List list = TvMyWaveSportsFragment.WINDOW_OPTIONS;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Up is always swallowed so focus cannot leave upward. Down consumes the key
                    // only if the check box actually takes focus.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) return true;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) return checkBox.requestFocus();
                }
                return false;
            }
            case 4: {
                JaldaVik switcher = (JaldaVik) target;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // While the overlay is active, down is consumed and does nothing, keeping
                        // focus where it is.
                        if (switcher.overlay.active) return true;
                        RecyclerView recycler = switcher.recyclerView;
                        int count = recycler.getAdapter() != null ? recycler.getAdapter().getItemCount() : 0;
                        // A list with no adapter or no items also swallows down, since there is no
                        // row to focus.
                        if (count == 0) return true;
                        int index = switcher.focusedIndex;
                        // A stored index outside 0 to count - 1 is replaced by the default
                        // position; for example, index -1 with 5 items uses the switcher's
                        // default.
                        if (index < 0 || index >= count) index = switcher.defaultPosition.getAsInt();
                        int next = com.google.android.recaptcha.internal.MiscUtils.clampIndex(count, 1, index, 0);
                        RecyclerView.LayoutManager lm = recycler.getLayoutManager();
                        View view = lm != null ? lm.findViewByPosition(next) : null;
                        // If the target row is already laid out and takes focus, handling ends
                        // here.
                        if (view != null && view.requestFocus()) return true;
                        // Otherwise the list scrolls first and a task is posted with the switcher
                        // and target position, running after the scroll has been queued. Down is
                        // consumed either way.
                        recycler.scrollToPosition(next);
                        recycler.post(new androidx.media3.effect.ViewActionTask(switcher, next, 2));
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                }
                return false;
            }
            case 5: {
                CustomGroupManagementActivity activity = (CustomGroupManagementActivity) target;
                // Dismiss keys are checked before the key-down filter, so both phases of those
                // keys reach onBackKey.
                if (CustomGroupManagementActivity.Companion.isBackKey(keyCode)) {
                    // These getClass calls throw if the view or event is null, before either
                    // reaches onBackKey.
                    v.getClass();
                    event.getClass();
                    return activity.onBackKey(v, event);
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Confirm keys (enter, d-pad center, numpad enter, search) open the keyboard
                    // for this view on key-down and are consumed; key-up of those keys passes on.
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        v.getClass();
                        activity.showKeyboard(v);
                        return true;
                    }
                }
                return false;
            }
            case 6: {
                PremiumTrialPresentationActivity activity = (PremiumTrialPresentationActivity) target;
                int i = PremiumTrialPresentationActivity.DEFAULT_PAGE;
                // Down moves focus to the next button only while it is visible. When it is hidden,
                // down passes on to normal focus search.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && activity.nextButton.getVisibility() == View.VISIBLE) {
                    activity.nextButton.requestFocus();
                    return true;
                }
                return false;
            }
            case 7: {
                PreviewAdapter adapter = (PreviewAdapter) target;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Left and right each run one of the adapter's two callbacks and are consumed;
                    // up and down pass on for list navigation.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        adapter.getOnExcludeToggle().invoke();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        adapter.getOnSelected().invoke();
                        return true;
                    }
                }
                return false;
            }
            case 8: {
                IdConnectionFragment fragment = (IdConnectionFragment) target;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Right toggles masking: a masked field shows plain text, and any other state
                    // is masked again.
                    if (fragment.passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        fragment.passwordEdit.setTransformationMethod(null);
                    } else {
                        fragment.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // The cursor is put at the end after each toggle; for example, 6 characters
                    // give selection 6.
                    fragment.passwordEdit.setSelection(fragment.passwordEdit.length());
                    return true;
                }
                return false;
            }
            case 9: {
                KindStateHolder helper = (KindStateHolder) target;
                // Left and right are consumed in both phases so key-up cannot move focus, but the
                // step runs only on key-down. Right passes true and left passes false.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        helper.stepMinutes(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                    return true;
                }
                return false;
            }
            case 10: {
                EditEpgSourceDialogFragment dialog = (EditEpgSourceDialogFragment) target;
                // Only confirm keys on key-down are handled; the view is handed to the dialog and
                // the key is consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    dialog.focusInputDelayed(v);
                    return true;
                }
                return false;
            }
            case 11: {
                ActionViewHolder holder = (ActionViewHolder) target;
                int pos = holder.getBindingAdapterPosition();
                // Up on the row at position 0 is consumed on both key-down and key-up, keeping
                // focus in the list. Other rows and keys pass on.
                if (pos != RecyclerView.NO_POSITION && pos == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    int action = event.getAction();
                    // Other actions, such as ACTION_MULTIPLE, are not consumed.
                    return action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP;
                }
                return false;
            }
            case 12: {
                ServerUrlEditorDialogFragment fragment = (ServerUrlEditorDialogFragment) target;
                // A null event passes on untouched.
                if (event != null) {
                    // Back, gamepad B and escape take the else branch; every other key is handled
                    // only on key-down.
                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_BUTTON_B && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                                fragment.focusAndShowKeyboard(v);
                                return true;
                            }
                            // Down moves focus to the view below only while the soft keyboard is
                            // hidden. If the keyboard is shown, or no view lies below, the key
                            // passes on.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !ServerUrlEditorDialogFragment.isImeVisible(fragment.getView())) {
                                View next = v.focusSearch(View.FOCUS_DOWN);
                                if (next != null) {
                                    next.requestFocus();
                                    return true;
                                }
                            }
                        }
                    } else {
                        // Dismiss keys act only while the keyboard is visible: key-down is
                        // swallowed and the hide runs on key-up, so the press ends with the
                        // keyboard closed. With the keyboard hidden or no root view, the key
                        // passes on.
                        View root = fragment.getView();
                        if (root != null && ServerUrlEditorDialogFragment.isImeVisible(root)) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) return true;
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                fragment.hideKeyboard(v, true);
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            case 13: {
                KindStateHolder helper = (KindStateHolder) target;
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up moves focus to one TextView picked from the helper's array, and
                        // whether focus moved decides consumption.
                        return ((TextView[]) helper.e)[helper.c].requestFocus();
                    }
                    // Down, left and right are swallowed, so focus stays put in those directions.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                }
                return false;
            }
            case 14: {
                PosterViewHolder holder = (PosterViewHolder) target;
                CardAdapter adapter = holder.adapter;
                CardGridCallbacks callbacks = adapter.callbacks;
                // Only key-down is handled. Back hides the overlay, and every other key goes
                // through the grid checks.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        int position = holder.getBindingAdapterPosition();
                        // An unbound holder consumes any key during a layout change, so focus does
                        // not jump to a stale neighbour.
                        if (position == RecyclerView.NO_POSITION) return true;
                        ForwardingCallback settings = adapter.settings;
                        ArrayList items = adapter.items;
                        
                        // The column count comes from the overlay and is raised to at least 1, so
                        // the modulo and division below cannot divide by zero; 0 columns becomes
                        // 1.
                        int columns = ((RowGridOverlay) settings.target).columns;
                        int columns2 = Math.max(1, columns);
                        int columns3 = Math.max(1, columns2);
                        
                        // Keys at the grid edges are consumed or handed to the overlay.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // Right is consumed at the last item or the last column. With 4
                            // columns, 3 % 4 == 3 ends the row and is consumed, while position 5
                            // gives 1 and returns false, so focus moves right.
                            int lastIndex = items.size() - 1;
                            if (position != lastIndex && position % columns3 != columns3 - 1) return false;
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // Left is consumed in the first column, for example position 4 with 4
                            // columns, so focus cannot wrap to the end of the row above.
                            if (position % columns3 == 0) return true;
                            return false;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            // In the first row, up moves focus to the overlay's close button
                            // instead of leaving the grid.
                            if (position < columns3) {
                                ((RowGridOverlay) callbacks.overlay).closeButton.requestFocus();
                                return true;
                            }
                            return false;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Down is consumed only in the last row, and more items are requested.
                            // With 10 items and 4 columns, position 6 is in row two, so focus can
                            // move down to items 8 and 9.
                            if (position / columns3 >= (items.size() - 1) / columns3) {
                                ((RowGridOverlay) callbacks.overlay).loadMoreIfNeeded();
                                // For 10 items and 4 columns, the last row index is (10 - 1) / 4 =
                                // 2, so positions 8 and 9 end up here.
                                return true;
                            }
                            return false;
                        }
                        // Other keys pass on.
                        return false;
                    }
                    ((RowGridOverlay) callbacks.overlay).hide();
                    // Back is consumed on key-down after the overlay hides; key-up for back passes
                    // on.
                    return true;
                }
                return false;
            }
            case 15: {
                ActorDetailsActivity activity = (ActorDetailsActivity) target;
                int i = ActorDetailsActivity.defaultSectionIndex;
                // Only key-down is handled, and nothing is consumed until both the credits list
                // and the sections adapter exist.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                RecyclerView recycler = activity.creditsList;
                if (recycler == null) return false;
                GlobalSearchAdapter adapter = activity.sectionsListAdapter;
                if (adapter == null) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up hands focus back through the activity and is consumed.
                    activity.restoreFocus();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Down, enter, center and right focus the first section, and the adapter's
                    // result decides consumption.
                    return adapter.focusFirstSection(recycler);
                }
                return false;
            }
            case 16: {
                AddEditProfileActivity activity = (AddEditProfileActivity) target;
                int i = AddEditProfileActivity.defaultIndex;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Center with no view is consumed without action. Otherwise the view takes
                        // focus and a follow-up task runs on it 50 ms later.
                        if (v == null) return true;
                        v.requestFocus();
                        v.postDelayed(new UiActionTask(activity, v, 1), 50L);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter clears input focus but still returns false, so the view's own
                        // enter handling also runs.
                        activity.clearInputFocus();
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && activity.editing) {
                        // Back only closes the keyboard while editing and is consumed; when not
                        // editing, back passes on.
                        activity.hideKeyboard(v, false);
                        return true;
                    }
                }
                return false;
            }
            case 17: {
                SidebarGroupListAdapter adapter = (SidebarGroupListAdapter) target;
                // Enter, center and every action other than key-down pass on first, so the item's
                // own click handling still receives confirm keys.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back reaches the fragment only while the placeholder is shown; otherwise it
                    // passes on.
                    return adapter.showPlaceholder && adapter.fragment.handleGroupListKey(keyCode);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left runs the refresh callback if one is set and is consumed whether or not
                    // one is.
                    Function0 onRefresh = adapter.onRefresh;
                    if (onRefresh != null) {
                        onRefresh.invoke();
                    }
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Right, up and down follow the same rule as back.
                    return adapter.showPlaceholder && adapter.fragment.handleGroupListKey(keyCode);
                }
                return false;
            }
            case 18: {
                ChannelVisibilityViewHolder holder = (ChannelVisibilityViewHolder) target;
                // The adapter's owner must be a ChannelVisibilityListFragment or null; with no
                // owner, the key passes on.
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) holder.adapter.owner;
                if (fragment != null) {
                    // The fragment gets the row's position and the whole event, so it sees both
                    // key phases.
                    return fragment.handleKeyEvent(holder.getBindingAdapterPosition(), event);
                }
                return false;
            }
            case 19: {
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) target;
                // When a row is tracked as focused, the fragment handles the key for that row and
                // nothing below runs.
                if (fragment.focusedIndex != RecyclerView.NO_POSITION) {
                    return fragment.handleKeyEvent(fragment.focusedIndex, event);
                }
                // Otherwise the key helper gets the event first, with NO_POSITION as the row.
                if (fragment.keyHelper.onKeyEvent(RecyclerView.NO_POSITION, event)) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_BACK) {
                        // The recovered body left any other key-down to focusHelper.delegate, which LongPressScroller
                        // has under no name: set apart in ActionQueueHolderUnbuiltKinds; here the key is not consumed.
                        return false;
                    }
                    // Left and back reset both helpers before anything else.
                    fragment.focusHelper.resetState();
                    fragment.keyHelper.reset();
                    // Left moves focus to the management fragment's tabs and restores the default
                    // help text. Back, or left with no management fragment, passes on after the
                    // reset.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        ChannelVisibilityManagementFragment mgmtFragment = fragment.managementFragment;
                        if (mgmtFragment != null) {
                            View view = mgmtFragment.tabsRecycler;
                            if (view != null) {
                                view.requestFocus();
                            }
                            mgmtFragment.setHelpText(R.string.help_channel_visibility_default);
                            return true;
                        }
                    }
                }
                return false;
            }
            case 20: {
                ChannelVisibilityManagementFragment fragment = (ChannelVisibilityManagementFragment) target;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down is consumed only if the child list fragment reports focus in its
                        // content; with another fragment or none in the container, down passes on.
                        Fragment listFrag = fragment.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
                        if (listFrag instanceof ChannelVisibilityListFragment) {
                            return ((ChannelVisibilityListFragment) listFrag).hasFocusInContent();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up's consumption comes from the static focusSwitcher call.
                        return JaldaVik.focusSwitcher(fragment);
                    }
                }
                return false;
            }
            case 21: {
                ContentMoreInfoActivity activity = (ContentMoreInfoActivity) target;
                int i = ContentMoreInfoActivity.DEFAULT_INDEX;
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Right moves to the action button when there is one and is consumed even when
                    // there is not. Left is always swallowed, so focus cannot move sideways from
                    // here.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (activity.actionButton != null) {
                            activity.actionButton.requestFocus();
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                }
                return false;
            }
            case 22: {
                EditPlaylistActivity activity = (EditPlaylistActivity) target;
                int i = EditPlaylistActivity.DEFAULT_INT;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Center mirrors type 16: focus the view, then post a task on it 50 ms later.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if (v == null) return true;
                        v.requestFocus();
                        v.postDelayed(new UiActionTask(activity, v, 8), 50L);
                        return true;
                    }
                    // Enter and back close the soft keyboard when it is shown. With the keyboard
                    // hidden, both pass on, since neither is an arrow key below.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (activity.softInputShown) {
                            activity.hideKeyboard(v);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && activity.softInputShown) {
                        activity.hideKeyboard(v);
                        return true;
                    }
                    
                    // While allowScreenCapture is set and the keyboard is hidden, arrows run their
                    // own focus search from the view. They are consumed even when no other view is
                    // found.
                    if (activity.allowScreenCapture && !activity.softInputShown) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Each arrow maps to its View.FOCUS_* direction, and down is the
                            // fallback once the other three are ruled out.
                            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
                            View next = v.focusSearch(direction);
                            if (next != null && next != v) {
                                next.requestFocus();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
            case 23: {
                EditText input = (EditText) target;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Left and right leave the field only while its cursor is hidden; with the
                    // cursor visible they fall through and are not consumed here.
                    if (!input.isCursorVisible() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                        int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
                        View next = input.focusSearch(direction);
                        // If no other view lies in that direction, the key is not consumed here.
                        if (next != null && next != input) {
                            next.requestFocus();
                            return true;
                        }
                    }
                }
                // Dismiss keys are consumed in every phase, and the keyboard is hidden on key-up.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        EpgChannelAssignmentCatalogFragment.hideKeyboard(input);
                    }
                    return true;
                }
                return false;
            }
            case 24: {
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) target;
                // For dismiss keys, key-down is swallowed and the keyboard is hidden on key-up;
                // any other action passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        fragment.hideKeyboardFor(v, true);
                        return true;
                    }
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    // Confirm keys focus the view, then hand it to the fragment's focusView, and
                    // are consumed.
                    v.requestFocus();
                    fragment.focusView(v);
                    return true;
                }
                return false;
            }
            case 25: {
                GroupHeaderViewHolder holder = (GroupHeaderViewHolder) target;
                MultiTypeAdapter adapter = holder.adapter;
                // The adapter's owner must be a FavoriteChannelsFragment. Its selectedIndex marks
                // the row being moved, and NO_POSITION means no move is active.
                FavoriteChannelsFragment fragment = (FavoriteChannelsFragment) adapter.owner;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int position = holder.getBindingAdapterPosition();
                    // An unbound holder passes every key on.
                    if (position == RecyclerView.NO_POSITION) return false;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Center or enter selects this row through the adapter.
                        MultiTypeAdapter.selectItem(adapter, position);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back ends an active move: it schedules a preload if the order changed,
                        // clears the selection and flag, redraws the old row and resets the
                        // parent's help text. With nothing selected, back passes on.
                        if (fragment.selectedIndex != RecyclerView.NO_POSITION) {
                            if (fragment.orderChanged) {
                                adapter.schedulePreload();
                            }
                            // The old index is kept before clearing so that row can be redrawn
                            // without its selection.
                            int oldPosition = fragment.selectedIndex;
                            fragment.selectedIndex = RecyclerView.NO_POSITION;
                            fragment.orderChanged = false;
                            if (oldPosition != RecyclerView.NO_POSITION) {
                                adapter.notifyItemChanged(oldPosition);
                            }
                            if (fragment.parentGroupFragment != null) {
                                fragment.parentGroupFragment.updateHelpText(false);
                            }
                            return true;
                        }
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up moves the selected row one place earlier, for example from 3 to 2,
                        // and marks the order as changed.
                        if (fragment.selectedIndex != RecyclerView.NO_POSITION && position == fragment.selectedIndex && position > 0) {
                            MultiTypeAdapter.moveItem(adapter, position, position - 1);
                            fragment.orderChanged = true;
                            return true;
                        }
                        // During a move, up on position 0 is swallowed so focus stays in the list.
                        if (fragment.selectedIndex != RecyclerView.NO_POSITION && position == 0) return true;
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        ArrayList items = fragment.channels;
                        // Down mirrors up against the last index; with 5 channels, the selected
                        // row moves down only while it is below position 4.
                        if (fragment.selectedIndex != RecyclerView.NO_POSITION && position == fragment.selectedIndex && position < items.size() - 1) {
                            MultiTypeAdapter.moveItem(adapter, position, position + 1);
                            fragment.orderChanged = true;
                            return true;
                        }
                        if (fragment.selectedIndex != RecyclerView.NO_POSITION && position == items.size() - 1) return true;
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Left and right are swallowed while a row is selected, so focus cannot
                        // leave during a move.
                        return fragment.selectedIndex != RecyclerView.NO_POSITION;
                    }
                }
                return false;
            }
            case 26: {
                RecyclerView recycler = ((FilmDetailsActivity) target).actionsList;
                // Left and right, in both phases, are consumed only at the row's edge: position 0
                // for left and count - 1 for right. With 4 actions, right at position 3 is
                // swallowed, so focus stays in the row.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
                        // The holder is found from the view itself, so a view outside the list
                        // passes the key on.
                        RecyclerView.ViewHolder holder = recycler.findContainingViewHolder(v);
                        if (holder != null) {
                            int pos = holder.getBindingAdapterPosition();
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (pos != RecyclerView.NO_POSITION && adapter != null && adapter.getItemCount() > 0) {
                                int edge = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 0 : adapter.getItemCount() - 1;
                                return pos == edge;
                            }
                        }
                    }
                }
                return false;
            }
            case 27: {
                GroupAdapter adapter = (GroupAdapter) target;
                // Same shape as type 17: enter, center and non-key-down actions pass on, left
                // calls the listener's onDismiss and is consumed, and back and the other arrows
                // reach the host only while headers are enabled.
                if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return adapter.headersEnabled && adapter.hostActivity.handleKeyCode(keyCode);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        GroupListener listener = adapter.listener;
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return adapter.headersEnabled && adapter.hostActivity.handleKeyCode(keyCode);
                    }
                    return false;
                }
                return false;
            }
            case 28: {
                FilmsGroupListAdapter adapter = (FilmsGroupListAdapter) target;
                Context ctx = adapter.context;
                // Up and down go to the films screen only when the adapter's context is that
                // activity; anything else passes on.
                if (ctx instanceof FilmsActivity && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    return ((FilmsActivity) ctx).handleDpadNavigation(keyCode);
                }
                return false;
            }
            // Types with no case of their own, including 1 and any negative value, also reach this
            // branch.
            default: {
                // Every type above 28 ends here and must wrap a GroupListViewHolder.
                GroupListViewHolder holder = (GroupListViewHolder) target;
                // The list adapter's static handler gets the holder's position, key code and
                // event, and decides consumption.
                return GroupListAdapter.handleKey(holder.adapter, holder.getBindingAdapterPosition(), keyCode, event);
            }
        }
    }
}
