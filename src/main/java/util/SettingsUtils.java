package util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.albevo.wave_iptv.trakt.TraktSyncWorker;

import java.io.File;

/** Helpers of the settings screen: backup destinations given as text, and the Trakt sync start. */
public final class SettingsUtils {
    private SettingsUtils() {
    }

    /** The destination as a content URI that a persistable grant can be taken on, else null. */
    public static Uri parsePersistableUri(String rawPath) {
        Uri uri = parseDocumentUri(rawPath);
        return uri != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()) ? uri : null;
    }

    /** The destination parsed as a URI, or null when it is empty. */
    public static Uri parseDocumentUri(String rawPath) {
        if (rawPath == null || TextUtils.isEmpty(rawPath.trim())) {
            return null;
        }
        return Uri.parse(rawPath.trim());
    }

    /** The destination as a local directory: an absolute path or a file URI; else null. */
    public static File toLocalDirectory(String rawPath) {
        if (rawPath == null || TextUtils.isEmpty(rawPath.trim())) {
            return null;
        }
        String value = rawPath.trim();
        if (value.startsWith("/")) {
            return new File(value);
        }
        Uri uri = Uri.parse(value);
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()) && TextUtils.isEmpty(uri.getAuthority())) {
            String path = uri.getPath();
            return path != null && path.startsWith("/") ? new File(path) : null;
        }
        return null;
    }

    /**
     * Queues a Trakt sync of one user on TraktSyncWorker, as the unique work that
     * TraktSyncUtils.cancelManualSync cancels; a sync already queued for the user is replaced.
     */
    public static void startSync(long userId, Context context, boolean manual) {
        if (userId <= 0) {
            return;
        }
        Data input = new Data.Builder()
                .putLong("trakt_user_id", userId)
                .putBoolean("trakt_manual", manual)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TraktSyncWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(input)
                .build();
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniqueWork("trakt_manual_sync_" + userId, ExistingWorkPolicy.REPLACE, request);
    }
}
