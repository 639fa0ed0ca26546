/*
 * Finds, launches and remembers external video players. Discovery sends VIEW intents to the
 * package manager through queryPlayers. That drops this app's own activities, removes duplicates
 * by a "package/activity" key and sorts with EpgSortComparator. findAllPlayers combines many
 * sample queries so it also catches players that register only for certain schemes or MIME types.
 * Launching turns local file URIs into FileProvider content URIs, grants read access to the chosen
 * package and starts an explicit intent. Saved choices live in the "IPTVPrefs" SharedPreferences
 * under keys the caller passes. The clear methods and shouldOpenVodExternally use fixed keys.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.albevo.wavetvplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.epg2.EpgSortComparator;
import stalker.StalkerUtils;

public abstract class PlayerIntents {
    /**
     * Sample URIs in both https and http form, used only to probe which activities accept such
     * links.
     */
    public static final Uri[] sampleVideoUris = {Uri.parse("https://example.com/video.mp4"), Uri.parse("http://example.com/video.mp4")};
    public static final Uri[] sampleHlsUris = {Uri.parse("https://example.com/live/stream.m3u8"), Uri.parse("http://example.com/live/stream.m3u8")};
    public static final Uri[] sampleStreamUris = {Uri.parse("rtsp://example.com/live"), Uri.parse("rtmp://example.com/live")};


    /**
     * Appends each entry whose "package/activity" key has not been seen, and records the key in
     * seen. Sharing one seen set across calls means later queries add only players that are still
     * new. Null entries and entries without activityInfo are skipped.
     */
    public static void addUniqueResolves(ArrayList<ResolveInfo> resolves, HashSet<String> seen, ArrayList<ResolveInfo> newResolves) {
        Iterator iterator = newResolves.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            if (info != null) {
                ActivityInfo activity = info.activityInfo;
                if (activity != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(activity.packageName);
                    sb.append("/");
                    sb.append(info.activityInfo.name);
                    String key = sb.toString();
                    if (seen.add(key)) {
                        resolves.add(info);
                    }
                }
            }
        }
    }

    /**
     * Uses setDataAndType when both parts are present, because Intent.setData clears the type and
     * setType clears the data. Calling them one after the other would lose the first value. When
     * both are missing, the intent has only the action and the read-grant flag.
     */
    public static Intent createViewIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri != null && !TextUtils.isEmpty(mimeType)) {
            intent.setDataAndType(uri, mimeType);
        } else if (uri != null) {
            intent.setData(uri);
        } else if (!TextUtils.isEmpty(mimeType)) {
            intent.setType(mimeType);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;

    }

    /**
     * Also removes the always-open-VOD flag, so shouldOpenVodExternally returns false afterwards.
     */
    public static void clearExternalPlayer(Context context) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().remove("pref_external_player_package").remove("pref_external_player_activity").remove("pref_external_player_always_open_vod").apply();
    }

    public static void clearTrailerPlayer(Context context) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().remove("pref_trailer_player_package").remove("pref_trailer_player_activity").apply();
    }

    /**
     * Acts only on content URIs with a non-empty target package. It grants on the URI itself, then
     * also on the tree root when the URI comes from a document tree. Each grant is attempted
     * separately, and a failure in one, such as a non-tree URI, is ignored.
     */
    public static void grantUriPermissions(Context context, Uri uri, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if ((uri == null) || (!"content".equalsIgnoreCase(uri.getScheme()))) {
            return;
        }
        try {
            context.grantUriPermission(packageName, uri, 129);
        } catch (Exception localException1) {
        }
        try {
            String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
            if ((!TextUtils.isEmpty(treeDocumentId)) && (!TextUtils.isEmpty(uri.getAuthority()))) {
                context.grantUriPermission(packageName, DocumentsContract.buildTreeDocumentUri(uri.getAuthority(), treeDocumentId), 129);
            }
        } catch (Exception localException2) {
        }
    }

    /**
     * Returns false for a null URI or when startActivity throws. For a Stalker-scheme URI it shows
     * a toast and returns true without launching, because that stream cannot go to an outside
     * player. component must not be null.
     */
    public static boolean launchPlayer(Activity activity, ComponentName component, Uri uri, String mimeType) {
        if (uri == null) {
            return false;
        }
        if (StalkerUtils.isStalkerScheme(uri)) {
            PlaylistUtils.makeToast(activity, R.string.stalker_external_player_unavailable_message, 1).show();
            return true;
        }
        // Converts before granting so that the permission covers the URI actually sent in the
        // intent.
        uri = toShareableUri(activity, uri);
        grantUriPermissions(activity, uri, component.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(mimeType)) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The explicit component makes the chosen player open directly, with no chooser.
        intent.setComponent(component);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns the resolve entry into a component. An entry without activityInfo gives false.
     */
    public static boolean launchResolved(Activity activity, ResolveInfo resolveInfo, Uri uri, String mimeType) {
        if (resolveInfo.activityInfo == null) {
            return false;
        }
        return launchPlayer(activity, new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name), uri, mimeType);
    }

    /**
     * Queries with flags 0. Entries from this app's own package are left out so the app never
     * offers itself as an external player.
     */
    public static ArrayList<ResolveInfo> queryPlayers(Context context, Intent intent) {
        List<ResolveInfo> query = context.getPackageManager().queryIntentActivities(intent, 0);
        ArrayList<ResolveInfo> result = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        String packageName = context.getPackageName();
        Iterator iterator = query.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            if (info != null) {
                ActivityInfo activity = info.activityInfo;
                if (activity != null && !packageName.equals(activity.packageName)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(info.activityInfo.packageName);
                    sb.append("/");
                    sb.append(info.activityInfo.name);
                    String key = sb.toString();
                    if (seen.add(key)) {
                        result.add(info);
                    }
                }
            }
        }
        // The comparator needs the package manager, presumably to order by label, so the list
        // order is stable for display.
        Collections.sort(result, new EpgSortComparator(context.getPackageManager(), 16));
        return result;
    }

    public static ArrayList<ResolveInfo> findPlayers(Context paramContext, Uri paramUri) {
        if (StalkerUtils.isStalkerScheme(paramUri)) {
            return findAllPlayers(paramContext);
        }
        Uri shareable = toShareableUri(paramContext, paramUri);
        if (shareable == null && !TextUtils.isEmpty("video/*")) {
            String mime = "video/*".toLowerCase(Locale.ROOT);
            if (mime.startsWith("video/") || "application/vnd.apple.mpegurl".equals(mime) || "application/x-mpegURL".toLowerCase(Locale.ROOT).equals(mime)) {
                return findAllPlayers(paramContext);
            }
        }

        return queryPlayers(paramContext, createViewIntent(shareable, "video/*"));
    }

    public static ArrayList<ResolveInfo> findAllPlayers(Context paramContext) {
        ArrayList<ResolveInfo> localArrayList = new ArrayList<>();
        HashSet<String> localHashSet = new HashSet<>();
        addUniqueResolves(localArrayList, localHashSet, queryPlayers(paramContext, createViewIntent(null, "video/*")));
        Uri[] arrayOfUri = sampleVideoUris;
        int i = arrayOfUri.length;
        int j = 0;
        int k;
        for (k = 0; k < i; k++) {
            addUniqueResolves(localArrayList, localHashSet, queryPlayers(paramContext, createViewIntent(arrayOfUri[k], "video/*")));
        }
        arrayOfUri = sampleHlsUris;
        i = arrayOfUri.length;
        for (k = j; k < i; k++) {
            Uri localUri = arrayOfUri[k];
            addUniqueResolves(localArrayList, localHashSet, queryPlayers(paramContext, createViewIntent(localUri, "video/*")));
            addUniqueResolves(localArrayList, localHashSet, queryPlayers(paramContext, createViewIntent(localUri, "application/vnd.apple.mpegurl")));
            addUniqueResolves(localArrayList, localHashSet, queryPlayers(paramContext, createViewIntent(localUri, "application/x-mpegURL")));
        }
        arrayOfUri = sampleStreamUris;
        i = arrayOfUri.length;
        for (j = 0; j < i; j++) {
            addUniqueResolves(localArrayList, localHashSet, queryPlayers(paramContext, createViewIntent(arrayOfUri[j], null)));
        }
        Collections.sort(localArrayList, new EpgSortComparator(paramContext.getPackageManager(), 16));
        return localArrayList;
    }

    public static ArrayList<ResolveInfo> findYoutubePlayers(Context paramContext) {
        Uri localUri = Uri.parse("vnd.youtube:video");
        ArrayList<ResolveInfo> localArrayList = new ArrayList<>();
        HashSet<String> localHashSet = new HashSet<>();
        Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
        localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        addUniqueResolves(localArrayList, localHashSet, queryPlayers(paramContext, localIntent));
        localIntent = new Intent("android.intent.action.VIEW");
        localIntent.setDataAndType(localUri, "video/*");
        localIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        addUniqueResolves(localArrayList, localHashSet, queryPlayers(paramContext, localIntent));
        Collections.sort(localArrayList, new EpgSortComparator(paramContext.getPackageManager(), 16));
        return localArrayList;
    }

    /**
     * Returns a component only when both stored strings are non-empty, otherwise null.
     */
    public static ComponentName loadSavedPlayer(Context paramContext, String packagePrefKey, String activityPrefKey) {
        SharedPreferences prefs = paramContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String packageName = prefs.getString(packagePrefKey, (String) null);
        String activityName = prefs.getString(activityPrefKey, (String) null);
        if (!TextUtils.isEmpty((CharSequence) packageName) && !TextUtils.isEmpty((CharSequence) activityName)) {
            return new ComponentName(packageName, activityName);
        }
        return null;
    }

    public static Uri toShareableUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "file".equalsIgnoreCase(scheme)) {
            File file = null;
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    file = new File(path);
                }
            } else if (TextUtils.isEmpty(uri.getScheme())) {
                String uriString = uri.toString();
                if (!TextUtils.isEmpty(uriString)) {
                    file = new File(uriString);
                }
            }
            if (file != null && file.exists()) {
                try {
                    return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                } catch (IllegalArgumentException e) {
                    return uri;
                }
            }
        }
        return uri;
    }

    /**
     * An entry without activityInfo removes both keys instead of storing partial data. info must
     * not be null. apply writes asynchronously.
     */
    public static void savePlayer(Context context, String packagePrefKey, String activityPrefKey, ResolveInfo info) {
        SharedPreferences.Editor edit = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
        if (info.activityInfo == null) {
            edit.remove(packagePrefKey);
            edit.remove(activityPrefKey);
        } else {
            edit.putString(packagePrefKey, info.activityInfo.packageName);
            edit.putString(activityPrefKey, info.activityInfo.name);
        }
        edit.apply();
    }

    /**
     * True only when the always-open-VOD flag is set and a complete external player is saved. A
     * ClassCastException from a key holding a value of the wrong type yields false.
     */
    public static boolean shouldOpenVodExternally(Context context) {
        try {
            return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("pref_external_player_always_open_vod", false) && loadSavedPlayer(context, "pref_external_player_package", "pref_external_player_activity") != null;
        } catch (ClassCastException unused) {
        }
        return false;
    }
}
