/*
 * Dispatches clicks for several screens through one listener class: kind chooses the action, and
 * context, position and payload hold objects that each branch casts to what it needs. Kind 0
 * selects a section button in the more-info screen, 1 opens the EPG source edit dialog, 2 sets the
 * global search mode and reruns the query, 3 opens a season's episodes, 4 opens a film from a
 * group rail, 5 runs a player control button, and any other kind handles an options dialog row.
 * The two constructors take position and payload in either order and fill the same fields.
 */
package app.epg3;

import androidx.fragment.app.FragmentActivity;
import app.core.AppUtils;
import app.filter.ConfirmDialogListener;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import androidx.media3.exoplayer.ExoPlayer;
import lastSession.ActionCodes;
import app.dispatch.ActionDispatcher;
import app.playback.IndexedItem;
import app.playback.SeekHelper;
import app.recording.PlaybackHolder;
import app.recording.PlaybackState;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import app.content.SearchFilter;
import app.playback.ListItem;
import app.playback.OptionsCallback;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.List;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Owner object for the branch: an activity, adapter, view holder or IndexedItem, depending on
     * kind.
     */
    public final Object context;
    public final int position;
    /**
     * Second object for the branch, such as the clicked button, dialog, view holder, download
     * item, refresher or list item.
     */
    public final Object payload;

    public MultiActionClickListener(Object context, int position, Object payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.position = position;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean handled = false;
        switch (this.kind) {
            case 0:
                ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity) this.context;
                int sectionIndex = this.position;
                Button btn = (Button) this.payload;
                // A pending action in the activity blocks section switching, so clicks made while
                // it is set do nothing.
                if (contentMoreInfoActivity.actionState.pending == null) {
                    contentMoreInfoActivity.setSelectedButton(btn);
                    contentMoreInfoActivity.showSection(sectionIndex);
                    View rootView = contentMoreInfoActivity.rootView;
                    if (rootView != null) {
                        // UiActionTask kind 7 goes onto the UI thread's message queue through the
                        // root view, so it runs after this click handler has returned.
                        rootView.post(new UiActionTask(contentMoreInfoActivity, btn, 7));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                app.ui2.MultiTypeAdapter epgSourceAdapter = (app.ui2.MultiTypeAdapter) this.context;
                SearchFilter searchFilter = (SearchFilter) this.payload;
                EpgSourcesAdvancedActivity epgSourcesAdvancedActivity = (EpgSourcesAdvancedActivity) epgSourceAdapter.owner;
                epgSourcesAdvancedActivity.showEditDialog(searchFilter, this.position, null, false);
                return;
            case 2:
                app.dispatch.MultiTypeAdapter multiTypeAdapter2 = (app.dispatch.MultiTypeAdapter) this.context;
                AlertDialog alertDialog = (AlertDialog) this.payload;
                // position indexes this array, so it must be 0, 1 or 2: 0 searches titles, 1
                // descriptions and 2 all fields.
                String[] searchModes = {"title", "description", "all"};
                int modeIndex = this.position;
                GlobalSearchActivity globalSearchActivity = (GlobalSearchActivity) multiTypeAdapter2.object3;
                globalSearchActivity.sortField = searchModes[modeIndex];
                globalSearchActivity.updateModeLabel();
                alertDialog.dismiss();
                View searchView = globalSearchActivity.searchView;
                if (searchView != null) {
                    searchView.requestFocus();
                }
                String query = globalSearchActivity.currentQueryText();
                // Only queries of three or more characters are rerun; currentQuery and
                // searchCompleted are reset before performSearch runs with the new mode.
                if (!query.isEmpty() && query.length() >= 3) {
                    globalSearchActivity.currentQuery = "";
                    globalSearchActivity.searchCompleted = false;
                    globalSearchActivity.performSearch(query);
                    return;
                }
                return;
            case 3:
                SeasonListAdapter seasonListAdapter = (SeasonListAdapter) this.context;
                ItemViewHolder holder = (ItemViewHolder) this.payload;
                int seasonIndex = this.position;
                // -1 means the holder is no longer bound to an adapter position, so a click on a
                // row that is being removed is ignored.
                if (holder.getBindingAdapterPosition() != -1) {
                    SeasonClickListener seasonClickListener = seasonListAdapter.seasonClickListener;
                    if (seasonClickListener != null) {
                        // The season listener must be a SerieDetailsActionHandler for this cast to
                        // succeed.
                        SerieDetailsActivity serieDetailsActivity = ((SerieDetailsActionHandler) seasonClickListener).activity;
                        serieDetailsActivity.showSeasonEpisodes(seasonIndex, true);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                GroupRailViewHolder groupRailViewHolder = (GroupRailViewHolder) this.context;
                DownloadTask download = (DownloadTask) this.payload;
                VodGroupAdapter vodGroupAdapter = groupRailViewHolder.adapter;
                androidx.leanback.app.p_2 handler = vodGroupAdapter.callback;
                if (handler != null) {
                    int itemPosition = this.position;
                    // The holder's current bound position replaces the stored one, and the
                    // adapter's item at that position replaces the stored download. Example: a row
                    // stored at 3 but now bound at 5 opens item 5, or the stored download if
                    // getItem returns null.
                    int bindingAdapterPosition = groupRailViewHolder.getBindingAdapterPosition();
                    if (bindingAdapterPosition != -1) {
                        itemPosition = bindingAdapterPosition;
                    }
                    DownloadTask item = vodGroupAdapter.getItem(itemPosition);
                    if (item != null) {
                        download = item;
                    }
                    FilmsActivity filmsActivity = (FilmsActivity) handler.target;
                    filmsActivity.dismissOverlays();
                    ((FilmsActivity) handler.target).openContent(download, itemPosition, true, true, true);
                    return;
                }
                return;
            case 5:
                IndexedItem indexedItem = (IndexedItem) this.context;
                final EpgRefresher epgRefresher = (EpgRefresher) this.payload;
                // indexedItem.position picks the control: 0 is the EPG guide, 4 multi-screen, 6
                // seek back, 8 seek forward, and any other value records or stops recording;
                // handled notes whether the action ran.
                switch (indexedItem.position) {
                    case 0:
                        final EpgFragment epgFragment = indexedItem.item.fragment;
                        epgFragment.focusedTopButtonId = R.id.btnEPG;
                        handled = epgFragment.showEpgGuide(false);
                        // focusedTopButtonId is set before the guide is shown and goes back to -1
                        // when showEpgGuide returns false.
                        if (!handled) {
                            epgFragment.focusedTopButtonId = -1;
                            break;
                        }
                        break;
                    case 4:
                        final EpgFragment epgFragment5 = indexedItem.item.fragment;
                        EpgFragmentAction epgFragmentAction = new EpgFragmentAction(epgFragment5, 4);
                        FragmentActivity activity = epgFragment5.getActivity();
                        if (activity != null) {
                            epgFragment5.focusedTopButtonId = R.id.btnMultiScreen;
                            // Multi-screen goes through the premium overlay; the EpgFragmentAction
                            // with kind 4 is handed to the confirm listener along with the button
                            // id.
                            AppUtils.showPremiumOverlay(activity, epgFragment5.getString(R.string.premium_multi_screen), new ConfirmDialogListener(epgFragment5, epgFragmentAction, R.id.btnMultiScreen, 6));
                            handled = true;
                            break;
                        }
                        break;
                    case 6:
                        EpgFragment epgFragment7 = indexedItem.item.fragment;
                        SeekHelper seekHelper = epgFragment7.seekHelper;
                        ExoPlayer exoPlayer = epgFragment7.player;
                        seekHelper.getClass();
                        // Seeks 10000 ms back; seekBy is static, and the hide timer restarts only
                        // when it returns true.
                        if (SeekHelper.seekBy(exoPlayer, -10000L)) {
                            epgFragment7.restartHideTimer(true);
                            handled = true;
                            break;
                        }
                        break;
                    case 8:
                        EpgFragment epgFragment9 = indexedItem.item.fragment;
                        SeekHelper seekHelper3 = epgFragment9.seekHelper;
                        ExoPlayer exoPlayer2 = epgFragment9.player;
                        seekHelper3.getClass();
                        // Same as seeking back, but 10000 ms forward.
                        if (SeekHelper.seekBy(exoPlayer2, 10000L)) {
                            epgFragment9.restartHideTimer(true);
                            handled = true;
                            break;
                        }
                        break;
                    default:
                        final EpgFragment epgFragment13 = indexedItem.item.fragment;
                        PlaybackHolder playbackHolder = epgFragment13.recorder;
                        if (playbackHolder != null) {
                            // Any recording state other than IDLE stops the recorder; IDLE starts
                            // recording through runGuarded with ActionDispatcher kind 16.
                            if (epgFragment13.recordingState != PlaybackState.IDLE) {
                                epgFragment13.focusedTopButtonId = R.id.btnRecord;
                                final long actionStart = EpgFragment.beginAction(epgFragment13);
                                // endAction sits in finally, so it pairs with beginAction even
                                // when stop throws; the break inside try still runs finally first.
                                try {
                                    playbackHolder.stop();
                                    handled = true;
                                    break;
                                } finally {
                                    EpgFragment.endAction(actionStart, epgFragment13);
                                }
                            } else {
                                handled = EpgFragment.runGuarded(R.id.btnRecord, epgFragment13, new ActionDispatcher(epgFragment13, playbackHolder, 16));
                                break;
                            }
                        }
                        break;
                }
                // When no control action ran, the refresher's fragment restarts its hide timer.
                if (!handled) {
                    int actionType = this.position;
                    if (actionType == 0) {
                        throw null;
                    }
                    ActionCodes.ordinalOf(actionType);
                    epgRefresher.fragment.restartHideTimer(true);
                }
                return;
            default:
                app.dispatch.MultiTypeAdapter multiTypeAdapter3 = (app.dispatch.MultiTypeAdapter) this.context;
                ListItem listItem = (ListItem) this.payload;
                // The item's enabled flag decides whether the dialog closes as soon as the row is
                // clicked.
                boolean dismissOnClick = listItem.enabled;
                Dialog dialog = (Dialog) multiTypeAdapter3.objects;
                OptionsCallback optionsCallback = (OptionsCallback) multiTypeAdapter3.object3;
                if (optionsCallback != null) {
                    // The callback gets the selected position before the item's action runs.
                    optionsCallback.onOptionSelected(this.position);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                // run reports the action's result; false with a callback set leads to onCancelled.
                boolean run = listItem.action.run();
                if (!dismissOnClick && dialog.isShowing()) {
                    // When the dialog stays open, every row is rebound with the TRUE payload,
                    // which RecyclerView passes to the adapter as a partial update instead of a
                    // full rebind.
                    multiTypeAdapter3.notifyItemRangeChanged(0, ((List) multiTypeAdapter3.object2).size(), Boolean.TRUE);
                }
                if (!run && optionsCallback != null) {
                    optionsCallback.onCancelled();
                    return;
                }
                return;
        }
    }

    /**
     * Fills the same fields as the first constructor, with position and payload swapped in the
     * parameter list.
     */
    public MultiActionClickListener(Object context, Object payload, int position, int kind) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
        this.position = position;
    }
}
