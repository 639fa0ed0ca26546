/*
 * Fetches the latest release of a configured repository from a release API and reports it only
 * when it ships an APK and is newer than the installed version. checkForUpdate fetches and parses
 * the release JSON, derives a display title and a version string, checks the assets with
 * hasApkAsset and compares versions. It returns an AppVersion or null. Network, JSON and package
 * lookup failures propagate to the caller.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.albevo.wavetvplayer.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import updates.AppVersion;

public abstract class UpdateChecker {
   public static final ExecutorService executor = Executors.newSingleThreadExecutor();
   public static final AtomicBoolean checkRunning = new AtomicBoolean(false);
   public static volatile boolean updateCheckPending = false;

   public static AppVersion checkForUpdate(Context context) throws PackageManager.NameNotFoundException, IOException, JSONException {
      // The settings "api_base" and "github_repo" (default: the GitHub API and the repository string) point the check elsewhere.
      SharedPreferences updatePrefs = context.getSharedPreferences("waveo_app_update", Context.MODE_PRIVATE);
      String repo = updatePrefs.getString("github_repo", context.getString(R.string.app_version_github_repo));
      // An empty repository setting turns the check off without any network access.
      if (TextUtils.isEmpty(repo)) {
         return null;
      }
      String url = kotlin.collections.unsigned.CommonHelpers.concat(updatePrefs.getString("api_base", "https://api.github.com/repos/"), repo, "/releases/latest");
      HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
      connection.setRequestProperty("Accept", "application/vnd.github+json");
      connection.setRequestProperty("User-Agent", "Waveo-UpdateChecker");
      // With ten-second connect and read limits, a stalled server ends in an IOException instead
      // of blocking the thread.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);

      try {
         // For an error status getInputStream throws, and the finally block still disconnects.
         InputStream rawStream = connection.getInputStream();
         try (InputStream input = new BufferedInputStream(rawStream)) {
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // The whole body is buffered in memory and decoded as UTF-8 before parsing.
            while(true) {
               int read = input.read(buffer);
               if (read == -1) {
                  break;
               }

               output.write(buffer, 0, read);
            }

            String body = new String(output.toByteArray(), StandardCharsets.UTF_8);
            JSONObject release = new JSONObject(body);
            String tagName = release.optString("tag_name");
            String name = release.optString("name");

            // Display title: release name, falling back to the tag
            String title;
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(title = name.trim())) {
               title = null;
            }
            if (title == null) {
               if (!TextUtils.isEmpty(tagName)) {
                  title = tagName.trim();
                  if (TextUtils.isEmpty(title)) {
                     title = null;
                  }
               } else {
                  title = null;
               }
            }

            // Version to compare: tag, falling back to the title
            String versionText;
            if (TextUtils.isEmpty(tagName) || TextUtils.isEmpty(versionText = tagName.trim())) {
               versionText = null;
            }
            // Example: name "  " with tag "v2.1" gives title and version "v2.1"; name "Spring
            // build" with an empty tag gives "Spring build" for both.
            if (versionText == null) {
               if (!TextUtils.isEmpty(title)) {
                  versionText = title.trim();
                  if (TextUtils.isEmpty(versionText)) {
                     versionText = null;
                  }
               } else {
                  versionText = null;
               }
            }

            // A non-empty title guarantees a version text, because the version falls back to the
            // title.
            if (!TextUtils.isEmpty(title) && hasApkAsset(context, release)) {
               Version installed = Version.parse(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
               // Returns null when the remote version equals or is older than the installed one;
               // only a strictly greater version yields an AppVersion.
               if (Version.parse(versionText).compareVersion(installed) <= 0) {
                  return null;
               }

               return new AppVersion(title);
            }

            return null;
         }
      } finally {
         connection.disconnect();
      }
   }

   /**
    * An asset counts as an APK when its name or download URL ends in .apk (case-sensitive) or when
    * it has the package-archive content type. A missing assets array gives false.
    */
   public static boolean hasApkAsset(Context context, JSONObject release) {
      JSONArray assets = release.optJSONArray("assets");
      if (assets != null) {
         String keyword = context.getString(R.string.app_version_github_asset_keyword).toLowerCase(Locale.US);
         boolean keywordMatched = false;
         int apkCount = 0;

         // Example: keyword tv with assets app.apk and app-tv.apk matches the second. Keyword x
         // with the same two assets matches neither, and with two APKs the result is false.
         for (int index = 0; index < assets.length(); index++) {
            JSONObject asset = assets.optJSONObject(index);
            if (asset != null) {
               String name = asset.optString("name");
               String downloadUrl = asset.optString("browser_download_url");
               String contentType = asset.optString("content_type");
               if (!TextUtils.isEmpty(name) && name.endsWith(".apk") || !TextUtils.isEmpty(downloadUrl) && downloadUrl.endsWith(".apk") || "application/vnd.android.package-archive".equalsIgnoreCase(contentType)) {
                  apkCount++;
                  // With no configured keyword, the first APK found is enough.
                  if (TextUtils.isEmpty(keyword)) {
                     return true;
                  }

                  // optString returns an empty string for absent fields, so these calls never see
                  // null.
                  String lowerName = name.toLowerCase(Locale.US);
                  String lowerUrl = downloadUrl.toLowerCase(Locale.US);
                  if (lowerName.contains(lowerName.isEmpty() ? keyword : keyword) || lowerUrl.contains(keyword)) {
                     keywordMatched = true;
                  }
               }
            }
         }

         // Without a keyword match, a release with exactly one APK still counts
         return keywordMatched || apkCount == 1;
      } else {
         return false;
      }
   }
}
