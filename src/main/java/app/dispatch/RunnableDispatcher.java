/*
 * Packs many small deferred tasks into one Runnable: the kind given at construction picks a switch
 * branch, and target is cast to the type that branch expects, so a mismatched pair throws
 * ClassCastException when run. Several branches re-check that a view is still bound, shown,
 * attached or visible before acting, because that state can change between posting and running. A
 * kind with no case does nothing.
 */
package app.dispatch;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.focus.ControlsFocusListener;
import app.focus.ScrimDrawable;
import app.focus.VodPauseOverlay;
import com.google.android.material.motion.MaterialBackOrchestrator;
import app.jaldavik.JaldaVik;
import app.sports.ArtworkBinder;
import app.sports.FragmentRefreshTask;
import app.sports.OptionViewHolder;
import app.sports.SportsOptionViewHolder;
import app.sports.StepCallback;
import app.sync.CachedFile;
import app.tasks.TaskQueue;
import app.ui.MyWaveSectionViewHolder;
import app.ui.PendingTask;
import app.ui.PlaybackState;
import app.ui.SyncRepository;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.installations.FirebaseInstallations;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

// Runs one of several deferred actions on its target, chosen by kind.
public final class RunnableDispatcher implements Runnable {
    /**
     * Picks the branch in run; values without a case make run a no-op.
     */
    public final int kind;
    /**
     * Its runtime type must match what the chosen branch casts it to.
     */
    public final Object target;

