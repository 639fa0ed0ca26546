/*
 * Activity that lists user profiles in a RecyclerView, with a playlist selector and a
 * manage-profiles button, driven by a ProfileSelectionViewModel whose LiveData streams are
 * observed by ProfileSelectionObserver instances told apart by an integer code. PIN gating goes
 * through pinManager: runForActiveProfile finds the active profile, and ensureProfileUnlocked
 * either runs the action at once or hands the unlock to the PIN manager's executor.
 * refreshProfileStates pushes the locked and session-unlocked id sets into the adapter and keeps
 * the D-pad focus in place. With no fragment on the back stack, back is refused while the active
 * profile is locked, and as task root it routes to the startup screen chosen from preferences.
 */
package com.albevo.wave_iptv;

import app.callbacks.UiFocusTask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.SharedCallbacks;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.video.TaskRunnable;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;
import app.support.AppUtils2;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;
import com.albevo.wavetvplayer.R;

import app.ui2.DialogConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.grid.SpacingDecoration;

import app.epg3.DropdownLayoutListener;
import app.epg3.ProfileSelectionObserver;
import app.epg3.SettingsObserver;
import app.epg3.ProfileSelectionAction;
import app.epg3.ProfileClickListener;
import app.epg3.ProfileSelectionCallback;
import app.epg3.ProfilePinCallbacks;
import app.epg3.ViewFocusEffectListener;

import app.adapters.ProfileRow;
import app.adapters.ProfileSelectAdapter;

import app.tasks.RunningTasks;

import app.core.PlaylistUtils;
import app.core.OperationType;
import app.core.UpdateSourceTracker;

import account.SessionManager;
import account.EpisodeActionDaoImpl;

public class ProfileSelectionActivity extends BaseActivity implements ProfileRow, FragmentManager.OnBackStackChangedListener {

    public static final int DEFAULT_INDEX = 0;

