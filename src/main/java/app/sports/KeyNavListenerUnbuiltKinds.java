// Kinds of KeyNavListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.albevo.wave_iptv.FilmsActivity;

import app.epg3.GroupRailViewHolder;
import app.epg3.VodGroup;
import app.epg3.VodGroupAdapter;

/**
 * Key listener for focus rows. mode picks how owner is read, and position is the index of the
 * focused item. Only ACTION_DOWN events are handled; every other case returns false, so default
 * focus search runs.
 */
public final class KeyNavListenerUnbuiltKinds implements View.OnKeyListener {
    public final int mode;
    public final Object owner;
    public final int position;

    public KeyNavListenerUnbuiltKinds(Object owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 1: {
                // Mode 1: e is read as the row's array of text views, and b as the view to focus
                // below the row.
                androidx.recyclerview.widget.KindStateHolder group = (androidx.recyclerview.widget.KindStateHolder) owner;
                TextView[] views = (TextView[]) group.e;
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Up always consumes the key once o has been called with -1, whatever o
                    // returns.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        group.o(position, -1);
                        return true;
                    }
                    // Down is consumed when o with 1 returns true. Otherwise focus goes to b if it
                    // is set. If b is null, the key reaches the checks below, which never match
                    // down, so it passes on.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (group.o(position, 1)) {
                            return true;
                        }
                        View below = (View) group.b;
                        if (below != null) {
                            return below.requestFocus();
                        }
                    }
                    // Swallow horizontal moves that would leave the row at either end
                    View current = views[position];
                    // Start and end swap with layout direction. In LTR, left on position 0 or
                    // right on the last view is consumed; in RTL, right on position 0 or left on
                    // the last view is. Example: 3 views, LTR, position 2 and right gives atEnd
                    // true.
                    boolean rtl = current.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    boolean atStart = position == 0
                            && keyCode == (rtl ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
                    boolean atEnd = position == views.length - 1
                            && keyCode == (rtl ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
                    if (atStart || atEnd) {
                        return true;
                    }
                }
                return false;
            }
            case 0: {
                // Mode 0: a row of focusable children inside items, with a view above it and an
                // optional overflow target to the right.
                FocusRow row = (FocusRow) owner;
                ViewGroup items = row.items;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return row.aboveView.requestFocus();
                        // Down is always consumed, so focus never leaves the row downward.
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Left moves to the previous child. On the first child it is consumed,
                            // so focus stays where it is.
                            if (position > 0) {
                                return items.getChildAt(position - 1).requestFocus();
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT: {
                            int next = position + 1;
                            if (next < items.getChildCount()) {
                                return items.getChildAt(next).requestFocus();
                            }
                            // Past the last item: hand over to the row's overflow target, if any
                            FocusTarget overflow = row.overflowTarget;
                            // onOverflowRight gets the target, and its result, read as a Boolean,
                            // says whether the key was consumed. With no target the key passes on.
                            if (overflow != null) {
                                return (Boolean) row.onOverflowRight.invoke(overflow);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                return false;
            }
            default: {
                // Default mode: a group rail item whose adapter callback's target is the films
                // activity. With no callback or no event the key passes on.
                GroupRailViewHolder holder = (GroupRailViewHolder) owner;
                androidx.leanback.app.p_2 callback = holder.adapter.callback;
                if (callback != null && event != null) {
                    int index = position;
                    // The holder's binding adapter position replaces the captured position unless
                    // it is -1, RecyclerView's no-position value.
                    int bindingAdapterPosition = holder.getBindingAdapterPosition();
                    if (bindingAdapterPosition != -1) {
                        index = bindingAdapterPosition;
                    }
                    FilmsActivity activity = (FilmsActivity) callback.target;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return activity.onGroupRailBack();
                        }
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                activity.focusHeader(0);
                                return true;
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                // Down first prepares content focus, then selects the group at
                                // index. The last flag is true only when a different group was
                                // already selected (selectedId above 0). With no adapter or no
                                // group at index, focus just goes to the content.
                                activity.prepareContentFocus();
                                VodGroupAdapter adapter = activity.groupAdapter;
                                VodGroup group = adapter != null ? adapter.getGroupAt(index) : null;
                                if (group != null) {
                                    long selectedId = activity.selectedGroupId;
                                    activity.selectGroup(group, index, true, false,
                                            selectedId > 0L && selectedId != group.id);
                                    return true;
                                }
                                activity.focusContent();
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                // Left on the first item moves focus to the side menu. On any
                                // later item it passes on to default movement.
                                if (index <= 0) {
                                    activity.focusSideMenu();
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                                VodGroupAdapter adapter = activity.groupAdapter;
                                // Right on the last item is consumed, so focus does not leave the
                                // rail. Example: 5 items and index 4 gives 4 >= 4. With no adapter
                                // the key passes on.
                                if (adapter != null && index >= adapter.items.size() - 1) {
                                    return true;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                break;
            }
        }
        return false;
    }
}
