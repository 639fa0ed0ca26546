/*
 * Click handler for menu actions on the My Wave screen, selected by mode. Mode 0 refreshes the
 * selected playlist on the fragment's executor. Mode 1 opens global search with a fade transition.
 * Mode 2 opens a library that depends on the view model's source type. Mode 3 resumes playback of
 * the current item, and the default mode requests that item's trailer URL. Modes 3 and default do
 * nothing while the fragment is busy or has no current item.
 */
package app.epg3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import actions.ErrorHandler;
import actions.ListCombiner;
import app.dao.SyncApiException;
import app.dao.ContentLoader;
import app.dao.SyncManager;
import app.ui.MediaItem2;
import app.ui.StreamKey;
import account.SessionManager;

import java.util.concurrent.ExecutorService;

public final class MenuClickListener implements View.OnClickListener {
    public final int mode;
    public final MyWaveFragment fragment;

    public MenuClickListener(MyWaveFragment myWaveFragment, int mode) {
        this.mode = mode;
        this.fragment = myWaveFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MyWaveFragment myWaveFragment = this.fragment;
                long selectedId = myWaveFragment.playlistSelector.getSelectedId();
                // A selected id of -1 means no playlist is selected, so nothing is queued.
                if (selectedId != -1) {
                    myWaveFragment.executor.execute(new PlaylistRefreshRunnable(myWaveFragment, selectedId, 0));
                    return;
                }
                return;
            case 1:
                Fragment fragment = this.fragment;
                // isAdded guards requireContext, which throws when the fragment is not attached.
                if (fragment.isAdded()) {
                    fragment.startActivity(new Intent(fragment.requireContext(), GlobalSearchActivity.class));
                    // The fade applies only when an activity is present; startActivity has already
                    // run either way.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                MyWaveFragment myWaveFragment2 = this.fragment;
                int listSource = myWaveFragment2.viewModel.resolveSourceType();
                // Source type 4 starts two session loads and combines their results, source type 3
                // shows the library dialog, and any other type does nothing.
                if (listSource == 4) {
                    SyncManager syncManager = SyncManager.getInstance(myWaveFragment2.requireContext());
                    StreamKey streamKey;
                    try {
                        // Lets the catch clause compile; the lookup may throw this without declaring it.
                        if (false) {
                            throw (SyncApiException) null;
                        }
                        streamKey = syncManager.sessionById(SessionManager.getInstance(myWaveFragment2.requireContext()).getActiveUserId());
                    } catch (SyncApiException unused) {
                        return;
                    }
                    long profileId = streamKey.ownerId;
                    // Both ContentLoader jobs, modes 4 and 3, run for the session owner's id.
                    // ListCombiner gets both results together with the fragment and session once
                    // both complete. ErrorHandler runs when either load or the combine step fails.
                    syncManager.runForSession(syncManager.ioExecutor, profileId, new ContentLoader(syncManager, 4)).thenCombine(syncManager.runForSession((ExecutorService) syncManager.lockMap, profileId, new ContentLoader(syncManager, 3)), new ListCombiner(myWaveFragment2, syncManager, streamKey)).exceptionally(new ErrorHandler(0, myWaveFragment2, streamKey, syncManager));
                    return;
                } else if (myWaveFragment2.viewModel.resolveSourceType() == 3) {
                    FragmentManager childFragmentManager = myWaveFragment2.getChildFragmentManager();
                    // The tag check stops repeated clicks from stacking a second dialog. The
                    // dialog is also shown only while isStateSaved() returns false.
                    if (!childFragmentManager.isStateSaved() && childFragmentManager.findFragmentByTag("privavia_library") == null) {
                        PrivaViaLibraryDialogFragment privaViaLibraryDialogFragment = new PrivaViaLibraryDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("start", "home");
                        bundle.putBoolean("media_result", true);
                        privaViaLibraryDialogFragment.setArguments(bundle);
                        privaViaLibraryDialogFragment.show(childFragmentManager, "privavia_library");
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 3:
                MyWaveFragment myWaveFragment3 = this.fragment;
                if (myWaveFragment3.isBusy()) {
                    return;
                }
                MediaItem2 mediaItem2 = myWaveFragment3.currentItem;
                if (mediaItem2 != null) {
                    // The flag is set before startPlayback is called, so it is already true when
                    // playback begins.
                    myWaveFragment3.resumeWatchPending = true;
                    // The second argument is true only when playMode is not 1 and the item has a
                    // source. For example, playMode 1 always passes false.
                    myWaveFragment3.startPlayback(mediaItem2, (myWaveFragment3.viewModel.playMode == 1 || mediaItem2.source == null) ? false : true);
                    return;
                }
                return;
            default:
                MyWaveFragment myWaveFragment4 = this.fragment;
                // While the fragment is busy, the click is ignored.
                if (myWaveFragment4.isBusy()) {
                    return;
                }
                MediaItem2 mediaItem22 = myWaveFragment4.currentItem;
                if (mediaItem22 != null) {
                    myWaveFragment4.requestTrailerUrl(mediaItem22);
                    return;
                }
                return;
        }
    }
}