    public ProfileSelectionViewModel viewModel;
    public ProfileSelectAdapter profileAdapter;
    public RecyclerView profilesRecyclerView;
    public Button manageProfilesButton;
    public TextView playlistSelector;
    public View modalContainer;
    public EpisodeActionDaoImpl pinManager;
    public SessionManager profileManager;
    /**
     * While true, further ensureProfileUnlocked calls for PIN-locked profiles return without
     * running their action, so only one unlock is in flight.
     */
    public boolean unlockInProgress = false;
    /**
     * Set when back is pressed while the view model is cancelled; saved and restored under the
     * "pending_activation_back" key so it survives recreation.
     */
    public boolean pendingActivationBack = false;
    /**
     * Its emptiness decides whether the playlist selector is enabled; it starts empty, so the
     * selector stays disabled until entries are added.
     */
    public ArrayList<PlaylistEntity> playlists = new ArrayList<>();
    public ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_selection);

        viewModel = new ViewModelProvider(this).get(ProfileSelectionViewModel.class);
        // With no saved state (first creation) the flag starts false.
        pendingActivationBack = savedInstanceState != null && savedInstanceState.getBoolean("pending_activation_back", false);
        profileManager = SessionManager.getInstance(this);
        pinManager = EpisodeActionDaoImpl.getInstance(this);

        TextView title = findViewById(R.id.tvProfileSelectionTitle);
        profilesRecyclerView = findViewById(R.id.rvProfiles);
        manageProfilesButton = findViewById(R.id.btnManageProfiles);
        modalContainer = findViewById(R.id.modal_fragment_container);
        playlistSelector = findViewById(R.id.tvActivePlaylistSelector);
        // Must stay after the findViewById calls above, because it dereferences the selector, the
        // list and the manage button.
        updatePlaylistSelectorState();

        // The adapter starts with no profiles and gets this activity as its ProfileRow.
        profileAdapter = new ProfileSelectAdapter(new ArrayList<>(), this);
        StickyLinearLayoutManager layoutManager = new StickyLinearLayoutManager();
        layoutManager.stickyEnabled = true;
        layoutManager.setStickyCount(1);
        layoutManager.setAnchorFraction(0.5f);
        profilesRecyclerView.setLayoutManager(layoutManager);
        profilesRecyclerView.setPadding(0, 0, 0, 0);
        profilesRecyclerView.setClipToPadding(false);
        profilesRecyclerView.setAdapter(profileAdapter);
        profilesRecyclerView.setHasFixedSize(true);
        profilesRecyclerView.setFocusable(true);
        // The RecyclerView itself takes focus only when no child can, so D-pad focus lands on
        // profile items.
        profilesRecyclerView.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS
        );

        int spacing = getResources().getDimensionPixelSize(R.dimen.profile_item_spacing);
        profilesRecyclerView.addItemDecoration(new SpacingDecoration(spacing, 1));

        profilesRecyclerView.addOnLayoutChangeListener(new DropdownLayoutListener(this, 0));

        // One listener class serves both views; the code 0 or 1 selects which click handler runs.
        manageProfilesButton.setOnClickListener(new ProfileClickListener(this, 0));
        playlistSelector.setOnClickListener(new ProfileClickListener(this, 1));

        // Each observer gets this activity plus a code that selects its handler; every stream has
        // its own code.
        viewModel.selectionMediator.observe(this, new ProfileSelectionObserver(this, 8));
        viewModel.cancelledLiveData.observe(this, new ProfileSelectionObserver(this, 9));
        viewModel.selectedLiveData.observe(this, new ProfileSelectionObserver(this, 10));
        viewModel.errorLiveData.observe(this, new ProfileSelectionObserver(this, 1));
        viewModel.statusLiveData.observe(this, new ProfileSelectionObserver(this, 2));
        viewModel.playlistStateLiveData.observe(this, new ProfileSelectionObserver(this, 3));
        viewModel.activePlaylistLiveData.observe(this, new ProfileSelectionObserver(this, 4));
        profileManager.activeUserIdLive.observe(this, new ProfileSelectionObserver(this, 5));
        profileManager.activePlaylistIdLive.observe(this, new SettingsObserver(0));
        viewModel.progressLiveData.observe(this, new ProfileSelectionObserver(this, 6));
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        viewModel.selectionSuccessLiveData.observe(this, new ProfileSelectionObserver(this, 0));
        viewModel.loadingLiveData.observe(this, new ProfileSelectionObserver(this, 7));

        // The adapter list is still empty here, so only the locked id set gets filled; the
        // unlocked set stays empty until profiles arrive.
        refreshProfileStates();


        // Request focus on the ProfilesRecyclerView
        profilesRecyclerView.requestFocus();

        profilesRecyclerView.setOnFocusChangeListener(new ViewFocusEffectListener(7));

        // Registration happens in onCreate, because activity result launchers must be registered
        // before the activity is started.
        resultLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new ProfileSelectionCallback(this, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with result code 2 opens M3ULoadingActivity flagged to load content for
        // the active playlist and closes this screen.
        if (requestCode == 0 && resultCode == 2) {
            Intent intent = new Intent(this, M3ULoadingActivity.class);
            intent.putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the selector state and lock badges reflect
        // the current state.
        updatePlaylistSelectorState();
        refreshProfileStates();
    }

    @Override
    public final void onBackPressed() {
        // The checks run in order: a cancelled view model swallows back and records the pending
        // flag; a locked active profile shows a toast and keeps focus on the list; then fragments
        // are popped; then, as task root, the startup screen opens. For example, with one fragment
        // on the back stack the first two checks are skipped and super pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && viewModel != null && viewModel.isCancelled()) {
            pendingActivationBack = true;
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && pinManager != null && profileManager != null) {
            long activeUserId = profileManager.getActiveUserId();
            if (pinManager.isProfileLocked(activeUserId)) {
                PlaylistUtils.makeWaveToast(this, getString(R.string.toast_profile_unlock_required), Toast.LENGTH_SHORT).show();
                if (profilesRecyclerView != null) {
                    profilesRecyclerView.requestFocus();
                }
                return;
            }
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (isTaskRoot()) {
            openStartupScreen();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("pending_activation_back", pendingActivationBack);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // When handleBackPress reports the key as consumed, returning true stops the default key
        // handling.
        if (handleBackPress(keyCode, event, new ProfileSelectionAction(this, 3))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackStackChanged() {


    }

    /**
     * Ignored for a null playlist, when the view model is cancelled, or when it is not ungrouped.
     * Each accepted call takes a new, strictly increasing id from requestCounter and flags
     * loading before the work is queued on the view model's executor.
     */
    public final void activatePlaylist(PlaylistEntity playlist) {
        if (playlist == null) {
            return;
        }
        if (viewModel.isCancelled() || !viewModel.isUngrouped()) {
            return;
        }
        long requestId = viewModel.requestCounter.incrementAndGet();
        // LiveData.setValue is only legal on the main thread, so this method must be called from
        // it.
        viewModel.loadingLiveData.setValue(Boolean.TRUE);
        viewModel.executor.execute(new TaskRunnable(viewModel, requestId, playlist, 28));
    }

    /**
     * Runs the action at once when either manager is missing or no user is active (id -1).
     * Otherwise it looks up the active profile in a copy of the adapter list; if the profile is
     * not there, it builds a placeholder that has only the id and the generic profile name, then
     * delegates to ensureProfileUnlocked.
     */
    public final void runForActiveProfile(Runnable action) {
        if (profileManager == null || pinManager == null) {
            action.run();
            return;
        }
        long activeUserId = profileManager.getActiveUserId();
        if (activeUserId == -1) {
            action.run();
            return;
        }
        UserEntity profile = null;
        if (profileAdapter != null) {
            List<UserEntity> profiles = new ArrayList<>(profileAdapter.profiles);
            for (UserEntity candidate : profiles) {
                if (candidate != null && candidate.getUserId() == activeUserId) {
                    profile = candidate;
                    break;
                }
            }
        }
        if (profile == null) {
            profile = new UserEntity();
            profile.setUserId(activeUserId);
            profile.setName(getString(R.string.text_profil));
        }
        ensureProfileUnlocked(profile, action);
    }

    public final void ensureProfileUnlocked(UserEntity profile, Runnable onSuccess) {
        // For a null profile or a missing PIN manager, onSuccess is dropped and never run.
        if (profile == null || pinManager == null) {
            return;
        }
        long userId = profile.getUserId();
        // The action runs at once for a profile without a PIN lock or one already unlocked in this
        // session.
        if (!pinManager.isPinLocked(userId) || pinManager.isUnlockedInSession(userId)) {
            onSuccess.run();
            return;
        }
        if (unlockInProgress) {
            return;
        }
        unlockInProgress = true;
        String profileName = profile.getName();
        // A null or blank name falls back to the generic profile label for the prompt.
        if (profileName == null || profileName.trim().isEmpty()) {
            profileName = getString(R.string.text_profil);
        }
        // The unlock work is queued on the PIN manager's executor, carrying the profile, the
        // success callback and the display name.
        pinManager.runOnExecutor(
                new SharedCallbacks(8, this, profile, onSuccess, profileName));
    }

    public final void createPinForProfile(UserEntity profile, Runnable onSuccess) {
        // The first callback gets the profile and onSuccess for a completed PIN; the second, with
        // code 2, is the dialog's other outcome.
        AppUtils.showCreatePinDialog(
                this,
                getString(R.string.dialog_create_pin_title),
                getString(R.string.dialog_profile_pin_create_message),
                getString(R.string.dialog_create_pin_button),
                new ProfilePinCallbacks(this, profile, onSuccess),
                new ProfileSelectionCallback(this, 2));
    }

    /**
     * Records the focused item's adapter position and view id, rebuilds the adapter's locked and
     * unlocked sets, then posts a focus restore, because notifyDataSetChanged rebinds every row.
     */
    public final void refreshProfileStates() {
        if (profileAdapter == null || pinManager == null) {
            return;
        }

        // Save current focus position
        View focusedView = profilesRecyclerView != null ? profilesRecyclerView.findFocus() : null;
        int focusedPosition = RecyclerView.NO_POSITION;
        int focusedViewId = View.NO_ID;

        if (focusedView != null && profilesRecyclerView != null) {
            // The focused view may sit deep inside a row; findContainingItemView maps it to the
            // row's root, which has a ViewHolder.
            View itemView = profilesRecyclerView.findContainingItemView(focusedView);
            RecyclerView.ViewHolder holder = itemView == null ? null : profilesRecyclerView.getChildViewHolder(itemView);
            if (holder != null) {
                focusedPosition = holder.getAdapterPosition();
            }
            focusedViewId = focusedView.getId();
        }

        // Update adapter
        profileAdapter.lockedUserIds = new HashSet<>(new ArrayList<>(pinManager.getPinLockedIds()));
        profileAdapter.notifyDataSetChanged();
        List<Long> unlocked = new ArrayList<>();
        List<UserEntity> profiles = new ArrayList<>(profileAdapter.profiles);
        for (UserEntity profile : profiles) {
            // Example: profiles with ids 1, 2 and 3, where only 2 was unlocked this session, give
            // unlockedUserIds {2}.
            if (pinManager.isUnlockedInSession(profile.getUserId())) {
                unlocked.add(profile.getUserId());
            }
        }
        profileAdapter.unlockedUserIds = new HashSet<>(unlocked);
        profileAdapter.notifyDataSetChanged();

        // Restore focus once the RecyclerView has updated
        if (focusedPosition != RecyclerView.NO_POSITION && profilesRecyclerView != null) {
            final int finalPosition = focusedPosition;
            final int finalViewId = focusedViewId;
            // Posting defers the restore until after the layout pass started by
            // notifyDataSetChanged. Focus outside any row leaves the position as NO_POSITION, so
            // nothing is restored.
            profilesRecyclerView.post(new UiFocusTask(finalPosition, finalViewId, 6, this));
        }
    }

    public final void updatePlaylistSelectorState() {
        boolean shouldShow = viewModel.isUngrouped();
        // Example: an ungrouped view model with no playlists shows the selector at half alpha but
        // disabled, and down from the list then goes to the manage button.
        boolean enabled = shouldShow && !playlists.isEmpty();
        boolean hadFocus = playlistSelector.hasFocus();
        playlistSelector.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        playlistSelector.setEnabled(enabled);
        playlistSelector.setFocusable(enabled);
        playlistSelector.setClickable(enabled);
        playlistSelector.setAlpha(enabled ? 1.0f : 0.5f);
        profilesRecyclerView.setNextFocusDownId(enabled ? R.id.tvActivePlaylistSelector : R.id.btnManageProfiles);
        manageProfilesButton.setNextFocusUpId(enabled ? R.id.tvActivePlaylistSelector : R.id.rvProfiles);
        // When the selector held focus and is now disabled, focus moves to the manage button so it
        // doesn't stay on a non-focusable view.
        if (hadFocus && !enabled) {
            manageProfilesButton.requestFocus();
        }
    }

    public final boolean showCloneWarningIfBusy() {
        // Returns false only when no update operation is tracked and no running tasks are
        // registered; otherwise it shows the busy warning dialog and returns true.
        if (UpdateSourceTracker.getState() == OperationType.NONE) {
            ConcurrentHashMap<?, ?> runningTasks = RunningTasks.tasks;
            Set<?> taskKeys = runningTasks.isEmpty() ? Collections.emptySet() : new HashSet<>(runningTasks.keySet());
            if (taskKeys.isEmpty()) {
                return false;
            }
        }
        DialogConfig config = new DialogConfig(0);
        config.iconRes = R.drawable.ic_dialog_warning;
        config.title = getString(R.string.clone_title);
        config.message = getString(R.string.clone_busy);
        config.positiveText = getString(R.string.btn_ok);
        AppUtils2.createConfirmationDialog(this, config);
        return true;
    }

    public final void openStartupScreen() {
        try {
            SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            // The "last" default, like "profiles", is resolved from the last screen stored for the
            // active user.
            String startup = prefs.getString("startup_screen", "last");
            // app.core.AppUtils is fully qualified because app.support.AppUtils is already imported
            // under the same simple name.
            String lastScreen = app.core.AppUtils.getLastScreen(prefs, SessionManager.getInstance(getApplicationContext()).getActiveUserId());
            String resolved = startup;
            if ("last".equalsIgnoreCase(startup) || "profiles".equalsIgnoreCase(startup)) {
                resolved = app.core.AppUtils.resolveStartScreen("last",
                        lastScreen);
            }

            // This choice starts its work on a background thread and returns without finishing
            // this activity here.
            if ("live_player_epg".equalsIgnoreCase(resolved)) {
                new Thread(new ProfileSelectionAction(this, 4)).start();
                return;
            }

            Intent intent;
            // "epg" and "mywave_tv" open MainActivity2 on the EPG; any other value opens
            // FilmsActivity, with "series" or "films" as the initial content type and "mywave"
            // opening My Wave.
            if ("epg".equalsIgnoreCase(resolved) || "mywave_tv".equalsIgnoreCase(resolved)) {
                intent = new Intent(this, MainActivity2.class);
                intent.putExtra("navigateTo", "epg");
                if ("mywave_tv".equalsIgnoreCase(resolved)) {
                    intent.putExtra("openTvMyWave", true);
                }
            } else {
                intent = new Intent(this, FilmsActivity.class);
                boolean openMyWave = "mywave".equalsIgnoreCase(resolved);
                String initialContentType = null;
                if ("series".equalsIgnoreCase(resolved)) {
                    initialContentType = "series";
                } else if ("films".equalsIgnoreCase(resolved)) {
                    initialContentType = "films";
                }
                if (initialContentType != null) {
                    intent.putExtra("initialContentType", initialContentType);
                }
                if (openMyWave) {
                    intent.putExtra("openMyWave", true);
                }
            }
            // Both branches get the same focus target.
            intent.putExtra("focusTarget", "films");
            startActivity(intent);
            finish();
        } catch (Exception e) {
            try {
                Intent intent = new Intent(this, FilmsActivity.class);
                intent.putExtra("focusTarget", "films");
                startActivity(intent);
            } catch (Exception ignored) {
            }
            finish();
        }


    }
}