    public RunnableDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                // ProcessLifecycleOwner's delayed pause: pause and stop can be sent in one pass.
                processLifecycleOwner.dispatchPauseIfNeeded$lifecycle_process_release();
                processLifecycleOwner.dispatchStopIfNeeded$lifecycle_process_release();
                return;
            }
            case 8: {
                SyncRepository syncRepository = (SyncRepository) this.target;
                // This runnable is stored on the repository and reposted below, making a repeating
                // tick while a cooldown runs or a resume time is still ahead.
                RunnableDispatcher runnable = (RunnableDispatcher) syncRepository.pending;
                Handler handler = (Handler) syncRepository.handler;
                androidx.lifecycle.MutableLiveData liveState = (androidx.lifecycle.MutableLiveData) (MutableLiveData) syncRepository.syncState;
                PlaybackState oldState = (PlaybackState) liveState.getValue();
                // Nothing happens when there is no state or the state is live.
                if (oldState != null && oldState.isLive == false) {
                    PendingTask task = (PendingTask) syncRepository.knownItems;
                    // When the known task is no longer current, state resets to status 1 with zero
                    // retries, not paused and resumeAt 0, and no further tick is posted.
                    if (task != null && syncRepository.isStillCurrent(task) == false) {
                        liveState.setValue(new PlaybackState(
                                oldState.playlistId,
                                oldState.position,
                                oldState.seriesId, 1, 0, false, 0L));
                    } else {
                        long playlistId = oldState.playlistId;
                        int cooldown = syncRepository.remainingCooldown(oldState.position, playlistId);
                        // Milliseconds until resumeAt on the elapsed-realtime clock; zero or
                        // negative once it has passed.
                        long delay = oldState.resumeAt - SystemClock.elapsedRealtime();
                        boolean active = oldState.status == 3 && delay > 0L;
                        int status = oldState.status;
                        // Example: status 3 with resumeAt 500 ms ahead stays 3 and is reposted
                        // after 500 ms; once it has passed, status drops to 1. Any other status
                        // drops to 1 only when cooldown is 0.
                        if (status == 3) {
                            status = active ? 3 : 1;
                        } else {
                            status = cooldown == 0 ? 1 : oldState.status;
                        }
                        // A zero cooldown clears retries and the paused flag; resumeAt is carried
                        // over unchanged.
                        liveState.setValue(new PlaybackState(
                                oldState.playlistId,
                                oldState.position,
                                oldState.seriesId,
                                status,
                                cooldown == 0 ? 0 : oldState.retries,
                                cooldown != 0 && oldState.isPaused,
                                oldState.resumeAt));
                        // A running cooldown ticks every second and takes priority over the resume
                        // delay.
                        if (cooldown > 0) {
                            handler.postDelayed(runnable, 1000L);
                        } else if (active == true) {
                            handler.postDelayed(runnable, delay);
                            return;
                        }
                    }
                }
                return;
            }
            case 9: {
                View openButton = ((MyWaveSectionViewHolder) this.target).openButton;
                // Only a fully transparent button is made invisible; any other alpha leaves it
                // unchanged.
                if (openButton.getAlpha() == 0.0f) {
                    openButton.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            }
            case 10: {
                ArtworkBinder loadImageTask = (ArtworkBinder) this.target;
                // Does nothing unless isBoundTo returns true; then it clears images, hides the
                // emoji view and starts loading urls from index 0.
                boolean boundTo = loadImageTask.isBoundTo();
                if (boundTo) {
                    loadImageTask.clearImages();
                    loadImageTask.emoji.setVisibility(View.INVISIBLE);
                    loadImageTask.loadImage(
                            loadImageTask.urls, 0, new StepCallback(loadImageTask, 2));
                    return;
                }
                return;
            }
            case 11:
                ((FragmentRefreshTask) this.target).invoke();
                return;
            case 12: {
                OptionViewHolder animFinishedListener = (OptionViewHolder) this.target;
                // The holder must still have an adapter position and a view that is shown and
                // attached; otherwise the deferred focus is dropped.
                if (animFinishedListener.getBindingAdapterPosition() == -1) {
                    return;
                }
                if (animFinishedListener.itemView.isShown() == false) {
                    return;
                }
                if (animFinishedListener.itemView.isAttachedToWindow() == false) {
                    return;
                }
                // The position is read again just before it becomes the selection.
                int bindingAdapterPosition = animFinishedListener.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    animFinishedListener.this$0.setSelectedPosition(bindingAdapterPosition);
                }
                animFinishedListener.itemView.requestFocus();
                return;
            }
            case 14: {
                SportsOptionViewHolder sportsOptionViewHolder = (SportsOptionViewHolder) this.target;
                // Same checks as kind 12, for the sports holder, with the selection set through
                // its adapter.
                if (sportsOptionViewHolder.getBindingAdapterPosition() == -1) {
                    return;
                }
                if (sportsOptionViewHolder.itemView.isShown() == false) {
                    return;
                }
                if (sportsOptionViewHolder.itemView.isAttachedToWindow() == false) {
                    return;
                }
                int bindingAdapterPosition = sportsOptionViewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    sportsOptionViewHolder.adapter.setSelectedIndex(bindingAdapterPosition);
                }
                sportsOptionViewHolder.itemView.requestFocus();
                return;
            }
            case 15: {
                JaldaVik jaldaVik = (JaldaVik) this.target;
                // Focus moves to selectorView only while isActive is true and the fragment is
                // resumed.
                if (jaldaVik.isActive() == false) {
                    return;
                }
                if (jaldaVik.fragment.isResumed() == false) {
                    return;
                }
                jaldaVik.selectorView.requestFocus();
                return;
            }
            case 18: {
                ListenerRegistration focusAnchorHolder = (ListenerRegistration) this.target;
                // Stops the Firestore listener behind this registration.
                focusAnchorHolder.remove();
                return;
            }
            case 21: {
                PremiumTrialPresentationActivity tvScoreMatchCardAdapter = (PremiumTrialPresentationActivity) this.target;
                tvScoreMatchCardAdapter.nextButton.requestFocus();
                return;
            }
            case 22: {
                CachedFile customBackgroundPanel = (CachedFile) this.target;
                Runnable runnable3 = customBackgroundPanel.pendingAction;
                // The pending action runs at most once, since it is cleared after running; a null
                // action is skipped.
                if (runnable3 != null) {
                    runnable3.run();
                    customBackgroundPanel.pendingAction = null;
                    return;
                }
                return;
            }
            case 24: {
                MaterialBackOrchestrator adapterHolder = (MaterialBackOrchestrator) this.target;
                adapterHolder.startListeningForBackCallbacksWithPriorityOverlay();
                return;
            }
            case 25: {
                ControlsFocusListener uiOverlayController = (ControlsFocusListener) this.target;
                uiOverlayController.detach();
                return;
            }
            case 26: {
                VodPauseOverlay vodHeartbeatController = (VodPauseOverlay) this.target;
                // The root is hidden only if visible is still false when this runs, so a show in
                // the meantime is not undone.
                if (vodHeartbeatController.visible == false) {
                    vodHeartbeatController.root.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            case 27: {
                ScrimDrawable scrimDrawable = (ScrimDrawable) this.target;
                // Asks the drawable's callback to redraw it.
                scrimDrawable.invalidateSelf();
                return;
            }
        }
    }
}
