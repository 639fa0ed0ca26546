/*
 * A Function1 callback that receives a Throwable (or null) when a coroutine Job ends, and releases
 * the matching Job field on an EpgFragment. Each mode names one field; that field is set to null
 * only when it still holds this callback's job. This identity check keeps a newer job that
 * replaced the old one from losing its reference. Modes 0 and 19 also post follow-up work: mode 0
 * posts on the fragment's handler and mode 19 on its epgHostHandler. Every branch returns
 * Unit.INSTANCE.
 */
package app.epg3;

import kotlinx.coroutines.Job;

import com.albevo.wave_iptv.EpgFragment;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FragmentCallback implements Function1 {
    /**
     * The job this callback was created for; it is compared by reference, never by equality, with
     * the fragment's field.
     */
    public final Job job;
    public final EpgFragment fragment;
    /**
     * Chooses which fragment field to release; values above 20 or below 0 all take the default
     * branch.
     */
    public final int mode;

    public FragmentCallback(final EpgFragment fragment, final Job job, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.job = job;
    }

    @Override
    public final Object invoke(final Object o) {
        // The argument must be a Throwable or null, otherwise the cast throws; null means the job
        // completed normally.
        final Throwable t = (Throwable)o;
        switch (this.mode) {
            case 0: {
                // If browse load A was replaced by load B before A finished, browseLoadJob holds
                // B, so A's callback leaves it and posts nothing.
                if (this.fragment.browseLoadJob == this.job) {
                    this.fragment.browseLoadJob = null;
                    // The retry or refresh runnable (EpgFragmentRunnable mode 8) is posted only
                    // when the job ended with a cause and was still the current browse load; a
                    // normal completion posts nothing.
                    if (t != null) {
                        EpgFragment epgFragment = this.fragment;
                        epgFragment.handler.post((Runnable)new EpgFragmentRunnable(epgFragment, 8));
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // Several modes clear the same field. Modes 1, 4, 6 and 11 clear logoReOpenJob, 3
                // and 14 clear searchDebounceJob, 12 and 16 clear preloadPlayerJob, 20 clears
                // favoritesEditJob, and 17, 18 and the default clear bootstrapEpgShellJob.
                if (this.fragment.logoReOpenJob == this.job) {
                    this.fragment.logoReOpenJob = null;
                }
                return Unit.INSTANCE;
            }
            case 2: {
                // Mode 2 alone releases playerPreviewToDetailTransitionJob, and mode 7 alone
                // releases playerMiniAppToDetailTransitionJob.
                if (this.fragment.playerPreviewToDetailTransitionJob == this.job) {
                    this.fragment.playerPreviewToDetailTransitionJob = null;
                }
                return Unit.INSTANCE;
            }
            case 3: {
                if (this.fragment.searchDebounceJob == this.job) {
                    this.fragment.searchDebounceJob = null;
                }
                return Unit.INSTANCE;
            }
            case 4: {
                if (this.fragment.logoReOpenJob == this.job) {
                    this.fragment.logoReOpenJob = null;
                }
                return Unit.INSTANCE;
            }
            case 5: {
                // Modes 5, 8, 9, 10, 13, 15 and 19 each release a field that no other mode
                // touches.
                if (this.fragment.epgListInitJob == this.job) {
                    this.fragment.epgListInitJob = null;
                }
                return Unit.INSTANCE;
            }
            case 6: {
                if (this.fragment.logoReOpenJob == this.job) {
                    this.fragment.logoReOpenJob = null;
                }
                return Unit.INSTANCE;
            }
            case 7: {
                if (this.fragment.playerMiniAppToDetailTransitionJob == this.job) {
                    this.fragment.playerMiniAppToDetailTransitionJob = null;
                }
                return Unit.INSTANCE;
            }
            case 8: {
                if (this.fragment.playlistEpgProbeJob == this.job) {
                    this.fragment.playlistEpgProbeJob = null;
                }
                return Unit.INSTANCE;
            }
            case 9: {
                if (this.fragment.dbInitJob == this.job) {
                    this.fragment.dbInitJob = null;
                }
                return Unit.INSTANCE;
            }
            case 10: {
                if (this.fragment.cardAnimatorJob == this.job) {
                    this.fragment.cardAnimatorJob = null;
                }
                return Unit.INSTANCE;
            }
            case 11: {
                if (this.fragment.logoReOpenJob == this.job) {
                    this.fragment.logoReOpenJob = null;
                }
                return Unit.INSTANCE;
            }
            case 12: {
                if (this.fragment.preloadPlayerJob == this.job) {
                    this.fragment.preloadPlayerJob = null;
                }
                return Unit.INSTANCE;
            }
            case 13: {
                if (this.fragment.guideWarmupJob == this.job) {
                    this.fragment.guideWarmupJob = null;
                }
                return Unit.INSTANCE;
            }
            case 14: {
                if (this.fragment.searchDebounceJob == this.job) {
                    this.fragment.searchDebounceJob = null;
                }
                return Unit.INSTANCE;
            }
            case 15: {
                if (this.fragment.playerPreviewUiPrepareJob == this.job) {
                    this.fragment.playerPreviewUiPrepareJob = null;
                }
                return Unit.INSTANCE;
            }
            case 16: {
                if (this.fragment.preloadPlayerJob == this.job) {
                    this.fragment.preloadPlayerJob = null;
                }
                return Unit.INSTANCE;
            }
            case 17: {
                if (this.fragment.bootstrapEpgShellJob == this.job) {
                    this.fragment.bootstrapEpgShellJob = null;
                }
                return Unit.INSTANCE;
            }
            case 18: {
                if (this.fragment.bootstrapEpgShellJob == this.job) {
                    this.fragment.bootstrapEpgShellJob = null;
                }
                return Unit.INSTANCE;
            }
            case 19: {
                // The field is released only on an identity match, but the post below does not
                // depend on that match.
                if (this.fragment.epgBootstrapBrowseTileJob == this.job) {
                    this.fragment.epgBootstrapBrowseTileJob = null;
                }
                // Only a CancellationException triggers DialogCallback mode 12 on epgHostHandler;
                // a normal completion (null) or any other failure posts nothing.
                if (t instanceof CancellationException) {
                    EpgFragment epgFragment = this.fragment;
                    epgFragment.epgHostHandler.post((Runnable)new DialogCallback(epgFragment, 12));
                }
                return Unit.INSTANCE;
            }
            case 20: {
                if (this.fragment.favoritesEditJob == this.job) {
                    this.fragment.favoritesEditJob = null;
                }
                return Unit.INSTANCE;
            }
            // Any mode not listed above ends here and releases bootstrapEpgShellJob, the same as
            // modes 17 and 18.
            default: {
                if (this.fragment.bootstrapEpgShellJob == this.job) {
                    this.fragment.bootstrapEpgShellJob = null;
                }
                return Unit.INSTANCE;
            }
        }
    }
}
