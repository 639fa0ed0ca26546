/*
 * Turns a launch of the old live player into a launch of the next screen. It reads the playback
 * parameters from the incoming intent and, if the saved state holds a position, rebuilds them with
 * that position. It then builds the new intent with MediaUtils.buildEpgIntent and copies over a
 * fixed set of search-origin and startup extras. Any restored position and play flag are added as
 * extras, the new screen is started, and this activity finishes itself.
 */
package com.albevo.wave_iptv.player.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.common.media.MediaUtils;

import app.playback.PlaybackParams;
import app.playback.PlaybackRequest;

/**
 * Forwards launches aimed at the old live player to the player shell, carrying over the launch
 * extras and any saved playback position and play state.
 */
public final class LegacyLivePlayerRedirectActivity extends Activity {
    /**
     * Copies the flag only when the source has it, so a missing key stays missing in the target
     * instead of becoming false.
     */
    public static void copyBooleanExtra(Intent source, Intent target, String key) {
        if (source.hasExtra(key)) target.putExtra(key, source.getBooleanExtra(key, false));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        PlaybackParams params = PlaybackParams.fromIntent(source);
        Long restoredPositionMs = null;
        if (savedInstanceState != null && savedInstanceState.containsKey("player_position")) {
            // Negative saved positions are clamped, so -500 becomes 0.
            long position = Math.max(0L, savedInstanceState.getLong("player_position"));
            restoredPositionMs = position;
            PlaybackRequest builder = params.toBuilder();
            // The clamped position goes into the builder's recordedDurationMs field, and the
            // parameters are rebuilt from the builder.
            builder.recordedDurationMs = position;
            params = new PlaybackParams(builder);
        }
        boolean returnToResults = source != null && source.getBooleanExtra("returnToSearchResultsOnBack", false);
        Intent next = MediaUtils.buildEpgIntent(this, params, returnToResults);
        if (source != null) {
            copyBooleanExtra(source, next, "restoreSearchResultFocus");
            // The ids are copied with their own types, int for the channel and long for the
            // playlist and user, because only a getter of the matching type returns the stored
            // value.
            if (source.hasExtra("searchOriginChannelId"))
                next.putExtra("searchOriginChannelId", source.getIntExtra("searchOriginChannelId", -1));
            if (source.hasExtra("searchOriginPlaylistId"))
                next.putExtra("searchOriginPlaylistId", source.getLongExtra("searchOriginPlaylistId", -1L));
            if (source.hasExtra("searchOriginUserId"))
                next.putExtra("searchOriginUserId", source.getLongExtra("searchOriginUserId", -1L));
            copyBooleanExtra(source, next, "networkConnected");
            copyBooleanExtra(source, next, "fastPath");
            copyBooleanExtra(source, next, "fromSplash");
            copyBooleanExtra(source, next, "extraWarmStartupEpg");
            copyBooleanExtra(source, next, "extraSuppressStartupIntegratedMenu");
            copyBooleanExtra(source, next, "extraAwaitStartupPlayerReturn");
        }
        if (restoredPositionMs != null) next.putExtra("extraRestoredPositionMs", restoredPositionMs.longValue());
        // The play flag is forwarded only when the saved state holds the key and it reads true;
        // with no key, no extra is added.
        if (savedInstanceState != null && savedInstanceState.containsKey("player_playing")
                && savedInstanceState.getBoolean("player_playing", true)) {
            next.putExtra("extraRestoredPlayWhenReady", true);
        }
        startActivity(next);
        // Finishing right after starting the new screen means this activity never stays in the
        // back stack.
        finish();
    }
}
