/*
 * Lists the active user's playlists in a RecyclerView and lets the user activate, reorder and add
 * them, saving pending changes when leaving. onCreate first checks whether the user's profile is
 * locked and, if so, hands off to a navigation task instead of building the UI. Otherwise
 * bindViews sets up the views, the adapter, the layout manager and six LiveData observers on
 * PlaylistManagementViewModel. The flags isDeleting, isSaving, isSavingOnExit and isBusy decide,
 * through updateUiState and isOperationBlocked, whether actions are allowed and which progress
 * message shows. After a list change, focusRequest carries candidate button ids plus a playlist
 * id, and restoreFocus applies it once that row's view holder exists.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.exoplayer.audio.TargetFlagRunnable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.adapters.PlaylistManagementAdapter;
import app.epg3.PlaylistManagementListener;
import app.epg3.PlaylistManagementObserver;
import app.epg3.PlaylistManagementRunnable;
import app.epg3.RecyclerScrollListener;
import app.epg3.IntArgUiActionTask;
import app.epg3.UiTaskRunnable;
import app.http.BitrateSample;
import app.playlist.PlaylistSelection;
import app.playlist.PlaylistTask;
import tasks.NavigationTask;
import app.ui.TargetClickDispatcher;

import account.EpisodeActionDaoImpl;
import account.SessionManager;

import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.ui.HaloFloatingActionButton;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;
import com.albevo.wavetvplayer.R;

import integration.SyncProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.unsigned.CommonHelpers;

import app.core.PlaylistUtils;

public class PlaylistManagementActivity extends BaseActivity {

    public static final int DEFAULT_FLAGS = 0;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PlaylistManagementViewModel viewModel;
    public RecyclerView playlistRecycler;
    public TextView titleView;
    public TextView operationText;
    public View addButton;
    public View loadingOverlay;
    public PlaylistManagementAdapter adapter;
    public StickyFocusLinearLayoutManager layoutManager;
    public SessionManager sessionManager;
    public EpisodeActionDaoImpl playlistRepository;
    public PlaylistDao playlistDao;
    /**
     * Pending focus target: set by setActivePlaylist and movePlaylist, replayed by onResume, and
     * cleared by restoreFocus or by a move that did not happen.
     */
    public BitrateSample focusRequest;
    /**
     * Keeps navigateBackToOriginWithFallback from queuing its navigation task more than once.
     */
    public boolean isNavigating = false;

    public boolean isDeleting = false;
    public boolean isSaving = false;
    public boolean isSavingOnExit = false;
    public boolean isBusy = false;
    /**
     * Records a back press that arrived while isSaving was true.
     */
    public boolean pendingBackPress = false;
    public ActivityResultLauncher resultLauncher;
    /**
     * When no focusRequest is pending, onResume uses this to decide whether to call
     * scheduleRefresh(false).
     */
    public boolean shouldRefocus = true;
    public long lastFocusedId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_playlist_management);

        // The view model is created before the lock check, so onPause and onStop can still use it
        // when bindViews never runs.
        viewModel = new ViewModelProvider(this).get(PlaylistManagementViewModel.class);
        sessionManager = SessionManager.getInstance(this);
        playlistRepository = EpisodeActionDaoImpl.getInstance(this);
        playlistDao = AppDatabase.getInstance(this).playlistDao();

        long userId = sessionManager.getActiveUserId();
        // On a locked profile onCreate returns before bindViews, leaving the recycler and adapter
        // null; onResume checks for this and returns early.
        if (playlistRepository.isProfileLocked(userId)) {
            navigateBackToOriginWithFallback(userId, new PlaylistManagementRunnable(this, 5));
            return;
        }

        bindViews();
    }

    public void bindViews() {
        playlistRecycler = findViewById(R.id.rvPlaylistsManagement);
        titleView = findViewById(R.id.tvPlaylistManagementTitle);
        operationText = findViewById(R.id.tvPlaylistManagementOperationText);
        addButton = findViewById(R.id.btnAddPlaylistTop);
        loadingOverlay = findViewById(R.id.loadingOverlayPlaylistManagement);
        if (titleView != null) {
            titleView.setText(R.string.ui_gerer_playlists);
        }
        if (addButton != null) {
            addButton.setOnClickListener(new TargetClickDispatcher(this, 29));
            addButton.setFocusable(true);

            // Only a HaloFloatingActionButton receives the separate focus indicator view; any
            // other add button is left as it is.
            if (addButton instanceof HaloFloatingActionButton) {
                HaloFloatingActionButton fab = (HaloFloatingActionButton) addButton;
                View indicator = findViewById(R.id.playlistAddFocusIndicator);
                fab.setFocusIndicator(indicator);
            }
        }

        adapter = new PlaylistManagementAdapter(this, this);
        boolean ungrouped = viewModel.isUngrouped();
        // Keeps the adapter's focusEnabled in step with the view model's grouping, and rebinds
        // visible rows only when there are rows to rebind.
        if (adapter.focusEnabled != ungrouped) {
            adapter.focusEnabled = ungrouped;
            ArrayList items = adapter.items;
            if (!items.isEmpty()) {
                adapter.notifyItemRangeChanged(0, items.size());
            }
        }
        layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.stickyEnabled = true;
        layoutManager.setEdgeItemCount(1);
        layoutManager.setAnchorRatio(0.33f);

        layoutManager.smoothScrollEnabled = true;
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setAdapter(adapter);
        // Adapter changes do not change the RecyclerView's own size, so it can skip relayout of
        // itself on item updates.
        playlistRecycler.setHasFixedSize(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change notifications such as the range rebinds in onResume and notifyDataSetChanged in
        // updateUiState redraw rows in place without a cross-fade, while reorder swaps animate
        // over 180 ms.
        animator.setSupportsChangeAnimations(false);
        animator.setMoveDuration(180L);
        playlistRecycler.setItemAnimator(animator);
        playlistRecycler.addOnScrollListener(new RecyclerScrollListener(0));

        // registerForActivityResult has to be called before the activity is started, which calling
        // it here from onCreate satisfies; on the locked-profile path it is never registered and
        // resultLauncher stays null.
        resultLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new PlaylistManagementListener(this)
        );
        // The view model outlives configuration changes, so a recreated activity reads the ongoing
        // sync state and shows the progress overlay straight away.
        isDeleting = viewModel.syncing.get();
        updateUiState();
        // Each observer gets its own code from 0 to 5, one per LiveData.
        viewModel.playlistsLiveData.observe(this, new PlaylistManagementObserver(this, 5));
        viewModel.statusLiveData.observe(this, new PlaylistManagementObserver(this, 0));
        viewModel.activeLiveData.observe(this, new PlaylistManagementObserver(this, 1));
        viewModel.editingLiveData.observe(this, new PlaylistManagementObserver(this, 2));
        viewModel.saveResultLiveData.observe(this, new PlaylistManagementObserver(this, 3));
        viewModel.eventLiveData.observe(this, new PlaylistManagementObserver(this, 4));
    }

    /**
     * Results are ignored unless an exit save is running. TRUE leaves the screen through
     * superOnBackPressed, skipping the checks in onBackRequested. FALSE or null clears the flag
     * and re-enables the UI, so the user stays on the screen.
     */
    public static void handleSaveResult(PlaylistManagementActivity activity, Boolean saved) {
        if (!activity.isSavingOnExit) {
            return;
        }
        if (Boolean.TRUE.equals(saved)) {
            activity.superOnBackPressed();
            return;
        }
        activity.isSavingOnExit = false;
        activity.updateUiState();
    }

    public void setActivePlaylist(PlaylistSelection selection) {
        PlaylistEntity playlist = selection.playlist;

        // isOperationBlocked can show a toast as a side effect, so a blocked tap gives feedback
        // before this returns.
        if (isOperationBlocked() || !viewModel.isUngrouped()) {
            return;
        }

        // Ids are tried in order, so the set-active button gets focus first and the other row
        // buttons serve as fallbacks.
        focusRequest = new BitrateSample(new int[]{
                R.id.btnSetActive,
                R.id.btnEditPlaylist,
                R.id.btnMoveUpPlaylist,
                R.id.btnMoveDownPlaylist,
                R.id.btnDeletePlaylist
        }, playlist.getPlaylistId());
        PlaylistManagementViewModel model = viewModel;
        if (model.isUngrouped()) {
            long userOwnerId = playlist.getUserOwnerId();
            long playlistId = playlist.getPlaylistId();
            // Only one activation may run at a time
            if (model.dirty.compareAndSet(false, true)) {
                // postValue can be called from any thread; the editing state is published before
                // the task is queued on the executor.
                model.editingLiveData.postValue(Boolean.TRUE);
                model.runOnExecutor(new PlaylistTask(model, userOwnerId, playlistId, 1));
            }
        }
    }

    @Override
    public void onPause() {
        // A save is skipped when the snapshot is empty. onStop repeats the same check, because it
        // follows onPause in the lifecycle.
        List list = viewModel.snapshotEntities();
        if (!list.isEmpty()) {
            viewModel.savePlaylists(list, false);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        List list = viewModel.snapshotEntities();
        if (!list.isEmpty()) {
            viewModel.savePlaylists(list, false);
        }
        super.onStop();
    }

    /**
     * delta is the step in the stored order, for example -1 to move up and +1 to move down.
     */
    public void movePlaylist(PlaylistSelection selection, int delta, int buttonToFocusId, int firstRestoreFocusId) {
        if (isOperationBlocked() || adapter == null || playlistRecycler == null) {
            return;
        }

        // Skips the move if the playlist is not among the adapter's current rows.
        if (adapter.findPositionByPlaylistId(selection.playlist.getPlaylistId()) == -1) {
            return;
        }

        // The pressed button comes first so focus stays on it after the swap, followed by
        // firstRestoreFocusId and the other row buttons.
        focusRequest = new BitrateSample(new int[]{
                buttonToFocusId,
                firstRestoreFocusId,
                R.id.btnEditPlaylist,
                R.id.btnDeletePlaylist,
                R.id.btnSetActive
        }, selection.playlist.getPlaylistId());

        PlaylistManagementViewModel model = viewModel;
        long playlistId = selection.playlist.getPlaylistId();
        boolean moved = false;
        ArrayList reordered = null;
        // Swap the playlist with the one at the target position in the stored order
        synchronized (model.listLock) {
            int index = model.orderedIds.indexOf(playlistId);
            if (index >= 0) {
                int target = index + delta;
                if (target >= 0 && target < model.orderedIds.size()) {
                    Collections.swap(model.orderedIds, index, target);
                    model.updateDisplayOrder();
                    // Setting needsReload makes onBackRequested see unsaved changes and save on
                    // exit.
                    model.needsReload.set(true);
                    reordered = model.collectPlaylists();
                    moved = true;
                }
            }
        }
        if (moved) {
            model.postPlaylists(reordered);
        } else {
            focusRequest = null;
        }
    }

    private void navigateBackToOriginWithFallback(long userId, Runnable fallback) {
        // The task runs only while the repository exists and the activity is alive; otherwise the
        // screen just finishes.
        if (playlistRepository != null && !isFinishing() && !isDestroyed()) {
            if (isNavigating) {
                return;
            }
            isNavigating = true;
            UserEntity u = sessionManager != null ? (UserEntity) sessionManager.mappedUserId.getValue() : null;
            String userName = u != null ? u.getName() : null;
            // A null or blank name falls back to the text_profil string: for example, "  " trims
            // to empty, so the fallback is used.
            String safeName = userName == null || userName.trim().isEmpty() ? getString(R.string.text_profil) : userName;
            playlistRepository.runOnExecutor(new NavigationTask(this, safeName, userId, fallback, 9));
            return;
        }
        finish();
    }

    public void updateUiState() {
        // Interactions stay enabled only while all four flags are false.
        boolean activeInteractionsEnabled = !isDeleting && !isSaving && !isSavingOnExit && !isBusy;
        // Rebinding every row is costly, so it happens only when the enabled state actually
        // changes.
        if (adapter != null && adapter.actionsEnabled != activeInteractionsEnabled) {
            adapter.actionsEnabled = activeInteractionsEnabled;
            adapter.notifyDataSetChanged();
        }
        if (addButton != null) {
            addButton.setEnabled(activeInteractionsEnabled);
            addButton.setFocusable(activeInteractionsEnabled);
            addButton.setAlpha(activeInteractionsEnabled ? 1.0f : 0.55f);
        }
        // Message priority is deleting or busy first, then saving, then saving on exit; both save
        // states use the same text.
        if (isDeleting || isBusy) {
            showProgress(R.string.playlist_management_deleting_progress, true);
        } else if (isSaving) {
            showProgress(R.string.ui_sauvegarde_en_cours, true);
        } else if (isSavingOnExit) {
            showProgress(R.string.ui_sauvegarde_en_cours, true);
        } else {
            showProgress(0, false);
        }
    }

    public boolean isOperationBlocked() {
        // Only a running delete gets a toast; the other busy states block silently.
        if (isDeleting) {
            PlaylistUtils.makeWaveToast(
                    this,
                    getString(R.string.playlist_management_error_delete_in_progress),
                    Toast.LENGTH_SHORT
            ).show();
            return true;
        }
        return isSaving || isSavingOnExit || isBusy;
    }

    public void showProgress(int messageRes, boolean show) {
        // Without the overlay view there is nothing to show or hide.
        if (loadingOverlay == null) {
            return;
        }

        if (show) {
            // A message id of 0 keeps the text that is already there.
            if (operationText != null && messageRes != 0) {
                operationText.setText(messageRes);
            }
            // Cancelling stops a running fade-out, and its end action, which runs only on a normal
            // end, is skipped.
            loadingOverlay.animate().cancel();
            // If the overlay is already visible, for example partway through a fade-out, its alpha
            // is reset to 1 instead of starting a new fade-in.
            if (loadingOverlay.getVisibility() == View.VISIBLE) {
                loadingOverlay.setAlpha(1f);
                return;
            }
            loadingOverlay.setAlpha(0f);
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingOverlay.animate()
                    .alpha(1f)
                    .setDuration(250L)
                    .start();
            return;
        }

        // A hidden overlay needs no fade-out; otherwise it fades to 0 over 200 ms, and
        // PlaylistManagementRunnable code 0 runs only when the fade finishes.
        if (loadingOverlay.getVisibility() != View.VISIBLE) {
            return;
        }
        loadingOverlay.animate().cancel();
        CommonHelpers.fade(loadingOverlay, 0f, 200L)
                .withEndAction(new PlaylistManagementRunnable(this, 0))
                .start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing to refresh when bindViews never ran.
        if (playlistRecycler == null || adapter == null) return;
        boolean ungrouped = viewModel.isUngrouped();
        ArrayList items = adapter.items;
        if (adapter.focusEnabled != ungrouped) {
            adapter.focusEnabled = ungrouped;
            if (!items.isEmpty()) {
                adapter.notifyItemRangeChanged(0, items.size());
            }
        }
        ArrayList currentItems = adapter.items;
        // The sync source may have changed while the screen was paused, so rows are rebound only
        // when it differs from the adapter's current one.
        SyncProvider syncSource = adapter.resolveSyncSource(currentItems);
        if (adapter.syncSource != syncSource) {
            adapter.syncSource = syncSource;
            if (!currentItems.isEmpty()) {
                adapter.notifyItemRangeChanged(0, currentItems.size());
            }
        }
        if (focusRequest != null) {
            BitrateSample pending = focusRequest;
            // Posting the request lets it run after the pending layout pass, when rows may already
            // have view holders.
            playlistRecycler.post(new UiTaskRunnable(this, pending, 15));
        } else if (shouldRefocus) {
            scheduleRefresh(false);
        }
    }

    public void scheduleRefresh(boolean saveBeforeFinish) {
        if (playlistRecycler != null && adapter != null) {
            // Posting lets the refresh run after any pending layout; the flag is passed through
            // unchanged.
            playlistRecycler.post(new TargetFlagRunnable(8, this, saveBeforeFinish));
        }
    }

    public void restoreFocus(BitrateSample request, int attempt) {
        if (adapter == null || playlistRecycler == null) {
            focusRequest = null;
            return;
        }

        // request.key is the playlist id; if the playlist is no longer listed, the request is
        // dropped.
        int position = adapter.findPositionByPlaylistId(request.key);
        if (position == -1) {
            focusRequest = null;
            return;
        }

        RecyclerView.ViewHolder holder = playlistRecycler.findViewHolderForAdapterPosition(position);
        // A null holder means the row is not laid out yet: the list scrolls it to the top and
        // posts a retry with the current attempt. Once the count passed in reaches 2, it stops
        // retrying and focuses the recycler itself.
        if (holder == null) {
            if (attempt >= 2) {
                focusRequest = null;
                playlistRecycler.requestFocus();
                return;
            }
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            } else {
                playlistRecycler.scrollToPosition(position);
            }
            playlistRecycler.post(new IntArgUiActionTask(
                    this,
                    request,
                    attempt,
                    7
            ));
            return;
        }

        // Clearing the request before focusing means onResume will not replay it later.
        focusRequest = null;
        View target = findFocusableChild(holder.itemView, (int[]) request.value);
        if (target != null) {
            target.requestFocus();
        } else {
            holder.itemView.requestFocus();
        }
    }

    /**
     * ids are in priority order, and the first one that is visible, enabled and focusable wins.
     * For example, if btnSetActive is hidden, btnEditPlaylist is chosen. Without a match, the root
     * is returned if it is focusable; otherwise the result is null and the caller focuses the row
     * view itself.
     */
    public static View findFocusableChild(View root, int[] ids) {
        for (int id : ids) {
            View candidate = root.findViewById(id);
            if (candidate != null
                    && candidate.getVisibility() == View.VISIBLE
                    && candidate.isEnabled()
                    && candidate.isFocusable()) {
                return candidate;
            }
        }
        if (root.isFocusable()) {
            return root;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If handleBackPress reports the key as handled, the event is consumed here.
        if (handleBackPress(keyCode, event, new PlaylistManagementRunnable(this, 6))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    public void onBackRequested() {
        // Back is ignored during a delete, marked for later during a normal save, and ignored
        // again during an exit save. Only with no reload flagged and no pending count does it
        // leave at once; otherwise it starts a save with the exit flag, and handleSaveResult acts
        // on the result.
        if (isDeleting || isBusy) {
            return;
        }
        if (isSaving) {
            pendingBackPress = true;
            updateUiState();
            return;
        }
        if (isSavingOnExit) {
            return;
        }
        if (!viewModel.needsReload.get() && viewModel.pendingCount.get() <= 0) {
            super.onBackPressed();
            return;
        }
        isSavingOnExit = true;
        updateUiState();
        viewModel.savePlaylists(viewModel.snapshotEntities(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already queued finish but accepts no new ones.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Gives the static handleSaveResult the default back behaviour, bypassing this class's
     * onBackPressed, which would re-enter onBackRequested and start another save.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
