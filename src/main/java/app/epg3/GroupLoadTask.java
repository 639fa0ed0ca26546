/*
 * Loads, fails or reloads the group list of a GroupListFragment, chosen by state. State 0 reads
 * the order map and cached menu, turns the snapshot's hidden groups into sorted GroupItems and
 * hands them to DeferredAction on the UI thread. Any exception there posts a state 1 task that
 * clears the list and shows an error toast, and other states call reload. Each path compares
 * requestId with the fragment's loadRequestId first, so a superseded request changes no UI.
 */
package app.epg3;

import android.app.Activity;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.groupmenu.Playlist;
import app.groupmenu.MenuSnapshot;
import app.jaldavik.JaldaVik;
import app.ui.DeferredAction;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.core.PlaylistUtils;

public final class GroupLoadTask implements Runnable {

    // 0: chargement, 1: échec du chargement, autre: rechargement
    public final int state;

    public final GroupListFragment fragment;
    /**
     * Ticket compared with the fragment's loadRequestId to tell whether this request is still the
     * latest.
     */
    public final int requestId;

    public final long filterId;
    public final long filterVersion;

    /**
     * State 0 constructor; its argument order differs from the five-argument one, which puts
     * requestId second.
     */
    public GroupLoadTask(GroupListFragment fragment, long filterId, long filterVersion, int requestId) {
        this.state = 0;
        this.fragment = fragment;
        this.filterId = filterId;
        this.filterVersion = filterVersion;
        this.requestId = requestId;
    }

    public GroupLoadTask(GroupListFragment fragment, int requestId, long filterId, long filterVersion, int state) {
        this.state = state;
        this.fragment = fragment;
        this.requestId = requestId;
        this.filterId = filterId;
        this.filterVersion = filterVersion;
    }

    @Override
    public void run() {
        switch (state) {

            // =========================================================
            // CASE 0
            // =========================================================
            case 0: {
                GroupListFragment fr = fragment;
                long fId = filterId;
                long fVer = filterVersion;
                int rId = requestId;

                try {
                    // get() waits for the cached menu before any item is built.
                    HashMap<String, Integer> orderMap = fr.loadOrderMap(fId, fVer);

                    Playlist vm =
                            (Playlist) fr.groupMenuCache.getMenuAsync(fId, fr.type).get();

                    // A null snapshot gives an empty hidden-group list, and the UI still receives
                    // that empty result.
                    MenuSnapshot snap = vm.findItemByPlaylistId(fVer);

                    fr.refreshStalkerCounts(snap, fId, fVer, rId);

                    List<GroupEntity> hiddenRaw =
                            (snap != null)
                                    ? MenuSnapshot.copyGroups(snap.hiddenGroups)
                                    : Collections.emptyList();

                    ArrayList<GroupItem> tempItems =
                            new ArrayList<>(hiddenRaw.size());

                    for (int i = 0; i < hiddenRaw.size(); i++) {

                        GroupEntity g = hiddenRaw.get(i);
                        if (g == null) continue;

                        String original = g.getOriginalName();
                        String custom = g.customName;

                        // The name falls back from the custom name to the original name, then to
                        // the localized "unnamed group" text. A null from trimToNull moves on to
                        // the next choice.
                        String finalName =
                                GroupListFragment.trimToNull(custom);

                        if (finalName == null) {
                            finalName =
                                    GroupListFragment.trimToNull(original);
                        }

                        if (finalName == null) {
                            finalName = fr.getString(R.string.text_groupe_sans_nom);
                        }

                        // The display position comes from the snapshot, and the order from the
                        // order map with index i passed as its fallback.
                        int pos =
                                fr.lookupPosition(snap, g, fId, fVer);

                        int order =
                                GroupListFragment.resolveOrder(g, orderMap, i);

                        tempItems.add(
                                new GroupItem(
                                        finalName,
                                        original,
                                        custom,
                                        g.getId(),
                                        g.getOrder(),
                                        order,
                                        pos,
                                        g.isCustom(),
                                        g.getAccentColor()
                                )
                        );
                    }

                    // Indices and positions are assigned after the sort, on the final order.
                    Collections.sort(
                            tempItems,
                            GroupListFragment.FIRST_ORDER_COMPARATOR
                    );

                    GroupListFragment.updateSortedIndices(tempItems);
                    GroupListFragment.updatePositions(tempItems);

                    // A newer request bumps loadRequestId. A stale or detached load then drops
                    // its result without touching the UI.
                    if (rId == fr.loadRequestId.get() && fr.isAdded() && fr.getActivity() != null) {
                        Activity activity = fr.requireActivity();
                        activity.runOnUiThread(
                                new DeferredAction(fr, requestId, filterId, filterVersion, tempItems)
                        );
                    }
                } catch (Exception ex) {
                    // Échec du chargement: l'erreur est traitée sur le thread UI
                    if (rId == fr.loadRequestId.get() && fr.isAdded() && fr.getActivity() != null) {
                        Activity activity = fr.requireActivity();
                        activity.runOnUiThread(new GroupLoadTask(fr, rId, fId, fVer, 1));
                    }
                } finally {
                    // Loading flags are cleared under loadLock and only by the current request, so
                    // a newer load keeps its own.
                    synchronized (fr.loadLock) {
                        if (rId == fr.loadRequestId.get()) {
                            fr.isLoading = false;
                            fr.loadUserId = -1L;
                            fr.loadPlaylistId = -1L;
                        }
                    }
                }

                break;
            }

            // =========================================================
            // CASE 1
            // =========================================================
            case 1: {
                GroupListFragment fr = fragment;
                int rId = requestId;
                long fId = filterId;
                long fVer = filterVersion;

                // Checks both the request and the filter ids before clearing anything.
                if (fr.isCurrentRequest(rId, fId, fVer)) {

                    // List, stored ids, focus, pending selection and reorder mode are reset so
                    // nothing from the failed load stays selected.
                    fr.items.clear();

                    fr.persist_userId = fId;
                    fr.persist_playlistId = fVer;
                    fr.focusedPosition = RecyclerView.NO_POSITION;
                    fr.pendingSelection = null;

                    fr.setReorderMode(false);

                    fr.adapter.setSelectedPosition(RecyclerView.NO_POSITION);
                    fr.adapter.notifyDataSetChanged();

                    // Sort mode goes back to 1, then the buttons are redrawn from the reset state.
                    fr.sortMode = 1;
                    fr.updateSortButtonText();
                    fr.updateButtonVisibility();

                    PlaylistUtils.makeWaveToast(
                                    fr.getContext(),
                                    fr.getString(
                                            R.string.toast_erreur_chargement_des_groupes
                                    ),
                                    Toast.LENGTH_SHORT
                            )
                            .show();

                    JaldaVik.beginTransition(fr, fId, fVer);
                }
                break;
            }

            // =========================================================
            // AUTRE
            // =========================================================
            default: {
                GroupListFragment fr = fragment;
                int rId = requestId;
                long fId = filterId;
                long fVer = filterVersion;

                // Reloads only for the current request while the session still shows this user and
                // playlist.
                if (rId == fr.loadRequestId.get() && fr.session_userId == fId && fr.session_playlistId == fVer) {
                    fr.reload();
                }
                break;
            }
        }
    }
}
