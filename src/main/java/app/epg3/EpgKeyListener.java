/*
 * D-pad key handling for the EPG screen, with three behaviours picked by which constructor was
 * used. Each mode first offers the key to the fragment, and a true answer consumes it. Modes 0 and
 * 1 consume up and down presses and move focus left or right between buttons depending on whether
 * the content is a grid. Mode 2 scrolls a list with an adaptive backoff whose step window follows
 * how long up or down is held. It resets that backoff on release or cancel, and moves focus to a
 * header view when an up press does not scroll.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;

public final class EpgKeyListener implements View.OnKeyListener {

    /**
     * Fixed by the constructor that was used: 0, 1 or 2. It selects the branch in onKey.
     */
    public final int mode;
    public final Button lastButton;
    public final View leftButton;
    public final View gridView;
    public final View middleView;
    public final View rightButton;

    public final EpgFragment fragment;
    /**
     * Mode 0: the argument order differs from the field order. The lone View goes to rightButton,
     * button3 to gridView and button4 to middleView.
     */
    public EpgKeyListener(EpgFragment fragment, Button button, Button button2, View view, Button button3, Button button4) {
        this.mode = 0;
        this.fragment = fragment;
        this.lastButton = button;
        this.leftButton = button2;
        this.gridView = button3;
        this.middleView = button4;
        this.rightButton = view;
    }

    /**
     * Mode 1: the first View becomes rightButton and the four buttons fill lastButton, leftButton,
     * gridView and middleView in order.
     */
    public EpgKeyListener(EpgFragment fragment, View view, Button button, Button button2, Button button3, Button button4) {
        this.mode = 1;
        this.fragment = fragment;
        this.rightButton = view;
        this.lastButton = button;
        this.leftButton = button2;
        this.gridView = button3;
        this.middleView = button4;
    }

    /**
     * Mode 2: the first RecyclerView is the scrolled list, kept in leftButton, and the second is
     * the list handed to focusHeader, kept in middleView. rightButton and gridView are candidate
     * header targets, with lastButton as the fallback.
     */
    public EpgKeyListener(EpgFragment fragment, RecyclerView recyclerView, View view, View view2, Button button, RecyclerView recyclerView2) {
        this.mode = 2;
        this.fragment = fragment;
        this.leftButton = recyclerView;
        this.rightButton = view;
        this.gridView = view2;
        this.lastButton = button;
        this.middleView = recyclerView2;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        int mode = this.mode;
        View lastButton = this.lastButton;
        View leftButton = this.leftButton;
        View rightButton = this.rightButton;
        View gridView = this.gridView;
        View middleView = this.middleView;
        EpgFragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                Regex regex = EpgFragment.REGEX;
                if (!fragment.handleGlobalKey(i, keyEvent)) {
                    // Only ACTION_DOWN (0) is handled here; other actions are not consumed.
                    if (keyEvent.getAction() != 0) {
                        return false;
                    }
                    // Key codes are 19 up, 20 down, 21 left and 22 right. Up is swallowed without
                    // moving focus, and down asks the fragment to move focus down.
                    if (i != 19) {
                        if (i != 20) {
                            if (i != 21) {
                                if (i == 22) {
                                    // Right moves focus only when the content is a grid and
                                    // rightButton exists but is disabled. Otherwise it returns
                                    // false so default focus search handles it.
                                    if (fragment.contentMode != EpgFragmentContentMode.GRID || rightButton == null || rightButton.isEnabled()) {
                                        return false;
                                    }
                                    return fragment.moveFocusBetween("EPG_DAY_RIGHT_toAction", (Button) gridView, (Button) middleView);
                                }
                                return false;
                            }
                            // Left always goes through moveFocusBetween, and its result decides
                            // whether the key is consumed.
                            return fragment.moveFocusBetween("EPG_DAY_LEFT", lastButton, (Button) leftButton);
                        }
                        fragment.moveFocusDown();
                        return true;
                    }
                    return true;
                }
                return true;
            }
            case 1: {
                Regex regex2 = EpgFragment.REGEX;
                if (!fragment.handleGlobalKey(i, keyEvent)) {
                    if (keyEvent.getAction() != 0) {
                        return false;
                    }
                    if (i != 19) {
                        if (i != 20) {
                            if (i != 21) {
                                if (i == 22) {
                                    // Right always moves focus in this mode. Only the tag passed
                                    // to moveFocusBetween differs between the
                                    // grid-with-disabled-rightButton case and the rest.
                                    if (fragment.contentMode != EpgFragmentContentMode.GRID || rightButton.isEnabled()) {
                                        return fragment.moveFocusBetween("EPG_TIME_RIGHT_toAction", (Button) gridView, (Button) middleView);
                                    }
                                    return fragment.moveFocusBetween("EPG_TIME_RIGHT_toActionGrid", (Button) gridView, (Button) middleView);
                                }
                                return false;
                            }
                            // Left is taken only in grid mode with rightButton disabled; in every
                            // other case the press is not consumed.
                            if (fragment.contentMode != EpgFragmentContentMode.GRID || rightButton.isEnabled()) {
                                return false;
                            }
                            return fragment.moveFocusBetween("EPG_TIME_LEFT_GRID", lastButton, (Button) leftButton);
                        }
                        fragment.moveFocusDown();
                        return true;
                    }
                    return true;
                }
                return true;
            }
            default: {
                RecyclerView listView = (RecyclerView) leftButton;
                RecyclerView targetList = (RecyclerView) middleView;
                Regex regex3 = EpgFragment.REGEX;
                // A key the fragment says to consume ends with true and leaves the backoff state
                // untouched.
                boolean consumed = fragment.shouldConsumeKey(keyEvent);
                AdaptiveBackoff adaptiveBackoff = fragment.scrollBackoff;
                if (!consumed) {
                    int action = keyEvent.getAction();
                    if (action == 0) {
                        if (!keyEvent.isCanceled()) {
                            // Up and down try to scroll first, with a window size based on how
                            // long the same key has been held.
                            if (i == 19 || i == 20) {
                                List list = adaptiveBackoff.steps;
                                // A different key code or a first press (repeat count 0) restarts
                                // the hold timer from the key's down time. Repeats of the same key
                                // keep the earlier start.
                                if (adaptiveBackoff.index != i || keyEvent.getRepeatCount() == 0) {
                                    adaptiveBackoff.index = i;
                                    adaptiveBackoff.elapsed = keyEvent.getDownTime();
                                }
                                // Hold time in ms, clamped to at least 0; for example, a down time
                                // of 1000 and an event time of 1600 gives 600.
                                long o3 = RangesKt.coerceAtLeast(keyEvent.getEventTime() - adaptiveBackoff.elapsed, 0L);
                                // Searching from the end: with thresholds 0, 400 and 1000 ms and a
                                // 600 ms hold, 1000 is skipped and the 400 stage is taken.
                                ListIterator listIterator = list.listIterator(list.size());
                                Object stage;
                                // picks the last stage whose threshold has been reached
                                while (true) {
                                    if (!listIterator.hasPrevious()) {
                                        stage = null;
                                        break;
                                    }
                                    stage = listIterator.previous();
                                    if (o3 >= ((ScrollStage) stage).thresholdMs) {
                                        break;
                                    }
                                }
                                ScrollStage scrollStage = (ScrollStage) stage;
                                // If no threshold is reached the first stage is used.
                                // CollectionsKt.first throws on an empty list, so steps must hold
                                // at least one stage.
                                if (scrollStage == null) {
                                    scrollStage = (ScrollStage) CollectionsKt.first(list);
                                }
                                adaptiveBackoff.window = AdaptiveBackoff.windowFor(scrollStage);
                                // A successful scroll consumes the key. Otherwise up falls through
                                // to header focus and down returns false.
                                if (fragment.scrollList(listView, i, adaptiveBackoff.window)) {
                                    return true;
                                }
                            }
                            // Up moves focus to the header target: rightButton if visible, else
                            // gridView if visible, else lastButton.
                            if (i == 19) {
                                HeaderViews vgVar = fragment.getHeaderViews();
                                if (rightButton != null && rightButton.getVisibility() == 0) {
                                    lastButton = rightButton;
                                } else if (gridView != null && gridView.getVisibility() == 0) {
                                    lastButton = gridView;
                                }
                                fragment.focusHeader(vgVar, lastButton, targetList);
                                return true;
                            }
                            return false;
                        } else {
                            // A canceled down event resets the backoff and is not consumed.
                            adaptiveBackoff.reset();
                        }
                    } else if (action != 1 || (i != 19 && i != 20)) {
                        return false;
                    } else {
                        if (keyEvent.isCanceled()) {
                            adaptiveBackoff.reset();
                        } else if (i != adaptiveBackoff.index) {
                            return false;
                        } else {
                            adaptiveBackoff.reset();
                        }
                    }
                    return false;
                }
                return true;
            }
        }
    }

}
