/*
 * Runs a five-page wizard (identity, playlists, options, EPG, review) whose answers live in the
 * view model's SavedStateHandle. The activity reads that state back to draw pages and the review
 * summary. onCreate wires listeners and observers. On the first creation for a view model
 * instance, it records the source user id. Unless a clone is already running, it then either
 * queues a preparation task on the view model's worker or posts a busy status. While
 * CloneManager.running is set, back keys, onBackPressed and finish are intercepted so the screen
 * stays open, and a cancel confirmation is offered instead. showDone swaps the pages for a final
 * status panel.
 */
package com.albevo.wave_iptv.jalmevan;

import app.callbacks.BackPressCallback;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.sports.CheckedChangeListener;
import app.sports.SearchTextWatcher;

import app.support.AppUtils2;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.dispatch2.SwitchRunnable;

import app.jalmevan.CheckedChangeHandler;
import app.jalmevan.CloneButtonListener;
import app.jalmevan.CloneEvent;
import app.jalmevan.CloneManager;
import app.jalmevan.CloneObserver;

import androidx.lifecycle.viewmodel.CreationExtras;
import app.ui2.DialogConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import app.tasks.RunningTasks;

import app.core.OperationType;
import app.core.UpdateSourceTracker;

public final class JalmeVanActivity extends BaseActivity {

    /**
     * Index order must match the children of the clonePages ViewFlipper, because the saved step
     * index is used both for setDisplayedChild and to look up the title here; the array length (5)
     * is also the upper bound for the step and makes index 4 the review page.
     */
    public static final int[] STEP_TITLES = {
            R.string.clone_identity,
            R.string.clone_playlists,
            R.string.clone_options,
            R.string.clone_epg_title,
            R.string.clone_review
    };

    public JalmeVanViewModel viewModel;
    public ViewFlipper stepPages;
    public EditText nameInput;
    public Button backButton;
    public Button nextButton;
    public TextView errorText;
    public TextView statusText;
    /**
     * Set only by showDone; once true, back no longer walks pages and onCreate no longer shows the
     * preparing state.
     */
    public boolean finished;

