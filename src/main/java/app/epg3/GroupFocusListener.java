/*
 * Focus listener that tells the group visibility fragment which state to show when its view gains
 * focus; losing focus does nothing. The index picks the state: 1 gives 2, and any index other than
 * 0 or 1 gives 3.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

public final class GroupFocusListener implements View.OnFocusChangeListener {
    public final int index;
    public final GroupVisibilityListFragment fragment;

    public GroupFocusListener(GroupVisibilityListFragment groupVisibilityListFragment, int listenerIndex) {
        this.index = listenerIndex;
        this.fragment = groupVisibilityListFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (index) {
            case 0:
                if (hasFocus) {
                    GroupVisibilityListFragment groupVisibilityListFragment = fragment;
                    // For example, a fragment with three items gets state 5, and an empty one gets
                    // state 6.
                    groupVisibilityListFragment.setVisibilityState(!groupVisibilityListFragment.items.isEmpty() ? 5 : 6);
                }
                break;
            case 1:
                if (hasFocus) {
                    fragment.setVisibilityState(2);
                    break;
                }
                break;
            default:
                if (hasFocus) {
                    fragment.setVisibilityState(3);
                    break;
                }
                break;
        }
    }



}
