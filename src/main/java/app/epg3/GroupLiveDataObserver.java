/*
 * Feeds LiveData values into GroupListFragment, with the action code choosing the target. Code 0
 * sets isPremium from a Boolean. Code 1 sets the session user id, and any other code sets the
 * session playlist id; both reload afterwards.
 */
package app.epg3;

import com.albevo.wave_iptv.GroupListFragment;

public final class GroupLiveDataObserver implements androidx.lifecycle.Observer {
    public final int action;
    public final GroupListFragment fragment;

    public GroupLiveDataObserver(GroupListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        GroupListFragment _this = fragment;
        switch (action) {
            case 0 -> {
                // A null value counts as false.
                boolean presertAccessAvailable = obj != null ? (Boolean) obj : false;
                if (_this.isPremium != presertAccessAvailable) {
                    _this.isPremium = presertAccessAvailable;
                } else {
                    _this.isPremium = presertAccessAvailable;
                }
            }
            case 1 -> {
                // A null id becomes -1L before reload runs.
                _this.session_userId = obj != null ? (Long) obj : -1L;
                _this.reload();
            }
            default -> {
                _this.session_playlistId = obj != null ? (Long) obj : -1L;
                _this.reload();
            }
        }
    }
}
