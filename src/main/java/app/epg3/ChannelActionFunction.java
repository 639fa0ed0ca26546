/*
 * Holds one channel action from the EPG screen as a deferred Kotlin Function0, picked by an
 * integer kind that is fixed when the object is built. Each invoke() sends the stored
 * PlaybackParams to one EpgFragment method or to the fragment's LivePlaybackCoordinatorViewModel,
 * and always returns Unit.INSTANCE. Kinds 0 to 6 each have their own branch, and every other value
 * falls through to recording.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.viewmodels.LivePlaybackCoordinatorViewModel;

import app.playback.PlaybackParams;
import app.playback.ScreenMode;
import app.playlist.ValueHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class ChannelActionFunction implements Function0 {
    public final int kind;
    public final EpgFragment fragment;
    /**
     * The channel the action applies to; every branch passes this same object on.
     */
    public final PlaybackParams state;

    public ChannelActionFunction(EpgFragment fragment, PlaybackParams state, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        PlaybackParams pendingAction = this.state;
        // Kind mapping: 0 plays, 1 toggles favorite, 2 toggles hidden, 3 selects for multi-screen,
        // 4 shows info, 5 opens fullscreen preview, 6 opens catch-up; anything else records.
        switch (kind) {
            case 0: {
                Regex regex = EpgFragment.REGEX;
                this.fragment.playChannel(pendingAction);
                return Unit.INSTANCE;
            }
            case 1: {
                Regex regex = EpgFragment.REGEX;
                this.fragment.toggleFavorite(pendingAction);
                return Unit.INSTANCE;
            }
            case 2: {
                Regex regex = EpgFragment.REGEX;
                this.fragment.toggleHidden(pendingAction);
                return Unit.INSTANCE;
            }
            case 3: {
                Regex regex = EpgFragment.REGEX;
                // The channel is made the selected one before multiScreenState is given a new
                // ValueHolder, so anything reacting to that value sees the selection already in
                // place.
                LivePlaybackCoordinatorViewModel model = this.fragment.getPlaybackCoordinator();
                model.setSelectedChannel(pendingAction);
                model.multiScreenState.setValue(new ValueHolder(pendingAction));
                return Unit.INSTANCE;
            }
            case 4: {
                Regex regex = EpgFragment.REGEX;
                this.fragment.showChannelInfo(pendingAction);
                return Unit.INSTANCE;
            }
            case 5: {
                Regex regex = EpgFragment.REGEX;
                LivePlaybackCoordinatorViewModel fragmentViewModel = this.fragment.getPlaybackCoordinator();
                // The view mode is switched to FULLSCREEN before the channel is selected and
                // previewState is set, so observers of the preview find fullscreen mode already
                // active.
                fragmentViewModel.viewMode.setValue(ScreenMode.FULLSCREEN);
                fragmentViewModel.setSelectedChannel(pendingAction);
                fragmentViewModel.previewState.setValue(new ValueHolder(pendingAction));
                return Unit.INSTANCE;
            }
            case 6: {
                Regex regex = EpgFragment.REGEX;
                this.fragment.openCatchup(pendingAction);
                return Unit.INSTANCE;
            }
            // Reached by 7 and by any other value outside 0 to 6, negatives included, so an
            // unexpected kind starts a recording rather than failing.
            default: {
                Regex regex = EpgFragment.REGEX;
                this.fragment.recordChannel(pendingAction);
                return Unit.INSTANCE;
            }
        }
    }
}
