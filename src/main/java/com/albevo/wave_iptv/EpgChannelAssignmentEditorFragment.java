/*
 * Edits how one local channel of one playlist is tied to the programme guide: its tvg id, a tvg id
 * and on/off switch per guide source, a preferred source with a strict flag, and a logo mode.
 * onViewCreated binds the views and then calls reloadAssignment, which clears the loaded-snapshot
 * flag and queues a load task on the single-thread autoSearchExecutor. saveAssignment compares a
 * snapshot string of the form against lastSnapshot and, only when something differs, queues an
 * override payload on that same executor. Candidate searches are debounced through the search
 * field's message queue, and requestSequence plus pendingFuture let newer requests supersede older
 * ones. setOverlayBusy decides which controls stay usable while loading or saving.
 */
package com.albevo.wave_iptv;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import app.database.dao.DispatchRunnable;

import app.dispatch.FocusChangeListener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SwitchingFocusListener;
import app.ui.CheckedChangeListener;
import app.ui.ActionQueueHolder;
import app.ui.KeyEventRouter;

import app.sports.EditorActionHandler;
import app.sports.DialogControlsWiringListener;

import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import app.onboarding.callbacks.DeferredActionRunnable;

import app.ui.adapter.MixedRowAdapter;

import ui.DialogUtils;

import app.epg3.EpgAssignmentCandidate;
import app.epg3.EpgAssignmentEditorState;
import epgdata.SourceOverride;
import app.content.Setting;
import app.epg3.EpgAssignmentSource;
import app.content.EpgChannelMatcher;

import app.clicks.ActionClickListener;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.epg3.EpgChannelAssignmentClickListener;
import app.epg3.EpgInsetsListener;
import app.epg3.EpgAssignmentActionRunner;
import app.epg3.AssignmentAutoSearchTask;
import app.epg3.AssignmentEditorFocusRunnable;
import app.epg3.EpgSearchWatcher;
import app.epg3.EpgAssignmentState;
import app.epg3.WidgetState;
import app.epg3.UiActionTask;

import app.core.CacheRecord;
import app.core.StringUtils;
import app.core.ResponseHeaders;


import app.theme2.ThemeHelper;

import app.jalmevan.TaskRunner;
import app.jalmevan.CheckedChangeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import app.core.PlaylistUtils;

public class EpgChannelAssignmentEditorFragment extends Fragment {
    /**
     * Argument keys read in onCreate. A numeric id absent from the bundle stays -1, and
     * onViewCreated then finishes the activity. A missing legacy URL stays null.
     */
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_PLAYLIST_ID = "arg_playlist_id";
    private static final String ARG_LOCAL_CHANNEL_ID = "arg_local_channel_id";
    private static final String ARG_LEGACY_EPG_URL = "arg_legacy_epg_url";

    /**
     * Both executors are single-threaded, so tasks submitted to one run one at a time in
     * submission order. The load and save tasks shown here both go to autoSearchExecutor, so a
     * save never overlaps a load.
     */
    public final ExecutorService autoSearchExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guards pendingFuture so that checking, cancelling and clearing it happen as one step for any
     * code that takes the same lock.
     */
    public final Object pendingFutureLock = new Object();
    
    public Future<?> pendingFuture;
    public EpgChannelMatcher epgRepository;
    public long userId = -1L;
    public long playlistId = -1L;
    public int localChannelId = -1;
    public String legacyEpgUrl;

    /**
     * Stays false until a loaded state is in place. While it is false, scheduleSearch does nothing
     * and saveAssignment skips the save and only runs its callback.
     */
    public boolean hasSnapshot;
    /**
     * True from the moment a save is queued. It blocks further saves and searches and switches
     * setOverlayBusy into its saving layout.
     */
    public boolean saving;
    /**
     * Bumped by every reload, search and view teardown. An id handed to an earlier search runnable
     * then no longer equals the current value.
     */
    public int requestSequence;
    /**
     * Form snapshot compared with buildSnapshot() in saveAssignment. An equal string means the
     * user changed nothing, so no save is sent.
     */
    public String lastSnapshot;
    /**
     * Signature of the last list sent to the adapter. Null forces the next updateCandidates call
     * to resubmit.
     */
    public String lastCandidatesSignature;
    public String pendingQuery;

    /**
     * Focus tracking used by focusView and hideKeyboardFor. lastFocusId and lastFocusTimeMs
     * suppress a repeat focus of the same view id within 180 ms.
     */
    public View focusedView;
    public boolean focusPending;
    public long lastFocusTimeMs;
    public int lastFocusId = -1;
    /**
     * View to give focus back to after a save. saveAssignment fills it from its argument or from
     * the view that had focus.
     */
    public View restoreFocusView;
    public boolean imeVisible;
    public DeferredActionRunnable pendingSearchRunnable;
    public boolean searchVisible;
    public boolean refreshPending;
    public boolean placeholderDialogShowing;

    public AlertDialog dialog;
    public View loadingOverlay;
    public TextView channelNameText;
    public TextView tvgIdText;
    public TextView preferredSourceValue;
    public TextView logoModeValue;
    public ImageView logoPreview;
    public LinearLayout sourceMappingsContainer;
    public View editTvgIdButton;
    public LinearLayout preferredSourcePicker;
    public LinearLayout logoModePicker;
    public LinearLayout strictModeContainer;
    public SwitchCompat strictModeSwitch;
    public EditText tvgIdEdit;
    public Button epgSourcesButton;
    public View candidateSearchControls;
    public EditText candidateSearchEdit;
    public View searchToggleButton;
    public Button placeholderButton;
    public Button autoSearchButton;
    public Button openGeneralListButton;
    public TextView candidatesEmptyText;
    public View candidateLoadingIndicator;
    public RecyclerView candidatesList;

    public MixedRowAdapter candidatesAdapter;

