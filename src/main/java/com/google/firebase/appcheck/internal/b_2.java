package com.google.firebase.appcheck.internal;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wavetvplayer.R;

import java.lang.ref.WeakReference;

import app.core.PlaylistUtils;

/**
 * Failure listener of SubscriptionActivity.signInWithGoogle (kind 2): holds the activity weakly and
 * whether the sign-in was interactive. A failed interactive sign-in shows the same generic sign-in
 * error that signInWithGoogle shows for an account without a token; a background one stays silent.
 */
public final class b_2 implements OnFailureListener {
    public final int kind;
    public final WeakReference activityRef;
    public final boolean interactive;

    public b_2(int kind, WeakReference activityRef, boolean interactive) {
        this.kind = kind;
        this.activityRef = activityRef;
        this.interactive = interactive;
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 2: {
                SubscriptionActivity activity = (SubscriptionActivity) activityRef.get();
                if (interactive && SubscriptionActivity.isActivityUsable(activity)) {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.cloud_sync_sign_in_error_generic), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                // Unknown kind: does nothing (W4).
                break;
        }
    }
}
