/*
 * Runs one of two jobs, chosen by which constructor built it. The loading job (mode 0) checks
 * whether the playlist found by channelId passes AppUtils.isStalkerPlaylist, loads groups, works
 * out a favorite flag, and posts a ChannelVisibilityUpdater with the results to the view. If any
 * step throws, it posts a second instance built with the other constructor (mode 1). That instance
 * shows the fragment's empty state and an error toast, but only if the fragment still matches its
 * position, ids and view.
 */
package app.epg3;

import android.view.View;

import app.core.AppUtils;
import app.core.PlaylistUtils;

import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class ChannelFavoritesTask implements Runnable {
    /**
     * 0 for the loading job from the first constructor, 1 for the error display from the second;
     * the two constructors differ only in parameter order.
     */
    public final int mode;
    public final ChannelVisibilityManagementFragment fragment;
    public final long channelId;
    public final long groupId;
    public final View view;
    public final int position;

    public ChannelFavoritesTask(ChannelVisibilityManagementFragment target, long chId, long grpId,
                                View viewRef, int pos) {
        mode = 0;
        fragment = target;
        channelId = chId;
        groupId = grpId;
        view = viewRef;
        position = pos;
    }

    public ChannelFavoritesTask(ChannelVisibilityManagementFragment target, View viewRef, int pos,
                                long chId, long grpId) {
        mode = 1;
        fragment = target;
        view = viewRef;
        position = pos;
        channelId = chId;
        groupId = grpId;
    }

    @Override
    public final void run() {
        boolean isFavorite = false;
        if (mode != 0) {
            // isStillCurrent decides whether the error is still relevant; if it returns false,
            // nothing is shown.
            if (fragment.isStillCurrent(position, channelId, groupId, view)) {
                fragment.showEmptyState(R.string.help_channel_visibility_no_group);
                PlaylistUtils.makeToast(fragment.requireContext(),
                        R.string.toast_erreur_chargement_des_groupes, 0).show();
                return;
            }
        } else {
            try {
                ChannelVisibilityManagementFragment target = fragment;
                boolean isStalker = AppUtils.isStalkerPlaylist(
                        target.database.playlistDao().findByKey(channelId));
                ArrayList directGroups;
                // Playlists that pass isStalkerPlaylist get an empty group list and skip the
                // favorite query, so isFavorite stays false for them.
                if (isStalker) {
                    directGroups = new ArrayList();
                } else {
                    directGroups = target.groupDao.getAllGroups(channelId);
                }
                if (!isStalker) {
                    ChaineFavoriteDao favoriteDao = target.favoriteDao;
                    // -1 means "no id" here: a -1 id, a null dao or a failing count all leave
                    // isFavorite false, and only a count above zero sets it true.
                    if (favoriteDao != null && groupId != -1L && channelId != -1L) {
                        try {
                            if (favoriteDao.countFavoritesForUser(groupId, channelId) > 0) {
                                isFavorite = true;
                            }
                        } catch (Exception ignored) {
                            isFavorite = false;
                        }
                    } else {
                        isFavorite = false;
                    }
                }

                // view.post hands the results to the UI thread.
                view.post(new ChannelVisibilityUpdater(target, view, position,
                        groupId, channelId, isStalker, directGroups, isFavorite));
            } catch (Exception e) {
                // Any failure above, including the playlist lookup, is routed to the mode 1 path
                // on the view's thread.
                view.post(new ChannelFavoritesTask(fragment, view, position,
                        groupId, channelId));
            }
        }
    }
}
