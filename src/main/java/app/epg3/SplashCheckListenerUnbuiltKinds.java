// Statements of SplashCheckListener.onSuccess (outcome 3: the premium refresh acknowledgement) that cannot compile
// here: its success listener, androidx.fragment.app.g_2 kind 9 (activity, link store, request, session), exists
// nowhere, and what it stores decides entitlement. The session/entitlement check that guarded the request moved with
// it, word for word; the staying code defers the refresh. It stands here as it is (only the lines that moved), out of
// the build.
package app.epg3;

import android.text.TextUtils;

import com.albevo.wave_iptv.SplashActivity;

import app.sync3.PlaylistLinkStore;
import app.sync3.SyncSession;
import app.util.AppUtils;
import playlistui.ViewFader;

final class SplashCheckListenerUnbuiltKinds {
    // In onSuccess, outcome 3, after sessionId is chosen (this.request = request).
    static void acknowledge(SplashActivity activity, PlaylistLinkStore playlistLinkStore, ViewFader request,
            SyncSession syncSession, String sessionId) {
                // With no session, no usable id or no entitlement, the refresh is deferred and no
                // request is sent.
                if (syncSession == null || TextUtils.isEmpty(sessionId) || !AppUtils.hasEntitlement(activity.getApplicationContext())) {
                    activity.runOrFallback("fast_check_missing_session", null, "_remote_ack_premium_refresh_deferred");
                    return;
                } else {
                    activity.getAckClient().callOnExecutor(sessionId).addOnSuccessListener(new androidx.fragment.app.g_2(9, activity, playlistLinkStore, request, syncSession)).addOnFailureListener(new SplashFailureListener(activity, 1));
                    return;
                }
    }
}
