/*
 * Reports the result of a sync step on a fragment, with `kind` choosing one of three paths. Kind 0
 * shows an error toast straight away, but only if the fragment is still added, still has a view,
 * and the model still treats the target as current. Kind 1 is a completion step. With an error it
 * posts a kind-2 copy of itself to the main looper; without one it calls AppUtils2.retryPending
 * with 0. Kind 2, and any other value, shows the same error toast once AppUtils2.isReadyForAction
 * passes.
 */
package actions;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.core.PlaylistUtils;
import app.dao.SyncApiException;
import app.dao.SyncManager;
import app.support.AppUtils2;
import app.ui.StreamKey;

import com.bumptech.glide.d_2;

/**
 * Runnable that reports the outcome of a sync action on a fragment; {@code kind} picks the variant.
 */
public final class ErrorNotifier implements Runnable {
    public final Fragment fragment;
    public final SyncManager model;
    public final StreamKey target;
    public final Throwable error;

    public ErrorNotifier(Fragment fragment, SyncManager model, StreamKey target, Throwable error, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.model = model;
        this.target = target;
        this.error = error;
    }

    @Override
        public final void run() {
            switch (kind) {
                case 0:
                {
                    Fragment fragment = this.fragment;
                    if (fragment.isAdded() && fragment.getView() != null && model.isCurrent(target)) {
                        // The message resource comes from the code that
                        // SyncApiException.errorCodeOf pulls out of the error, mapped through
                        // d_2.getErrorMessageRes; 0 is passed as the toast length.
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(d_2.getErrorMessageRes(SyncApiException.errorCodeOf(error))), 0).show();
                    }
                    return;
                }
                case 1:
                {
                    Fragment fragment = this.fragment;
                    if (AppUtils2.isReadyForAction(fragment, model, target)) {
                        Throwable error = this.error;
                        if (error != null) {
                            // The error goes to a fresh kind-2 instance posted to the main looper,
                            // so the toast is built on the main thread whatever thread runs this
                            // branch.
                            new Handler(Looper.getMainLooper()).post(new ErrorNotifier(fragment, model, target, error, 2));
                        } else {
                            // With no error the pending list is reloaded from start 0.
                            AppUtils2.retryPending(fragment, 0);
                        }
                    }
                    return;
                }
                default:
                {
                    Fragment fragment = this.fragment;
                    if (AppUtils2.isReadyForAction(fragment, model, target)) {
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(d_2.getErrorMessageRes(SyncApiException.errorCodeOf(error))), 0).show();
                    }
                    return;
                }
            }
        }
    /**
     * Picks the branch in run: 0, 1, or anything else for the default toast path. Only the
     * constructor sets it.
     */
    public final int kind;
}
