/*
 * Handles the TV launcher's broadcasts about preview programs. An initialize request only asks
 * TvHomeSync for a browsable sync. A disabled-program broadcast is traced back to a provider id,
 * and only for the resume and favourites rows is the program's content fingerprint stored as
 * suppressed and its id mappings dropped from the TvHomeStateStore preferences before a sync is
 * requested. Other actions are ignored, and without account readiness only an entitlement sync is
 * requested.
 */
package com.albevo.wave_iptv.tvhome;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.text.TextUtils;

import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat.PreviewPrograms;

import app.watchnext.TvHomeSync;

public final class TvHomePreviewProgramReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        boolean initializePrograms = TextUtils.equals(TvContract.ACTION_INITIALIZE_PROGRAMS, action);
        boolean previewProgramDisabled = TextUtils.equals(TvContract.ACTION_PREVIEW_PROGRAM_BROWSABLE_DISABLED, action);
        if (!initializePrograms && !previewProgramDisabled) {
            return;
        }
        if (!TvHomeSync.isAccountReady(context)) {
            TvHomeSync.requestSync(context, "tv_home_entitlement_missing", false, false);
            return;
        }
        if (initializePrograms) {
            TvHomeSync.requestSync(context, "initialize_programs", true, false);
            return;
        }
        long programId;
        try {
            // A malformed extras bundle can throw here, and that case and an id of zero or less
            // end the broadcast without changes.
            programId = intent.getLongExtra(TvContract.EXTRA_PREVIEW_PROGRAM_ID, -1L);
        } catch (RuntimeException ignored) {
            return;
        }
        if (programId <= 0L) {
            return;
        }

        SharedPreferences store = context.getApplicationContext()
                .getSharedPreferences("TvHomeStateStore", Context.MODE_PRIVATE);
        // The stored mapping wins, and the provider id from the program row is used only when that
        // preference is absent or empty.
        String providerId = store.getString("program_provider_" + programId, null);
        PreviewProgram entry = null;
        try {
            Context appContext = context.getApplicationContext();
            Uri programUri = ContentUris.withAppendedId(PreviewPrograms.CONTENT_URI, programId);
            // Any query failure, a null cursor or an empty result leaves entry null, so the code
            // below falls back to stored preference values.
            try (Cursor cursor = appContext.getContentResolver().query(programUri, null, null, null, null)) {
                if (cursor != null) {
                    entry = cursor.moveToFirst() ? PreviewProgram.fromCursor(cursor) : null;
                }
            }
        } catch (Exception ignored) {
            entry = null;
        }
        if (TextUtils.isEmpty(providerId) && entry != null) {
            providerId = entry.getInternalProviderId();
        }
        // Only provider ids with these four prefixes are handled, so programs of any other kind
        // end here untouched.
        boolean syntheticWatchNext = providerId != null && (
                providerId.startsWith("live_resume:") || providerId.startsWith("live_favorites:")
                        || providerId.startsWith("vod_resume:") || providerId.startsWith("vod_favorites:")
        );
        if (!syntheticWatchNext) {
            return;
        }

        if (!TvHomeSync.isAccountReady(context)) {
            TvHomeSync.requestSync(context, "tv_home_entitlement_missing", false, false);
            return;
        }

        String fingerprint;
        if (entry != null) {
            // The hash leaves out the row id, channel id and browsable flag, so two rows that
            // differ only in those columns share a fingerprint.
            ContentValues values = entry.toContentValues();
            values.remove("_id");
            values.remove("channel_id");
            values.remove("browsable");
            fingerprint = Integer.toHexString(values.toString().hashCode());
        } else {
            // With no readable row, the fingerprint last stored for this provider is used instead.
            fingerprint = store.getString("program_fingerprint_" + providerId, null);
        }
        if (!TextUtils.isEmpty(fingerprint)) {
            store.edit().putString("suppressed_fingerprint_" + providerId, fingerprint).apply();
        }

        String storedProviderId = store.getString("program_provider_" + programId, null);
        SharedPreferences.Editor editor = store.edit();
        // Both directions of the mapping are removed: program id to provider, and provider to
        // program id and fingerprint; the suppressed fingerprint written above stays.
        editor.remove("program_provider_" + programId);
        if (!TextUtils.isEmpty(storedProviderId)) {
            editor.remove("program_id_" + storedProviderId);
            editor.remove("program_fingerprint_" + storedProviderId);
        }
        editor.apply();
        TvHomeSync.requestSync(context, "preview_program_disabled", false, false);
    }
}
