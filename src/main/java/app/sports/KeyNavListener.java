package app.sports;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wavetvplayer.R;

import app.epg3.GroupRailViewHolder;
import app.epg3.VodGroup;
import app.epg3.VodGroupAdapter;

/**
 * D-pad key listener shared by several screens. {@link #mode} selects the screen:
 * 0 = focus row, 1 = text view row, 2 = M3U loading tabs, any other = films group rail.
 */
public final class KeyNavListener implements View.OnKeyListener {
    /**
     * The branch chosen here casts owner to a different type in each case. Mode and owner type
     * must agree, or onKey throws ClassCastException.
     */
    public final int mode;
    public final Object owner;
    /**
     * This is the index of the listened view within its row, used for the edge checks.
     */
    public final int position;

    public KeyNavListener(Object owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the framework's own focus search does not run.
        // Returning false lets it move focus normally.
        switch (mode) {
            case 2: {
                M3ULoadingActivity activity = (M3ULoadingActivity) owner;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Tab 0 jumps to the load button only once a source is selected. Without one,
                    // it falls into the else branch, matches neither 1 nor 2, and returns false.
                    if (position == 0 && activity.selectedSource != null) {
                        View loadButton = (Button) activity.findViewById(R.id.btnLoad);
                        // If the layout has no load button, the key is not consumed.
                        if (loadButton != null) {
                            loadButton.requestFocus();
                            return true;
                        }
                    } else {
                        if (position == 1) {
                            IdFragment fragment = activity.idFragment;
                            if (fragment != null) {
                                fragment.requestUrlFocus();
                                return true;
                            }
                        }
                        if (position == 2) {
                            DirectUrlFragment fragment = activity.directUrlFragment;
                            if (fragment != null) {
                                fragment.requestUrlFocus();
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            default: {
                GroupRailViewHolder holder = (GroupRailViewHolder) owner;
                androidx.leanback.app.p_2 callback = holder.adapter.callback;
                if (callback != null && event != null) {
                    int index = position;
                    // The current binding position is preferred over the one captured at
                    // construction. NO_POSITION (-1) means the holder is not bound, and the
                    // captured index is used instead.
                    int bindingAdapterPosition = holder.getBindingAdapterPosition();
                    if (bindingAdapterPosition != -1) {
                        index = bindingAdapterPosition;
                    }
                    FilmsActivity activity = (FilmsActivity) callback.target;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // BACK is tested before the D-pad keys, and onGroupRailBack decides
                        // whether it is consumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return activity.onGroupRailBack();
                        }
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                activity.focusHeader(0);
                                return true;
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                activity.prepareContentFocus();
                                VodGroupAdapter adapter = activity.groupAdapter;
                                VodGroup group = adapter != null ? adapter.getGroupAt(index) : null;
                                if (group != null) {
                                    long selectedId = activity.selectedGroupId;
                                    // The last flag is true only when a different group was
                                    // already selected. Ids of 0 or below count as no selection.
                                    activity.selectGroup(group, index, true, false,
                                            selectedId > 0L && selectedId != group.id);
                                    return true;
                                }
                                // With no adapter or no group at index, content is focused anyway,
                                // so DOWN is always consumed.
                                activity.focusContent();
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                // LEFT on the first group opens the side menu. Elsewhere false
                                // lets focus move to the previous item.
                                if (index <= 0) {
                                    activity.focusSideMenu();
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                                VodGroupAdapter adapter = activity.groupAdapter;
                                // RIGHT on the last group is swallowed. With 5 items, index 4 is
                                // consumed and index 3 is not. With 0 items, size-1 is -1, so
                                // every index is consumed.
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
                return false;
            }
        }
    }
}
