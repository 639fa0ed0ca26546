/*
 * Routes key events from many screens through one View.OnKeyListener: kind picks a branch and
 * fixes what target really is. Each branch returns true to consume the event or false to let
 * normal focus handling run. Most branches react only to ACTION_DOWN of D-pad, Center, Enter or
 * Back keys and delegate to a method on the target. The loading-overlay and program-row branches
 * also watch ACTION_UP and keep press state on the target between the two events, so a down and
 * its matching up act as one gesture.
 */
package app.epg3;

import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.jaldavik.JaldaVik;
import app.subtitle.SubtitleAppearanceController;
import app.subtitle.SubtitleAppearanceHelper;
import app.subtitle.SubtitleLayoutTask;
import app.subtitle.SubtitleSettings;
import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.GroupVisibilityFragment;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;
import films.adapter.FilmAdapter;
import films.adapter.FocusHolder;
import kotlin.ranges.RangesKt;
import app.util.ArrayUtils;

public final class KeyHandler implements View.OnKeyListener {

    /**
     * Fixed per instance; each branch casts target to its own type, so a kind paired with the
     * wrong target throws ClassCastException on the first key event.
     */
    public final int kind;
    public final Object target;

    // Key listener shared by several screens; kind selects which one handles the event
    public KeyHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0:
                // Up first offers focus to JaldaVik.focusSwitcher and is consumed only if that
                // succeeds; Down moves focus into the list fragment's recyclerView. Without a list
                // fragment or its view, Down returns false so the default focus search runs
                // instead.
                final GroupManagementFragment groupFragment = (GroupManagementFragment) this.target;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && JaldaVik.focusSwitcher(groupFragment)) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    Fragment listFragment = groupFragment.listFragment;
                    View fragmentView = listFragment == null ? null : listFragment.getView();
                    if (fragmentView == null) {
                        return false;
                    }
                    RecyclerView list = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
                    return ArrayUtils.requestListFocus(list);
                }
                return false;
            case 1:
                // Down is consumed on every path below, even when listFragment is null, so the
                // default focus search never runs for it from this view.
                GroupVisibilityFragment visibilityFragment = (GroupVisibilityFragment) this.target;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && JaldaVik.focusSwitcher(visibilityFragment)) {
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    return false;
                }
                GroupVisibilityListFragment visibilityList = visibilityFragment.listFragment;
                // focusNextControl gets the first chance; only when it returns false does focus
                // jump to groupRecyclerView, with visibility state 6 for an empty items list and 5
                // otherwise.
                if (visibilityList != null && !visibilityList.focusNextControl()) {
                    GroupVisibilityListFragment listFragment2 = visibilityFragment.listFragment;
                    if (listFragment2.groupRecyclerView != null) {
                        listFragment2.groupRecyclerView.requestFocus();
                        listFragment2.setVisibilityState(listFragment2.items.isEmpty() ? 6 : 5);
                        return true;
                    }
                    return true;
                } else {
                    return true;
                }
            case 2:
                // Right toggles the password field between masked and plain text by swapping a
                // PasswordTransformationMethod for null and back; every other key passes through.
                IdFragment idFragment = (IdFragment) this.target;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (idFragment.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        idFragment.passwordInput.setTransformationMethod(null);
                    } else {
                        idFragment.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Places the cursor after the last character once the text is re-rendered, so
                    // further typing appends.
                    idFragment.passwordInput.setSelection(idFragment.passwordInput.length());
                    return true;
                }
                return false;
            case 3:
                // Only Up on ACTION_DOWN is handled, and the outcome depends on the view pager's
                // current page and whether that page's fragment exists.
                M3ULoadingActivity loadingActivity = (M3ULoadingActivity) this.target;
                Handler handler = loadingActivity.handler;
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    int position = loadingActivity.viewPager.getCurrentItem();
                    // On page 0 with a QR fragment, Up is returned unconsumed so default
                    // navigation handles it.
                    if (position == 0 && loadingActivity.qrConnectionFragment != null) {
                        return false;
                    }
                    if (position == 1 && loadingActivity.idFragment != null) {
                        IdFragment passwordFragment = loadingActivity.idFragment;
                        if (passwordFragment.passwordInput != null && passwordFragment.isResumed()) {
                            // The focus request is posted to the password input's queue rather
                            // than run now, and only while the fragment is resumed and its input
                            // exists.
                            passwordFragment.passwordInput.post(new FragmentFocusRunnable(passwordFragment, 1));
                        } else {
                            passwordFragment.isResumed();
                        }
                        // Tab focus work is posted to the activity's handler with a 100 ms delay;
                        // Up is consumed even when the field focus was skipped.
                        handler.postDelayed(new TabFocusRunnable(loadingActivity, 0), 100L);
                        return true;
                    } else if (position == 2 && loadingActivity.directUrlFragment != null) {
                        DirectUrlFragment urlFragment = loadingActivity.directUrlFragment;
                        urlFragment.requestUrlFocus();
                        // Page 2 focuses the URL field at once and schedules the same delayed tab
                        // step with kind 1; any other page, or a missing fragment, returns false.
                        handler.postDelayed(new TabFocusRunnable(loadingActivity, 1), 100L);
                        return true;
                    }
                }
                return false;
            case 4:
                // Acts only while the loading overlay is visible; then every key other than Back
                // is consumed, which blocks navigation behind the overlay.
                MyWaveFragment myWave = (MyWaveFragment) this.target;
                if (!myWave.isLoadingVisible()) return false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back down tries cancelPending(true) and remembers whether it worked, so
                        // the matching up can be swallowed too. Example: the cancel succeeds, down
                        // returns true with loadingFocusSaved true, and the up then clears the
                        // flag and returns true.
                        myWave.loadingFocusSaved = myWave.cancelPending(true);
                        return myWave.loadingFocusSaved;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP && myWave.loadingFocusSaved) {
                        myWave.loadingFocusSaved = false;
                    } else if (myWave.pendingRequest == null) {
                        return false;
                    }
                    return true;
                } else {
                    return true;
                }
            case 5:
                // Center or Enter down clicks the card target itself, not the view the key arrived
                // on; other keys pass through.
                ViewGroup card = (ViewGroup) this.target;
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    card.performClick();
                    return true;
                }
                return false;
            case 6:
                // Emulates click versus long-press for Center and Enter by hand, using refreshTask
                // as the pending long-press timer, focusedView as the pressed view and hasFocus as
                // the mark that the long click already fired. Other keys return false.
                ProgramListAdapter programAdapter = (ProgramListAdapter) this.target;
                Handler handler1 = programAdapter.handler;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // A canceled event drops the timer and resets press state without clicking,
                    // and is consumed.
                    if (event.isCanceled()) {
                        if (programAdapter.refreshTask != null) {
                            handler1.removeCallbacks(programAdapter.refreshTask);
                            programAdapter.refreshTask = null;
                        }
                        programAdapter.focusedView = null;
                        programAdapter.hasFocus = false;
                        return true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Key repeat or a long-press flag fires the long click at once, a single
                        // time per press: hasFocus turns true, so later repeats skip this block.
                        if ((event.getRepeatCount() > 0 || event.isLongPress()) && !programAdapter.hasFocus) {
                            programAdapter.hasFocus = true;
                            if (programAdapter.refreshTask != null) {
                                handler1.removeCallbacks(programAdapter.refreshTask);
                                programAdapter.refreshTask = null;
                            }
                            programAdapter.focusedView = view;
                            view.performLongClick();
                            return true;
                        }
                        // The first down replaces any earlier timer with a new ProgramTimeUpdater
                        // posted after the system long-press timeout, and records the pressed
                        // view.
                        if (event.getRepeatCount() <= 0) {
                            if (programAdapter.refreshTask != null) {
                                handler1.removeCallbacks(programAdapter.refreshTask);
                            }
                            programAdapter.focusedView = view;
                            programAdapter.hasFocus = false;
                            programAdapter.refreshTask = new ProgramTimeUpdater(programAdapter, 1);
                            handler1.postDelayed(programAdapter.refreshTask, ViewConfiguration.getLongPressTimeout());
                        }
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (programAdapter.refreshTask != null) {
                            handler1.removeCallbacks(programAdapter.refreshTask);
                            programAdapter.refreshTask = null;
                        }
                        View v1 = programAdapter.focusedView != null ? programAdapter.focusedView : view;
                        programAdapter.focusedView = null;
                        if (!programAdapter.hasFocus) {
                            // If no long click has fired, hold time decides. Example with a 500 ms
                            // timeout: down at 1000 and up at 1300 gives 300, below the timeout,
                            // so performClick runs and its result is returned; up at 1600 gives
                            // 600 and performLongClick runs instead.
                            long eventTime = event.getEventTime();
                            long downTime = event.getDownTime();
                            long longPressTimeout = ViewConfiguration.getLongPressTimeout();
                            if (eventTime - downTime < longPressTimeout) {
                                programAdapter.hasFocus = false;
                                return v1.performClick();
                            }
                            programAdapter.hasFocus = false;
                            v1.performLongClick();
                        } else {
                            programAdapter.hasFocus = false;
                        }
                        return true;
                    }
                    // Other actions of these keys, such as ACTION_MULTIPLE, are still consumed.
                    return true;
                }
                return false;
            case 7:
                // Only down events reach handleTabKey, and its result decides whether the key is
                // consumed.
                StaticMenuPreferencesFragment menuFragment = (StaticMenuPreferencesFragment) this.target;
                return event.getAction() == KeyEvent.ACTION_DOWN && menuFragment.handleTabKey(keyCode, view);
            case 8:
                SectionViewHolder holder = (SectionViewHolder) this.target;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // The holder's binding adapter position is read at key time, so moveItem gets the
                // row's current index even after earlier moves; without an owner the key passes
                // through.
                if (holder.adapter.owner != null
                        && ((StaticMenuPreferencesFragment) holder.adapter.owner).moveItem(holder.getBindingAdapterPosition(), keyCode)) {
                    return true;
                }
                return false;
        case 9:
            // Up and Down go to the activity's grid navigation only when the key's view sits
            // directly in a RecyclerView and the adapter's context is a FilmsActivity; in every
            // other case the key passes through.
            FilmAdapter adapter = (FilmAdapter) this.target;
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            RecyclerView grid = view.getParent() instanceof RecyclerView ? (RecyclerView) view.getParent() : null;
            FilmsActivity activity = adapter.context instanceof FilmsActivity ? (FilmsActivity) adapter.context : null;
            if (grid != null && activity != null) {
                return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        ? activity.handleGridKeyNavigation(grid, keyCode)
                        : false;
            }
            return false;
            case 10:
                // Same grid routing as kind 9, reaching the adapter through the focus holder
                // instead of directly.
                FocusHolder focusHolder = (FocusHolder) this.target;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                RecyclerView recyclerView = view.getParent() instanceof RecyclerView ? (RecyclerView) view.getParent() : null;
                FilmsActivity filmsActivity = focusHolder.adapter.context instanceof FilmsActivity ? (FilmsActivity) focusHolder.adapter.context : null;
                if (recyclerView != null && filmsActivity != null) {
                    return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            ? filmsActivity.handleGridKeyNavigation(recyclerView, keyCode)
                            : false;
                }
                return false;
            case 11:
                SubtitleAppearanceController subtitleController = (SubtitleAppearanceController) this.target;
                SubtitleSettings settings = subtitleController.settings;
                // This branch works only while settings.position is 3; then D-pad, Center and
                // Enter are consumed on every action, including up, and all other keys or
                // positions pass through.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && settings.position == 3) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                            // Each arrow moves the custom position by 0.025, clamped by
                            // clampFraction; Left and Up subtract, Right and Down add. Example:
                            // customPositionX 0.5 plus Right gives 0.525.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    settings.customPositionX = SubtitleAppearanceHelper.clampFraction(settings.customPositionX - 0.025f);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    settings.customPositionY = SubtitleAppearanceHelper.clampFraction(settings.customPositionY - 0.025f);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    settings.customPositionY = SubtitleAppearanceHelper.clampFraction(settings.customPositionY + 0.025f);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    settings.customPositionX = SubtitleAppearanceHelper.clampFraction(settings.customPositionX + 0.025f);
                                    break;
                            }
                            // Layout work is posted to previewStage's queue after each move rather
                            // than run inline.
                            subtitleController.previewStage.post(new SubtitleLayoutTask(subtitleController, 2));
                        } else {
                            // Center or Enter leave the position unchanged: the key code is stored
                            // in suppressedCloseKeyUp and focus is restored.
                            subtitleController.suppressedCloseKeyUp = keyCode;
                            subtitleController.restoreFocus();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            default:
                // A Down key press moves focus to the first visible row, but only with a
                // StickyFocusLinearLayoutManager; any other layout manager leaves llm null and
                // returns false.
                RecyclerView rv = (RecyclerView) this.target;
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                    LinearLayoutManager llm = layoutManager instanceof StickyFocusLinearLayoutManager
                            ? (StickyFocusLinearLayoutManager) layoutManager : null;
                    // coerceAtLeast maps RecyclerView.NO_POSITION (-1), returned when nothing is
                    // visible, to 0, so findViewByPosition gets a valid index; a missing view or
                    // refused focus returns false.
                    int firstVisible = llm != null
                            ? RangesKt.coerceAtLeast(llm.findFirstVisibleItemPosition(), 0)
                            : 0;
                    View firstView = llm != null
                            ? llm.findViewByPosition(firstVisible) : null;
                    return firstView != null && firstView.requestFocus();
                }
                return false;
        }
    }
}
