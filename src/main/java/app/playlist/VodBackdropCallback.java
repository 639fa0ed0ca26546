/*
 * RxJava consumer that passes a loaded backdrop string, tagged with a profile id and two keys, to
 * the VOD browse view model. Mode 0 forwards the emitted value cast to String. Any other mode
 * ignores what it receives, so the same handler also serves the error path.
 */
package app.playlist;

import com.albevo.wave_iptv.viewmodels.VodBrowseBackdropViewModel;

import io.reactivex.functions.Consumer;

public final class VodBackdropCallback implements Consumer {
    public final VodBrowseBackdropViewModel viewModel;
    public final long profileId;
    public final String primaryKey;
    public final String secondaryKey;
    public final int mode;

    public VodBackdropCallback(VodBrowseBackdropViewModel viewModel, long profileId, String primaryKey, String secondaryKey, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.profileId = profileId;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                viewModel.onBackdropLoaded(profileId, primaryKey, secondaryKey, (String) obj);
                return;
            default:
                // on error an empty value is passed on
                viewModel.onBackdropLoaded(profileId, primaryKey, secondaryKey, "");
                return;
        }
    }
}