    /**
     * Raw list read as PlaylistEntity in showStep to turn selected ids into names; while it is
     * empty at creation and no clone runs, Next stays disabled.
     */
    public List playlists = new ArrayList<>();
    public Dialog dialog;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_clone);
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(4, this, false));
        final ViewModelStore viewModelStore = getViewModelStore();
        final ViewModelProvider.Factory defaultViewModelProviderFactory = getDefaultViewModelProviderFactory();
        final CreationExtras defaultViewModelCreationExtras = getDefaultViewModelCreationExtras();
        // The key built below is the same default key ViewModelProvider.get(Class) would use, so
        // this finds the instance retained across configuration changes.
        final ViewModelProvider viewModelLoader = new ViewModelProvider(viewModelStore, defaultViewModelProviderFactory,
                defaultViewModelCreationExtras);
        final KClass kotlinClass = JvmClassMappingKt.getKotlinClass(JalmeVanViewModel.class);
        final String qualifiedName = kotlinClass.getQualifiedName();
        // getQualifiedName returns null for local and anonymous classes, which cannot be keyed
        // this way, so creation stops with an exception.
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return;
        }
        viewModel = viewModelLoader.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName),
                JalmeVanViewModel.class);
        stepPages = (ViewFlipper) findViewById(R.id.clonePages);
        nameInput = (EditText) findViewById(R.id.cloneName);
        backButton = (Button) findViewById(R.id.cloneBack);
        nextButton = (Button) findViewById(R.id.cloneNext);
        errorText = (TextView) findViewById(R.id.cloneError);
        statusText = (TextView) findViewById(R.id.cloneStatus);
        backButton.setOnClickListener(new CloneButtonListener(this, 0));
        nextButton.setOnClickListener(new CloneButtonListener(this, 1));
        nameInput.addTextChangedListener(new SearchTextWatcher(this, 1));
        // These fallbacks (personal and favorites on, history and progress off) must stay equal to
        // the ones in showStep's review summary, or an untouched checkbox and the summary would
        // disagree.
        bindToggle(R.id.clonePersonal, "personal", true);
        bindToggle(R.id.cloneFavorites, "favorites", true);
        bindToggle(R.id.cloneHistory, "history", false);
        bindToggle(R.id.cloneProgress, "progress", false);
        final RadioGroup epgChoices = (RadioGroup) findViewById(R.id.cloneEpgChoices);
        // -1 means no choice saved yet, so the group is left empty; 1 maps to the copy button and
        // any other saved value to reload.
        if (viewModel.getEpgChoice() >= 0) {
            epgChoices.check(viewModel.getEpgChoice() == 1 ? R.id.cloneEpgCopy : R.id.cloneEpgReload);
        }
        epgChoices.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
        viewModel.errorEvents.observe(this, new CloneObserver(this, 0));
        viewModel.statusMessage.observe(this, new CloneObserver(this, 1));
        final AtomicBoolean running = CloneManager.running;
        // When a clone is already running, the activity reattaches to CloneManager's source id
        // instead of the intent extra; a missing extra gives -1.
        final long sourceId = running.get()
                ? CloneManager.cloneSourceId
                : getIntent().getLongExtra("clone_source_user", -1L);
        // started is a plain field on the retained view model, so this block runs once per view
        // model, not again on rotation; after process death the field is false again.
        if (!viewModel.started) {
            viewModel.started = true;
            viewModel.sourceUserId = sourceId;
            if (!running.get()) {
                // The reset of CloneManager.state is skipped when the saved state already holds a
                // "started" flag; that key is separate from the started field above.
                if (!viewModel.getFlag("started", false) && !running.get()) {
                    CloneManager.state.setValue(new CloneEvent(1, 0));
                }
                // Preparation only starts when no update operation is active and
                // RunningTasks.active has no entries; otherwise the status shows clone_busy and
                // nothing is queued.
                if (UpdateSourceTracker.getState() == OperationType.NONE) {
                    final ConcurrentHashMap activeTasks = RunningTasks.active;
                    if ((activeTasks.isEmpty() ? Collections.EMPTY_SET : new HashSet<>(activeTasks.keySet()))
                            .isEmpty()) {
                        viewModel.worker.execute(new androidx.media3.exoplayer.audio.SharedTaskRunnable(viewModel, sourceId, 5));
                    } else {
                        viewModel.statusMessage.setValue(R.string.clone_busy);
                    }
                } else {
                    viewModel.statusMessage.setValue(R.string.clone_busy);
                }
            }
        }
        // Observed after the possible reset above, so the first value delivered is the reset event
        // rather than a leftover one.
        CloneManager.state.observe(this, new CloneObserver(this, 2));
        if (!finished && !running.get() && playlists.isEmpty()) {
            nextButton.setEnabled(false);
            statusText.setText(R.string.clone_phase_prepare);
        }
    }

    @Override
    public final void onDestroy() {
        // Dismissing here keeps the confirmation dialog's window from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final boolean dispatchKeyEvent(final android.view.KeyEvent event) {
        // Without a running clone, keys take the normal path.
        if (!CloneManager.running.get()) {
            return super.dispatchKeyEvent(event);
        }
        // While a clone runs, back, escape and gamepad B are consumed on both down and up, so the
        // framework never sees them as back. The dialog opens only on a non-cancelled up, which
        // gives one dialog per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE
                || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                showCancelConfirm();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void finish() {
        // Any finish call, including the one at the end of onBackPressed, does nothing while a
        // clone runs.
        if (!CloneManager.running.get()) {
            super.finish();
        }
    }

    @Override
    public final void onBackPressed() {
        if (CloneManager.running.get()) {
            showCancelConfirm();
            return;
        }
        // Steps back one page, clamped to 0..4; for example, step 3 saves 2, and showStep(true)
        // slides from the left because 2 is below the displayed child. On step 0, or once
        // finished, the activity closes.
        if (!finished && viewModel != null && viewModel.getStep() != 0) {
            viewModel.savedState.set("step", Math.max(0, Math.min(STEP_TITLES.length - 1, viewModel.getStep() - 1)));
            showStep(true);
            return;
        }
        finish();
    }

    /**
     * The key ties this checkbox to the saved-state flag of the same name, which showStep also
     * reads. The initial check state is the saved flag, or the fallback when the key is absent.
     */
    public final void bindToggle(final int resId, final String key, final boolean fallback) {
        final CheckBox checkBox = (CheckBox) findViewById(resId);
        checkBox.setChecked(viewModel.getFlag(key, fallback));
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, key, 2));
    }

    public final void showCancelConfirm() {
        // Returns early when no clone runs, when the tracker already reports cancellation, or when
        // a dialog is already showing, so repeated presses never stack dialogs.
        if (!CloneManager.running.get() || CloneManager.tracker.isCancelled()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        final DialogConfig config = new DialogConfig(0);
        config.iconRes = R.drawable.ic_dialog_warning;
        config.title = getString(R.string.clone_cancel_title);
        config.message = getString(R.string.clone_cancel_message);
        config.positiveText = getString(R.string.clone_cancel_confirm);
        config.negativeText = getString(R.string.clone_cancel_continue);
        // The confirm action is bound to the view model and the dismiss action to this activity,
        // each with its own selector number.
        config.positiveAction = new SwitchRunnable(viewModel, 3);
        config.onDismiss = new SwitchRunnable(this, 4);
        dialog = AppUtils2.createConfirmationDialog(this, config);
    }

    /**
     * Hides the working panel and shows the page for the saved step; pressing back and the Next
     * flow both rely on this to redraw after the step changes.
     */
    public final void showStep(final boolean animate) {
        findViewById(R.id.cloneWorking).setVisibility(View.GONE);
        stepPages.setVisibility(View.VISIBLE);
        final int step = viewModel.getStep();
        if (animate) {
            // Direction comes from comparing the new step with the child still on screen; going
            // from 1 to 2 slides in from the right, going from 2 to 1 from the left.
            final boolean forward = step > stepPages.getDisplayedChild();
            stepPages.setInAnimation(this, forward ? R.anim.fragment_slide_in_right : R.anim.fragment_slide_in_left);
            stepPages.setOutAnimation(this, forward ? R.anim.fragment_slide_out_left : R.anim.fragment_slide_out_right);
        }
        // Title and counter follow the step; step 2 passes 3 and 5 to clone_step.
        stepPages.setDisplayedChild(step);
        ((TextView) findViewById(R.id.cloneTitle)).setText(STEP_TITLES[step]);
        ((TextView) findViewById(R.id.cloneStep)).setText(getString(R.string.clone_step, step + 1, STEP_TITLES.length));
        backButton.setEnabled(true);
        nextButton.setEnabled(true);
        backButton.setText(step == 0 ? R.string.btn_annuler : R.string.clone_previous);
        nextButton.setText(step == STEP_TITLES.length - 1 ? R.string.clone_start : R.string.clone_next);
        // Clears any validation message left from the previous page.
        errorText.setText("");
        // Only the review page builds a summary. Playlist names appear in the order of the
        // playlists list, filtered by the saved selection, and when no data toggle is on, the
        // catalog-only text is shown.
        if (step == STEP_TITLES.length - 1) {
            final List names = new ArrayList<>();
            for (Object candidate : playlists) {
                final PlaylistEntity playlist = (PlaylistEntity) candidate;
                if (viewModel.getSelectedPlaylists().contains(playlist.playlistId)) {
                    names.add(playlist.name);
                }
            }
            final List data = new ArrayList<>();
            if (viewModel.getFlag("personal", true)) {
                data.add(getString(R.string.clone_personal));
            }
            if (viewModel.getFlag("favorites", true)) {
                data.add(getString(R.string.clone_favorites));
            }
            if (viewModel.getFlag("history", false)) {
                data.add(getString(R.string.clone_history));
            }
            if (viewModel.getFlag("progress", false)) {
                data.add(getString(R.string.clone_progress));
            }
            ((TextView) findViewById(R.id.cloneSummary)).setText(getString(
                    R.string.clone_summary,
                    viewModel.getName().trim(),
                    TextUtils.join(", ", names),
                    data.isEmpty() ? getString(R.string.clone_catalog_only) : TextUtils.join("\n", data),
                    getString(viewModel.getEpgChoice() == 1 ? R.string.clone_epg_copy : R.string.clone_epg_reload)
            ));
        }
        // Focus goes to the main control of each page. On page 1 the first playlist row can be
        // missing when the container is empty, hence the null check below. The review page keeps
        // focus on Next.
        View target = nextButton;
        switch (step) {
            case 0:
                target = nameInput;
                break;
            case 1:
                target = ((LinearLayout) findViewById(R.id.clonePlaylistChoices)).getChildAt(0);
                break;
            case 2:
                target = findViewById(R.id.clonePersonal);
                break;
            case 3:
                target = findViewById(viewModel.getEpgChoice() == 1 ? R.id.cloneEpgCopy : R.id.cloneEpgReload);
                break;
            default:
                break;
        }
        if (target != null) {
            target.requestFocus();
        }
    }

    /**
     * Ends the wizard view. The finished flag stops back from walking pages, and Next becomes the
     * Done button.
     */
    public final void showDone(final int messageResId, final boolean profileCreated) {
        finished = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The keep-screen-on flag is cleared here, since the screen no longer needs to stay lit.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stepPages.setVisibility(View.GONE);
        findViewById(R.id.cloneWorking).setVisibility(View.VISIBLE);
        findViewById(R.id.cloneSpinner).setVisibility(View.GONE);
        statusText.setText(messageResId);
        ((TextView) findViewById(R.id.cloneTitle)).setText(R.string.clone_title);
        ((TextView) findViewById(R.id.cloneStep)).setText("");
        backButton.setEnabled(false);
        nextButton.setEnabled(true);
        nextButton.setText(R.string.clone_done);
        nextButton.requestFocus();
        // RESULT_OK is set only when the caller says a profile was created; otherwise the result
        // is left as it was.
        if (profileCreated) {
            setResult(RESULT_OK);
        }
    }
}