    /**
     * One entry per guide source row. Each WidgetState supplies the id written as sourceId
     * (stamp), its text input, its switch and whether the row is enabled.
     */
    public final ArrayList<WidgetState> sourceRows = new ArrayList<>();
    public final ArrayList<EpgAssignmentCandidate> candidates = new ArrayList<>();
    /**
     * Any value of 0 or below means no preferred source. Only values above 0 reach the payload or
     * enable the strict switch.
     */
    public long preferredSourceId = -1L;
    /**
     * Holds the logo mode string ("inherit", "provider", a source id form, or a named mode), not a
     * source. Every reader passes it through StringUtils.normalizeMode first.
     */
    public String preferredSource = "inherit";
    public EpgAssignmentEditorState assignmentState;

    /**
     * Performs a focus request only when the target view is attached and focusable.
     */
    public static void requestFocusIfFocusable(@Nullable View view) {
        if (view != null && view.isAttachedToWindow() && view.isFocusable()) {
            view.requestFocus();
        }
    }

    /**
     * Maps null to "" and trims otherwise, so the signatures built from it never contain "null".
     */
    public static String trimOrEmpty(@Nullable String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Text of 16 characters or fewer is returned unchanged. Longer text keeps its first 13
     * characters, trimmed, plus "...". For example, "Channel Name Long" (17 chars) becomes
     * "Channel Name...". If those 13 characters are all blanks, the first character is kept
     * instead.
     */
    public static String ellipsize(String text) {
        if (text.length() <= 16) {
            return text;
        }
        int end = Math.max(1, 13);
        String base = text.substring(0, end).trim();
        if (base.isEmpty()) {
            base = text.substring(0, 1);
        }
        return base + "...";
    }

    /**
     * Resets alpha and offset before animating, so it starts from a hidden state even if a
     * fade-out was running. Making the view VISIBLE first lets the fade be seen.
     */
    public static void fadeIn(View v) {
        v.setAlpha(0f);
        v.setTranslationY(12f);
        v.setVisibility(View.VISIBLE);
        v.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * The view only becomes GONE when the fade ends. If a later animate() on the same view, such
     * as fadeIn, cancels this one, the end action does not run and the view stays visible.
     */
    public static void fadeOut(View v) {
        v.animate()
                .alpha(0f)
                .translationY(-8f)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> v.setVisibility(View.GONE))
                .start();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Without an arguments bundle all ids keep their -1 defaults, which onViewCreated rejects.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong(ARG_USER_ID, -1L);
            playlistId = args.getLong(ARG_PLAYLIST_ID, -1L);
            legacyEpgUrl = args.getString(ARG_LEGACY_EPG_URL);
            localChannelId = args.getInt(ARG_LOCAL_CHANNEL_ID, -1);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_channel_assignment_editor, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rejects missing or non-positive ids before any view is touched. No listener or load is
        // set up in that case.
        if (userId <= 0 || playlistId <= 0 || localChannelId <= 0 || getContext() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // Built on the application context, so the matcher holds no reference to the activity.
        epgRepository = new EpgChannelMatcher(requireContext().getApplicationContext());
        loadingOverlay = view.findViewById(R.id.loadingOverlayEditorAssignment);
        channelNameText = view.findViewById(R.id.tvDialogAssignmentChannelName);
        tvgIdText = view.findViewById(R.id.tvDialogAssignmentChannelTvgId);
        preferredSourceValue = view.findViewById(R.id.tvPreferredSourceValue);
        logoModeValue = view.findViewById(R.id.tvLogoModeValue);
        logoPreview = view.findViewById(R.id.ivAssignmentLogoPreview);
        logoPreview.setOnClickListener(new EpgChannelAssignmentClickListener(this,0));
        editTvgIdButton = view.findViewById(R.id.btnEditChannelTvgId);
        preferredSourcePicker = view.findViewById(R.id.layoutPreferredSourcePicker);
        logoModePicker = view.findViewById(R.id.layoutLogoModePicker);
        strictModeContainer = view.findViewById(R.id.layoutStrictModeCompact);
        strictModeSwitch = view.findViewById(R.id.switchStrictMode);
        tvgIdEdit = view.findViewById(R.id.etQuickReassignTvgId);
        candidateSearchEdit = view.findViewById(R.id.etAutoCandidateSearch);
        candidateSearchControls = view.findViewById(R.id.candidateSearchControls);
        searchToggleButton = view.findViewById(R.id.btnSearchCandidatesToggle);
        placeholderButton = view.findViewById(R.id.btnEpgPlaceholder);
        autoSearchButton = view.findViewById(R.id.btnAutoSearchMapping);
        candidatesList = view.findViewById(R.id.rvAutoCandidates);
        candidatesEmptyText = view.findViewById(R.id.tvAutoCandidatesEmpty);
        candidateLoadingIndicator = view.findViewById(R.id.candidateLoadingIndicator);
        sourceMappingsContainer = view.findViewById(R.id.containerSourceMappings);
        openGeneralListButton = view.findViewById(R.id.btnEditorOpenGeneralList);
        epgSourcesButton = view.findViewById(R.id.btnEditorEpgSources);

        // 8 is the IME insets type
        WindowInsetsCompat compatInsets = ViewCompat.getRootWindowInsets(view);
        // Seeds imeVisible from the insets present now. requestApplyInsets below asks for a fresh
        // dispatch to the root's insets listener.
        imeVisible = compatInsets != null && compatInsets.isVisible(8);

        ViewCompat.setOnApplyWindowInsetsListener(view, new EpgInsetsListener(this));
        ViewCompat.requestApplyInsets(view);

        candidatesAdapter = new MixedRowAdapter(this);
        requireContext();
        StickyFocusLinearLayoutManager stickyManager = new StickyFocusLinearLayoutManager();
        stickyManager.setEdgeItemCount(0);
        stickyManager.setAnchorRatio(0.4f);
        candidatesList.setLayoutManager(stickyManager);
        candidatesList.setAdapter(candidatesAdapter);
        candidatesList.setOnFocusChangeListener(new FocusChangeListener(this,22));

        editTvgIdButton.setOnClickListener(new EpgChannelAssignmentClickListener(this,2));
        openGeneralListButton.setOnClickListener(new EpgChannelAssignmentClickListener(this,4));
        // The sources button is treated as optional here and in setOverlayBusy. The other views
        // are used without null checks.
        if (epgSourcesButton != null) {
            epgSourcesButton.setOnClickListener(new EpgChannelAssignmentClickListener(this,5));
        }

        setupSearchField(candidateSearchEdit);
        tvgIdEdit.addTextChangedListener(new EpgSearchWatcher(this,0));
        candidateSearchEdit.addTextChangedListener(new EpgSearchWatcher(this,1));
        searchToggleButton.setOnClickListener(new EpgChannelAssignmentClickListener(this,6));

        placeholderButton.setOnClickListener(new EpgChannelAssignmentClickListener(this,7));
        autoSearchButton.setOnClickListener(new EpgChannelAssignmentClickListener(this,8));
        strictModeSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this,4));

        // Runs last because the reload calls setOverlayBusy, which dereferences most of the views
        // bound above.
        reloadAssignment();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3001 is handled. Other results and non-OK outcomes leave the editor as
        // it is.
        if (requestCode != 3001) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            EpgChannelAssignmentActivity host = getEditorActivity();
            if (host != null) {
                // Records a change with an empty list of channel ids on the hosting editor
                // activity, when it is one.
                host.recordAssignmentChanges(true, new int[0]);
            }
            // refresh assignment state because mappings may have changed
            reloadAssignment();
        }
    }

    @Override
    public final void onDestroyView() {
        // Cleared first, so a search or save triggered while the view is being torn down returns
        // early.
        hasSnapshot = false;

        if (dialog != null) {
            // Dismissed here, so the dialog does not outlive the view it was built for.
            dialog.dismiss();
            dialog = null;
        }

        View root = getView();
        if (root != null) {
            // Drops the insets listener, which was created with a reference to this fragment.
            ViewCompat.setOnApplyWindowInsetsListener(root, null);
        }

        // Réinitialiser le suivi global du focus
        focusedView = null;
        focusPending = false;

        super.onDestroyView();
        hasSnapshot = false;

        // Invalider les requêtes en cours
        requestSequence++;
        cancelPendingFuture();

        // Réinitialiser les cache
        lastCandidatesSignature = null;
        pendingQuery = null;

        // Annuler les runnables en attente
        if (candidateSearchEdit != null && pendingSearchRunnable != null) {
            candidateSearchEdit.removeCallbacks(pendingSearchRunnable);
            pendingSearchRunnable = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cancelPendingFuture();
        // shutdown lets queued tasks on the shared executor finish, while shutdownNow on
        // saveExecutor interrupts what it is running and drops its queue.
        autoSearchExecutor.shutdown();
        saveExecutor.shutdownNow();
    }

    /**
     * Cancels with interruption and forgets the future. Calling it when nothing is pending does
     * nothing.
     */
    public final void cancelPendingFuture() {
        synchronized (pendingFutureLock) {
            if (pendingFuture != null) {
                pendingFuture.cancel(true);
                pendingFuture = null;
            }
        }
    }

    /**
     * A non-empty normalized value typed in the tvg id field wins. Otherwise it falls back to the
     * loaded state's tvg id, and to "" when there is no state.
     */
    public final String getTvgIdInput() {
        if (tvgIdEdit != null && tvgIdEdit.getText() != null) {
            String typed = StringUtils.normalizeText(tvgIdEdit.getText().toString());
            if (!TextUtils.isEmpty(typed)) {
                return typed;
            }
        }
        String fallback = assignmentState == null ? null : StringUtils.normalizeText(assignmentState.tvgId);
        return fallback == null ? "" : fallback;
    }

    /**
     * Needs assignmentState and the strict switch in place. Each enabled source contributes a row
     * that maps the effective tvg id to that source's stored tvg id, or null when it has none.
     * StringUtils.buildMappingSpec combines the rows with the preferred id, strict flag and mode.
     * When that yields null, the mapping spec stored in the loaded state is used instead.
     */
    public final String resolveLogoUrl() {
        Context context = requireContext();
        EpgAssignmentEditorState state = assignmentState;
        String mode = preferredSource;
        // A preferred source id of 0 or below is passed as null.
        Long preferredId = preferredSourceId > 0 ? preferredSourceId : null;
        boolean isStrict = strictModeSwitch.isChecked();
        String effectiveTvgId = StringUtils.normalizeText(state.tvgId);
        // This local list shadows the sourceRows field of widget rows.
        ArrayList<ResponseHeaders> sourceRows = new ArrayList<>();
        for (EpgAssignmentSource source : state.sources) {
            if (!source.enabled) continue;
            String sourceLabel = state.sourceTvgIds.get(source.id);
            Map<String, String> row = sourceLabel != null
                    ? Collections.singletonMap(effectiveTvgId, sourceLabel)
                    : null;
            sourceRows.add(new ResponseHeaders(source.id, row));
        }
        String mappingSpec = StringUtils.buildMappingSpec(sourceRows, effectiveTvgId, preferredId, isStrict, mode);
        if (mappingSpec == null) {
            mappingSpec = state.mappingSpec;
        }
        // The guide logo is the one of the shown candidate with that guide id; none gives "".
        String epgLogo = null;
        for (EpgAssignmentCandidate candidate : candidates) {
            if (candidate != null && mappingSpec != null && mappingSpec.equals(candidate.tvgId)) {
                epgLogo = candidate.logoUrl;
                break;
            }
        }
        // Combines the channel's own logo, the matching guide logo (null when no candidate
        // matched) and the logo mode into the URL to show.
        return StringUtils.getEpgLogoUrl(context, state.channelLogoUrl, epgLogo, mode);
    }

    /**
     * Debounces candidate searches. Each call removes the runnable still waiting, so only the last
     * of a burst of calls runs. Any in-flight future is also cancelled. It does nothing before a
     * snapshot is loaded or while saving.
     */
    public final void scheduleSearch(boolean immediate, boolean searchFromTvgId) {
        if (candidateSearchEdit == null || !hasSnapshot || saving) {
            return;
        }
        cancelPendingFuture();
        if (pendingSearchRunnable != null) {
            candidateSearchEdit.removeCallbacks(pendingSearchRunnable);
            pendingSearchRunnable = null;
        }
        // The new id is captured by the runnable. Any later call or reload bumps the counter past
        // it.
        final int requestId = ++requestSequence;
        final String queryText = trimOrEmpty(candidateSearchEdit != null && candidateSearchEdit.getText() != null
                ? candidateSearchEdit.getText().toString() : "");
        pendingSearchRunnable = new DeferredActionRunnable(this, requestId, searchFromTvgId, 2);
        // A forced search runs on the next loop. Otherwise the delay depends on the query: "ab" (2
        // chars) waits 120 ms, while "a" or an empty query waits 180 ms.
        long delayMs = immediate ? 0L : (queryText.length() >= 2 ? 120L : 180L);
        candidateSearchEdit.postDelayed(pendingSearchRunnable, delayMs);
    }

    /**
     * Starts a fresh load. Clearing hasSnapshot blocks searches and makes saves skip until the
     * load task installs new state. The sequence bump, future cancel and runnable removal retire
     * any search in progress.
     */
    public final void reloadAssignment() {
        hasSnapshot = false;
        requestSequence++;
        cancelPendingFuture();
        pendingQuery = null;

        if (candidateSearchEdit != null && pendingSearchRunnable != null) {
            candidateSearchEdit.removeCallbacks(pendingSearchRunnable);
            pendingSearchRunnable = null;
        }

        // Called while saving is false, so the overlay takes its loading layout: focusable, with
        // every control disabled.
        setOverlayBusy(true);

        EpgAssignmentActionRunner loadTask = new EpgAssignmentActionRunner(this, 5);
        autoSearchExecutor.execute(loadTask);
    }

    /**
     * Shows either the loading indicator or the candidate list / empty text.
     */
    public final void updateCandidateVisibility(boolean isLoading) {
        if (isLoading) {
            if (candidatesList != null) candidatesList.setVisibility(View.GONE);
            if (candidatesEmptyText != null) candidatesEmptyText.setVisibility(View.GONE);
            if (candidateLoadingIndicator != null) fadeIn(candidateLoadingIndicator);
        } else {
            if (candidateLoadingIndicator != null) fadeOut(candidateLoadingIndicator);
            // The choice reads the candidates field, not what the adapter currently holds.
            if (candidates.isEmpty()) {
                if (candidatesEmptyText != null) fadeIn(candidatesEmptyText);
            } else {
                if (candidatesList != null) fadeIn(candidatesList);
            }
        }
    }

    /**
     * The EPG-updated intent goes out first with visible refresh off, then the metadata intent.
     * Each goes through LocalBroadcastManager and sendBroadcast, and any exception is swallowed. The playlist id key
     * is "extra_playlist_id" here but "extra_epg_playlist_id" on the EPG intent.
     */
    public final void sendMetadataChangedBroadcast(Context context, int[] changedChannelIds) {
        try {
            sendEpgUpdatedBroadcast(context, changedChannelIds, false);
            Intent metadataIntent = new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED");
            metadataIntent.putExtra("extra_playlist_id", playlistId);
            metadataIntent.putExtra("extra_epg_assignment_mutation", true);
            metadataIntent.putExtra("extra_changed_local_channel_ids", changedChannelIds);
            metadataIntent.putExtra("extra_epg_visible_refresh_required", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(metadataIntent);
            context.sendBroadcast(metadataIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the same intent both locally and system-wide. visibleRefreshRequired is passed
     * straight into the extra; sendMetadataChangedBroadcast always passes false.
     */
    public final void sendEpgUpdatedBroadcast(
            Context context,
            int[] changedChannelIds,
            boolean visibleRefreshRequired
    ) {
        try {
            Intent epgIntent = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
            epgIntent.putExtra("extra_epg_playlist_id", playlistId);
            epgIntent.putExtra("extra_epg_assignment_mutation", true);
            epgIntent.putExtra("extra_changed_local_channel_ids", changedChannelIds);
            epgIntent.putExtra("extra_epg_visible_refresh_required", visibleRefreshRequired);
            LocalBroadcastManager.getInstance(context).sendBroadcast(epgIntent);
            context.sendBroadcast(epgIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * A candidate whose normalized tvg id is empty only shows a toast. Otherwise the id is written
     * into the main field and the save runs with a task built from that id as its success
     * callback.
     */
    public final void applyAutoCandidate(EpgAssignmentCandidate candidate) {
        String tvgId = StringUtils.normalizeText(candidate.tvgId);
        if (TextUtils.isEmpty(tvgId)) {
            PlaylistUtils.makeWaveToast(
                    requireContext(),
                    getString(R.string.epg_channel_assignment_dialog_auto_no_candidate),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        tvgIdEdit.setText(tvgId);
        // Puts the cursor after the inserted id.
        tvgIdEdit.setSelection(tvgId.length());
        // Writes into enabled rows only. Disabled rows keep their text, and null entries are
        // skipped.
        for (WidgetState row : sourceRows) {
            if (row == null) continue;
            if (!row.enabled) continue;
            row.input.setText(tvgId);
        }

        saveAssignment(new AssignmentAutoSearchTask(this, tvgId, 1), null);
    }

    /**
     * Order of the early exits: no loaded state returns silently, and a save already running
     * returns silently. When no snapshot exists or the form matches lastSnapshot, the callback
     * runs at once on the caller's thread and nothing is queued.
     */
    public final void saveAssignment(@Nullable AssignmentAutoSearchTask onSuccess, @Nullable View restoreFocusView) {
        if (assignmentState == null) {
            return;
        }

        if (saving) {
            return;
        }

        if (!hasSnapshot || TextUtils.equals(lastSnapshot, buildSnapshot())) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }

        EpgAssignmentState payload = assignmentState == null ? null : buildOverridePayload();
        if (payload == null) {
            return;
        }

        cancelPendingFuture();
        View focusSnapshot = restoreFocusView;
        // Both keyboards are hidden with dismissSearch false, so focusPending ends up false.
        hideKeyboardFor(tvgIdEdit, false);
        hideKeyboardFor(candidateSearchEdit, false);
        // The caller's view wins. Otherwise the currently focused view in this fragment is kept so
        // focus can be put back after the save.
        this.restoreFocusView = focusSnapshot != null ? focusSnapshot :
                (getView() != null ? getView().findFocus() : null);
        // Must be set before setOverlayBusy, which reads it. With saving true the overlay becomes
        // non-focusable and some controls stay enabled.
        saving = true;
        setOverlayBusy(true);

        Context context = requireContext();
        // The task gets the application context when available, so it does not tie up the
        // activity's context while it runs.
        Context targetContext = context.getApplicationContext() != null
                ? context.getApplicationContext()
                : context;
        DispatchRunnable saveTask = new DispatchRunnable(
                15, this, payload, targetContext, onSuccess
        );
        // Queued on the same single-thread executor as loads, so it waits for any load submitted
        // before it.
        autoSearchExecutor.execute(saveTask);
    }

    /**
     * Turns the current widgets into the override payload. The snapshot string is stored in it
     * too, so it describes the same form state.
     */
    private EpgAssignmentState buildOverridePayload() {
        EpgAssignmentState payload = new EpgAssignmentState();
        payload.sourceOverrides = new ArrayList<>();
        payload.snapshot = "";
        Long preferredId = preferredSourceId > 0L ? preferredSourceId : null;
        payload.preferredSourceId = preferredId;
        // Strict mode is sent only with a preferred source. A checked switch with no preferred
        // source gives false.
        payload.strictMode = preferredId != null && strictModeSwitch.isChecked();
        String mode = StringUtils.normalizeMode(preferredSource);
        // A logo mode equal, after normalizing, to the stored one is sent as null. For example,
        // "inherit" against a stored "inherit" gives null, while "provider" against "inherit"
        // gives "provider".
        payload.logoMode = TextUtils.equals(mode, StringUtils.normalizeMode(assignmentState.logoMode)) ? null : mode;
        payload.tvgId = StringUtils.normalizeText(tvgIdEdit.getText() != null ? tvgIdEdit.getText().toString() : null);
        payload.sourceOverrides = new ArrayList<>(sourceRows.size());
        for (WidgetState row : sourceRows) {
            SourceOverride override = new SourceOverride();
            override.sourceId = row.stamp;
            String rowValue = row.input.getText() != null ? row.input.getText().toString() : null;
            // Blank or whitespace-only text becomes null, and other text is trimmed, so " x " is
            // sent as "x".
            rowValue = rowValue == null || rowValue.trim().isEmpty() ? null : rowValue.trim();
            override.tvgId = rowValue;
            override.checked = row.switchView.isChecked();
            payload.sourceOverrides.add(override);
        }
        payload.snapshot = buildSnapshot();
        return payload;
    }

    /**
     * Skips work when the list looks unchanged. The signature joins the first 32 non-null
     * candidates with '|', or is "empty" for a null or empty list. A 40-item list whose first 32
     * signatures match the previous list is therefore treated as the same and not resubmitted.
     */
    public final void updateCandidates(List<EpgAssignmentCandidate> currentCandidates) {
        final List<EpgAssignmentCandidate> restacked = currentCandidates;
        String signature;
        if (restacked == null || restacked.isEmpty()) {
            signature = "empty";
        } else {
            StringBuilder signatureBuilder = new StringBuilder();
            int count = 0;
            for (EpgAssignmentCandidate candidate : restacked) {
                if (candidate == null) continue;
                signatureBuilder.append(candidateSignature(candidate)).append('|');
                count++;
                if (count >= 32) break;
            }
            signature = signatureBuilder.toString();
        }
        // TextUtils.equals treats two nulls as equal, but signature is never null here, so the
        // first call after a reset always proceeds.
        if (TextUtils.equals(signature, lastCandidatesSignature)) {
            return;
        }
        lastCandidatesSignature = signature;
        // The empty case also clears the candidates field and hands the adapter null.
        if (restacked == null || restacked.isEmpty()) {
            candidates.clear();
            candidatesAdapter.submitCandidates(null);

            if (candidatesEmptyText != null) {
                candidatesEmptyText.setVisibility(View.VISIBLE);
            }
            if (candidatesList != null) {
                candidatesList.setVisibility(View.GONE);
            }
            return;
        }

        if (candidatesEmptyText != null) {
            candidatesEmptyText.setVisibility(View.GONE);
        }
        if (candidatesList != null) {
            candidatesList.setVisibility(View.VISIBLE);
        }

        candidatesAdapter.submitCandidates(restacked);
    }

    /**
     * Each visible property is joined with ':' and the group ends with ';'. Tags are then added
     * with '@', aliases with '~', and settings as '^key/value/1' or '^key/value/0'. Empty tags,
     * empty aliases and null settings are skipped, so they do not change the signature.
     */
    public static String candidateSignature(EpgAssignmentCandidate c) {
        if (c == null) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(buildChannelKey(c)).append(':')
                .append(c.channelId).append(':')
                .append(trimOrEmpty(c.displayName)).append(':')
                .append(c.matchScore).append(':')
                .append(c.sourceId).append(':')
                .append(c.sourceIndex).append(':')
                .append(c.programmeCount).append(':')
                .append(c.matchKind).append(':')
                .append(trimOrEmpty(c.logoUrl)).append(';');
        if (c.tags != null) {
            for (String tag : c.tags) {
                if (!TextUtils.isEmpty(tag)) {
                    sb.append('@').append(trimOrEmpty(tag));
                }
            }
        }
        if (c.aliases != null) {
            for (String alias : c.aliases) {
                if (!TextUtils.isEmpty(alias)) {
                    sb.append('~').append(trimOrEmpty(alias));
                }
            }
        }
        if (c.settings != null) {
            for (Setting setting : c.settings) {
                if (setting == null) continue;
                sb.append('^')
                        .append(trimOrEmpty(setting.key))
                        .append('/').append(setting.value.trim())
                        .append('/').append(setting.enabled ? '1' : '0');
            }
        }
        return sb.toString();
    }

    /**
     * Normalized tvg id followed by '#id' for each positive id in channelIds. For example, "abc"
     * with [5, null, 0, 7] gives "abc#5#7". The single channelId is used only when channelIds is
     * null, and only if it is above 0. An empty non-null list adds nothing.
     */
    public static String buildChannelKey(EpgAssignmentCandidate candidate) {
        if (candidate == null) {
            return "";
        }
        String tvgId = StringUtils.normalizeText(candidate.tvgId).trim();
        StringBuilder keyBuilder = new StringBuilder(tvgId);
        if (candidate.channelIds != null) {
            for (Long epgChannelId : candidate.channelIds) {
                if (epgChannelId == null || epgChannelId <= 0L) continue;
                keyBuilder.append('#').append(epgChannelId);
            }
        } else if (candidate.channelId > 0L) {
            keyBuilder.append('#').append(candidate.channelId);
        }
        return keyBuilder.toString();
    }

    public final void setupSearchField(@NonNull EditText field) {
        // A one-slot array gives the focus listener a Runnable reference it can replace.
        Runnable[] restartRef = new Runnable[]{null};

        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.setCursorVisible(true);
        // Any exception from enabling soft input on focus is ignored, and setup goes on with the
        // listeners.
        try {
            field.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {
        }

        field.setOnClickListener(new EpgChannelAssignmentClickListener(this,1));
        field.setOnFocusChangeListener(new SwitchingFocusListener(this,restartRef,12));
        field.setOnKeyListener(new ActionQueueHolder(this,24));
        field.setOnEditorActionListener(new EditorActionHandler(this,7));
    }

    /**
     * Calls for the same view id less than 180 ms apart are dropped. For example, with id X at
     * t=1000, a repeat at 1100 is ignored and a repeat at 1200 runs. Views with no id all share
     * View.NO_ID, so two different such views also count as one.
     */
    public final void focusView(View view) {
        long delta = SystemClock.uptimeMillis();
        int viewId = view.getId();
        if (viewId == lastFocusId && delta - lastFocusTimeMs < 180) {
            return;
        }
        focusedView = view;
        focusPending = true;
        lastFocusTimeMs = delta;
        lastFocusId = viewId;

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The view is made focusable first, so requestFocus can succeed on views that were not.
        view.requestFocus();

        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setCursorVisible(true);
            if (editText.getText() != null) {
                // Puts the cursor at the end of the existing text.
                editText.setSelection(editText.getText().length());
            }
        }

        // Posts a follow-up 120 ms after the focus request.
        view.postDelayed(new AssignmentEditorFocusRunnable(this, view, 0), 120L);
    }

    /**
     * Records the view and the dismissSearch flag in the shared focus fields before hiding the
     * keyboard.
     */
    public final void hideKeyboardFor(View view, boolean dismissSearch) {
        focusedView = view;
        focusPending = dismissSearch;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (isAdded() && getActivity() != null && getActivity().getWindow() != null) {
            Window window = getActivity().getWindow();
            // Also hides the IME through the window insets controller, in addition to
            // InputMethodManager. This route is only taken while the fragment is added and has a
            // window.
            new WindowInsetsControllerCompat(window, view).hide(8);
        }
        // Hides the caret so a field without a keyboard does not look editable.
        if (view instanceof TextView) {
            ((TextView) view).setCursorVisible(false);
        }
    }

    public final void updateSelectionStates() {
        if (preferredSourcePicker != null) {
            boolean isSelected = preferredSourceId > 0L;
            preferredSourcePicker.setActivated(isSelected);
            preferredSourcePicker.setSelected(isSelected);
            // Route right from the source picker to the strict switch when a source is selected,
            // otherwise route directly to the logo-mode picker.
            preferredSourcePicker.setNextFocusRightId(isSelected ? R.id.switchStrictMode : R.id.layoutLogoModePicker);
            // Symmetrically, route left from the logo-mode picker to the strict switch when active,
            // otherwise back to the source picker.
            logoModePicker.setNextFocusLeftId(isSelected ? R.id.switchStrictMode : R.id.layoutPreferredSourcePicker);
        }
        if (logoModePicker != null) {
            // The logo picker shows as active for any mode except a normalized "inherit".
            boolean isSelected = !"inherit".equals(StringUtils.normalizeMode(preferredSource));
            logoModePicker.setActivated(isSelected);
            logoModePicker.setSelected(isSelected);
        }
        if (strictModeContainer != null && strictModeSwitch != null) {
            boolean isSelected = strictModeSwitch.isChecked();
            strictModeContainer.setActivated(isSelected);
            strictModeContainer.setSelected(isSelected);
        }
        if (searchToggleButton != null) {
            // Mirrors searchVisible on the toggle so its look follows whether the search controls
            // are shown.
            searchToggleButton.setActivated(searchVisible);
            searchToggleButton.setSelected(searchVisible);
        }
    }

    public final @Nullable EpgChannelAssignmentActivity getEditorActivity() {
        return getActivity() instanceof EpgChannelAssignmentActivity
                ? (EpgChannelAssignmentActivity) getActivity()
                : null;
    }

    /**
     * Skipped when the fragment is detached or its activity is finishing or destroyed. When the
     * action does run, it is wrapped in a UiActionTask.
     */
    public final void runOnUiThreadIfAttached(Runnable action) {
        if (!isAdded()) return;
        Activity host = getActivity();
        if (host == null || host.isFinishing() || host.isDestroyed()) return;
        host.runOnUiThread(new UiActionTask(this, action, 12));
    }

    /**
     * Truncates toward zero. For example, 36 dp at density 2.625 is 94.5 and becomes 94 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the trimmed name of the source with this id, else its trimmed URL. If that source
     * has neither, the loop goes on looking at later entries. Ids of 0 or below, or no loaded
     * sources, give "".
     */
    public final String findSourceLabel(long sourceId) {
        if (sourceId <= 0 || assignmentState == null || assignmentState.sources == null) {
            return "";
        }
        for (EpgAssignmentSource source : assignmentState.sources) {
            if (source == null || source.id != sourceId) {
                continue;
            }
            String name = source.name.trim();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            String url = source.url.trim();
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return "";
    }

    public final void updateLogoModeLabel() {
        if (logoModeValue == null || assignmentState == null) {
            return;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        String mode = StringUtils.normalizeMode(preferredSource);
        String labelText;

        if ("provider".equals(mode)) {
            labelText = ctx.getString(R.string.epg_channel_logo_provider);
        } else {
            // A mode that parses as a source id shows that source's number, or the unknown label
            // when no loaded source has that id.
            Long sourceId = StringUtils.parseSourceId(mode);
            if (sourceId != null) {
                labelText = ctx.getString(R.string.epg_channel_assignment_source_unknown);
                for (EpgAssignmentSource source : assignmentState.sources) {
                    if (source.id == sourceId) {
                        labelText = ctx.getString(
                                R.string.epg_channel_assignment_source_number_format,
                                source.number
                        );
                        break;
                    }
                }
            } else {
                // inherit or any other mode → show human-readable mode name
                String modeValue = "inherit".equals(mode)
                        ? StringUtils.getDefaultLogoMode(ctx)
                        : mode;
                int labelRes;
                switch (modeValue) {
                    case "epg_first":
                        labelRes = R.string.channel_logo_mode_epg_first;
                        break;
                    case "provider_only":
                        labelRes = R.string.channel_logo_mode_provider_only;
                        break;
                    case "epg_only":
                        labelRes = R.string.channel_logo_mode_epg_only;
                        break;
                    default:
                        labelRes = R.string.channel_logo_mode_provider_first;
                        break;
                }
                labelText = ctx.getString(labelRes);
            }
        }

        logoModeValue.setText(labelText);
    }

    public final void loadLogoPreview() {
        if (logoPreview == null || assignmentState == null) {
            return;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        String logoSrc = resolveLogoUrl();
        // Clears the previous request on this view first, so an older load cannot finish over the
        // new image.
        Glide.with(logoPreview).clear(logoPreview);
        // No URL shows the placeholder directly, without starting a load.
        if (TextUtils.isEmpty(logoSrc)) {
            logoPreview.setImageResource(R.drawable.programguide_icon_placeholder);
            return;
        }
        Glide.with(logoPreview)
                .load(logoSrc)
                .placeholder(R.drawable.programguide_icon_placeholder)
                .error(R.drawable.programguide_icon_placeholder)
                .into(logoPreview);
    }

    /**
     * Shows the preferred source's name, or its URL when the name is empty. If the id is unset, is
     * not found, or belongs to a disabled source, it shows "none". In the last two cases it also
     * resets preferredSourceId to -1, which changes later snapshots and payloads.
     */
    public final void updatePreferredSourceLabel(List<EpgAssignmentSource> sources) {
        if (preferredSourceId <= 0L) {
            preferredSourceValue.setText(R.string.epg_channel_assignment_dialog_preferred_none);
            return;
        }
        for (EpgAssignmentSource source : sources) {
            if (source == null || source.id != preferredSourceId) {
                continue;
            }
            if (source.enabled) {
                String label = !TextUtils.isEmpty(source.name) ? source.name : source.url;
                preferredSourceValue.setText(label);
                return;
            }
            // A disabled match stops the search and falls through to the reset below.
            break;
        }
        preferredSourceId = -1L;
        preferredSourceValue.setText(R.string.epg_channel_assignment_dialog_preferred_none);
    }

    /**
     * Builds a compact secondary-style button: 36 dp tall, an 8 dp left margin, 14 dp side
     * padding, 12 sp text, no minimum size and no press elevation animator.
     */
    @NonNull
    public final Button createSecondaryButton(int textRes) {
        Button b = new Button(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(36));
        lp.leftMargin = dpToPx(8);
        b.setLayoutParams(lp);
        b.setBackgroundResource(R.drawable.epg_dialog_button_secondary);
        b.setText(textRes);
        b.setAllCaps(false);
        b.setTextSize(12);
        b.setMinWidth(0);
        b.setMinHeight(0);
        b.setPadding(dpToPx(14), 0, dpToPx(14), 0);
        b.setStateListAnimator(null);
        b.setTextColor(ThemeHelper.resolveColorResource(R.color.text_secondary, requireContext()));
        return b;
    }

    /**
     * Three layouts. Idle (busy false): everything is enabled. Loading (busy, not saving): the
     * overlay is visible and focusable, and every control is disabled. Saving (busy and saving):
     * the overlay is visible but not focusable; the edit, list, sources and search-field controls
     * are disabled, while the auto search, search toggle, placeholder, pickers and logo preview
     * stay enabled.
     */
    public final void setOverlayBusy(boolean busy) {
        boolean blockInteractions = busy && saving;
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(busy ? View.VISIBLE : View.GONE);
            loadingOverlay.setFocusable(busy && !blockInteractions);
        }

        openGeneralListButton.setEnabled(!busy);
        editTvgIdButton.setEnabled(!busy);
        if (epgSourcesButton != null) {
            epgSourcesButton.setEnabled(!busy);
        }
        candidateSearchEdit.setEnabled(!busy);
        autoSearchButton.setEnabled(!busy || blockInteractions);
        searchToggleButton.setEnabled(!busy || blockInteractions);
        placeholderButton.setEnabled(!busy || blockInteractions);
        // The strict switch additionally needs a preferred source id above 0, whatever the busy
        // state.
        strictModeSwitch.setEnabled((!busy || blockInteractions) && preferredSourceId > 0);
        // While busy the switch and logo preview refuse clicks even when left enabled, so only
        // their focus and look remain usable.
        strictModeSwitch.setClickable(!busy);
        preferredSourcePicker.setEnabled(!busy || blockInteractions);
        if (logoModePicker != null) {
            logoModePicker.setEnabled(!busy || blockInteractions);
        }
        if (logoPreview != null) {
            logoPreview.setEnabled(!busy || blockInteractions);
            logoPreview.setClickable(!busy);
        }

        // Source rows are disabled whenever busy, and a row disabled in its state stays disabled
        // when idle.
        for (WidgetState row : sourceRows) {
            boolean enabled = row.enabled;
            row.input.setEnabled(!busy && enabled);
            row.switchView.setEnabled(!busy && enabled);
        }
    }

    /**
     * At most one placeholder dialog: returns when detached, when no state is loaded, or while one
     * is flagged as showing.
     */
    public final void showPlaceholderDialog() {
        if (!isAdded() || assignmentState == null || placeholderDialogShowing) {
            return;
        }
        Context ctx = requireContext();
        String defaultConfiguredText = getString(R.string.btn_programme_indisponible);
        // The resolved record gives the mode in key and the configured text in value, scoped to
        // this user, playlist, group and channel.
        CacheRecord placeholderSettings = StringUtils.resolvePlaceholder(
                ctx,
                userId,
                playlistId,
                assignmentState.groupId,
                localChannelId,
                defaultConfiguredText
        );
        String configuredText = placeholderSettings.value;

        androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.createBuilder(requireContext());
        View content = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_epg_placeholder_content, null, false);

        RadioGroup modeGroup = content.findViewById(R.id.rgEpgPlaceholderMode);
        RadioButton customMode = content.findViewById(R.id.rbEpgPlaceholderCustom);
        RadioButton channelNameMode = content.findViewById(R.id.rbEpgPlaceholderChannelName);
        EditText customText = content.findViewById(R.id.etEpgPlaceholderCustomText);

        // An empty configured text falls back to the default string, so the field is never shown
        // empty at first.
        String customValue = !TextUtils.isEmpty(configuredText)
                ? configuredText
                : defaultConfiguredText;
        customText.setText(customValue);
        customText.setSelection(customValue.length());
        // Only the key "channel_name" selects the channel-name option; any other key, including
        // null, selects custom text.
        if ("channel_name".equals(placeholderSettings.key)) {
            channelNameMode.setChecked(true);
        } else {
            customMode.setChecked(true);
        }

        TaskRunner syncMode = new TaskRunner(customMode, customText, channelNameMode, 18);

        modeGroup.setOnCheckedChangeListener(new CheckedChangeHandler(syncMode,3));
        customText.setOnFocusChangeListener(new FocusChangeListener(customMode,23));
        customText.setOnClickListener(new ActionClickListener(this, customMode,8));
        customText.setOnKeyListener(new KeyEventRouter(this, customMode,11));
        // Run once by hand so the initial radio choice is applied to the custom-text field before
        // the dialog shows.
        syncMode.run();

        builder.setView(content)
            .setNegativeButton(R.string.btn_annuler, null)
            .setPositiveButton(R.string.epg_placeholder_next, null);

        // The show handler is built before the dialog exists, so it gets this holder, which is
        // filled right after create().
        AlertDialog[] dialogHolder = new AlertDialog[1];
        DialogControlsWiringListener showHandler = new DialogControlsWiringListener(
                this,
                dialogHolder,
                channelNameMode,
                customText,
                customMode,
                2
        );
        AlertDialog alertDialog = builder.create();
        DialogUtils.setupDialog(alertDialog, showHandler);
        dialogHolder[0] = alertDialog;
        alertDialog.show();
        // The width is applied after show(), once the dialog has its window.
        DialogUtils.setDialogWidth(alertDialog, R.dimen.epg_placeholder_dialog_width);
    }

    /**
     * Points both buttons' up focus at the body and the body's down focus at the positive button.
     * It then gives both buttons the width of the wider one.
     */
    public final void styleDialogButtons(AlertDialog dialog, @NonNull View body) {
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (negative != null) {
            negative.setBackgroundResource(R.drawable.epg_dialog_button_secondary);
            negative.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, requireContext()));
            negative.setStateListAnimator(null);
            negative.setNextFocusUpId(body.getId());
        }
        if (positive != null) {
            positive.setBackgroundResource(R.drawable.epg_dialog_button_primary);
            positive.setTextColor(androidx.core.content.ContextCompat.getColorStateList(positive.getContext(), R.color.primary_button_content));
            positive.setStateListAnimator(null);
            positive.setNextFocusUpId(body.getId());
            body.setNextFocusDownId(positive.getId());
        }

        if (negative != null && positive != null) {
            // Measures each button at its natural size. For example, widths of 180 and 240 px both
            // become 240 px.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            negative.measure(spec, spec);
            positive.measure(spec, spec);
            int width = Math.max(negative.getMeasuredWidth(), positive.getMeasuredWidth());
            ViewGroup.LayoutParams negativeParams = negative.getLayoutParams();
            ViewGroup.LayoutParams positiveParams = positive.getLayoutParams();
            negativeParams.width = width;
            positiveParams.width = width;
            negative.setLayoutParams(negativeParams);
            positive.setLayoutParams(positiveParams);
        }
    }

    /**
     * A null or empty tvg id is shown as "-" inside the formatted row text.
     */
    public final void setTvgIdText(TextView target, @Nullable String tvgId) {
        String safeValue = TextUtils.isEmpty(tvgId) ? "-" : tvgId;
        target.setText(getString(R.string.epg_channel_assignment_row_tvgid_format, safeValue));
    }

    /**
     * Builds "tvgId|preferredId|strict|mode|" followed by "stamp=value:switch;" for each non-null
     * row. Any preferred id of 0 or below is written as -1, and blank row text is treated as null
     * before normalizing. For example, with no preferred source, strict off and a checked row with
     * stamp 4, the form ends "|-1|0|<mode>|4=<value>:1;".
     */
    public final String buildSnapshot() {
        StringBuilder builder = new StringBuilder();
        builder.append(StringUtils.normalizeText(tvgIdEdit.getText() == null ? null : tvgIdEdit.getText().toString())).append('|');
        builder.append(preferredSourceId > 0 ? preferredSourceId : -1L).append('|');
        builder.append(strictModeSwitch.isChecked() ? '1' : '0').append('|');
        builder.append(StringUtils.normalizeMode(preferredSource)).append('|');
        for (WidgetState row : sourceRows) {
            if (row == null) {
                continue;
            }
            String rowValue = row.input.getText() == null ? null : row.input.getText().toString();
            rowValue = rowValue == null || rowValue.trim().isEmpty() ? null : rowValue.trim();
            // The row order follows sourceRows, so the same values in a different row order give a
            // different snapshot.
            builder.append(row.stamp).append('=')
                    .append(StringUtils.normalizeText(rowValue)).append(':')
                    .append(row.switchView.isChecked() ? '1' : '0').append(';');
        }
        return builder.toString();
    }
}
