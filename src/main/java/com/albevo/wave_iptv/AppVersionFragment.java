/*
 * Shows the installed version of this app, checks a GitHub-style releases API for the latest
 * release, and downloads, verifies and installs its APK. The three buttons get click listeners
 * tagged 0, 1 and 2, and checkForUpdates queues a background task on updateExecutor. Results come
 * back as small holder objects: fetchLatestRelease builds one with the release name, parsed
 * Version and download URL, which showLatestRelease reads, and downloadApk builds one with the
 * file name and content Uri, which installApk reads. The volatile flags checkInProgress and
 * progressVisible are shared between background work and the UI thread, and refresh reads them.
 * Both executors are stopped in onDestroy.
 */
package com.albevo.wave_iptv;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.media3.effect.ViewActionTask;

import com.google.protobuf.ThrowHelper;
import com.albevo.wavetvplayer.R;

import wave.epg.EpgRoomDao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.epg3.UiActionTask;
import app.epg3.AppVersionClickListener;
import app.epg3.CodedException;
import app.epg3.TextTriple;
import app.epg3.Version;

import app.core.PlaylistUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionFragment extends Fragment {

    /**
     * Used both as the data type of the install intent and to recognise release assets as APKs
     * when their URL has no .apk suffix.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Default API root. fetchLatestRelease appends the repository and "/releases/latest" to it,
     * and a stored "api_base" preference replaces it.
     */
    private static final String GITHUB_API_BASE_URL = "https://api.github.com/repos/";

    /**
     * Set by showLatestRelease. Its primary is the release name and its secondary is the parsed
     * Version.
     */
    public EpgRoomDao latestRelease;
    /**
     * Cleared at the start of each check. installApk expects primary to be the file name and
     * secondary the content Uri, which is the layout downloadApk returns.
     */
    public EpgRoomDao downloadResult;

    public TextView currentVersionView;
    public TextView githubVersionView;
    public TextView updateStatusView;
    public TextView diagnosticsTitleView;
    public TextView diagnosticsNoteView;
    public TextView diagnosticsReportView;
    public TextView diagnosticsQrCaptionView;
    public ProgressBar progressBar;
    public ImageView diagnosticsQrView;

    public Button checkUpdatesButton;
    public Button downloadApkButton;
    public Button openInstallSettingsButton;
    public Button refreshDiagnosticsButton;
    public Button copyDiagnosticsButton;

    /**
     * Each single-thread executor runs its tasks one at a time in the order they were submitted.
     */
    public final ExecutorService updateExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * These are volatile because background tasks and the UI thread both touch them. refresh reads
     * both before resetting the button and the progress bar.
     */
    public volatile boolean checkInProgress = false;
    public volatile boolean progressVisible = false;

    public String currentVersion = "";
    /**
     * Starts at 0.0.0 so comparisons have a value before onCreateView reads the installed version,
     * or when it cannot be read.
     */
    public Version currentVersionParsed = new Version(new int[]{0, 0, 0});

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_app_version, container, false);
        currentVersionView = view.findViewById(R.id.tvCurrentVersion);
        githubVersionView = view.findViewById(R.id.tvGithubVersion);
        updateStatusView = view.findViewById(R.id.tvUpdateStatus);
        diagnosticsTitleView = view.findViewById(R.id.tvDiagnosticsTitle);
        diagnosticsNoteView = view.findViewById(R.id.tvDiagnosticsNote);
        diagnosticsReportView = view.findViewById(R.id.tvDiagnosticsReport);
        diagnosticsQrCaptionView = view.findViewById(R.id.tvDiagnosticsQrCaption);
        progressBar = view.findViewById(R.id.progressUpdate);
        diagnosticsQrView = view.findViewById(R.id.ivDiagnosticsQr);
        checkUpdatesButton = view.findViewById(R.id.btnCheckUpdates);
        downloadApkButton = view.findViewById(R.id.btnDownloadApk);
        openInstallSettingsButton = view.findViewById(R.id.btnOpenInstallSettings);
        refreshDiagnosticsButton = view.findViewById(R.id.btnRefreshDiagnostics);
        copyDiagnosticsButton = view.findViewById(R.id.btnCopyDiagnostics);

        // The download and install-settings buttons start hidden. showLatestRelease shows the
        // first only for a newer release, and installApk shows the second only when install
        // permission is missing.
        downloadApkButton.setVisibility(View.GONE);
        openInstallSettingsButton.setVisibility(View.GONE);
        // Unlike the views above, the diagnostics views are null-checked, so the screen still
        // builds if the layout lacks any of them. All of them start hidden.
        if (diagnosticsTitleView != null) {
            diagnosticsTitleView.setVisibility(View.GONE);
        }
        if (diagnosticsNoteView != null) {
            diagnosticsNoteView.setVisibility(View.GONE);
        }
        if (diagnosticsReportView != null) {
            diagnosticsReportView.setVisibility(View.GONE);
        }
        if (diagnosticsQrCaptionView != null) {
            diagnosticsQrCaptionView.setVisibility(View.GONE);
        }
        if (diagnosticsQrView != null) {
            diagnosticsQrView.setImageDrawable(null);
            diagnosticsQrView.setVisibility(View.GONE);
        }
        if (refreshDiagnosticsButton != null) {
            refreshDiagnosticsButton.setVisibility(View.GONE);
        }
        if (copyDiagnosticsButton != null) {
            copyDiagnosticsButton.setVisibility(View.GONE);
        }

        // getContext is null when the fragment is detached. In that case the unknown label and
        // 0.0.0 are used.
        Context context = getContext();
        String unknownVersionLabel = getString(R.string.app_version_latest_unknown);
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                String rawCurrentVersion = packageInfo.versionName;
                // versionName may be null, and then the unknown label is shown and parsed instead.
                // For example, versionName "1.4.2" is shown as is and parsed by Version.parse.
                currentVersion = rawCurrentVersion != null ? rawCurrentVersion : unknownVersionLabel;
                currentVersionParsed = Version.parse(currentVersion);
            } catch (PackageManager.NameNotFoundException e) {
                currentVersion = unknownVersionLabel;
                currentVersionParsed = new Version(new int[]{0, 0, 0});
            }
        } else {
            currentVersion = unknownVersionLabel;
            currentVersionParsed = new Version(new int[]{0, 0, 0});
        }
        currentVersionView.setText(getString(R.string.app_version_current, currentVersion));
        githubVersionView.setText(getString(R.string.app_version_source_github, unknownVersionLabel));
        updateStatusView.setText("");

        // Each listener gets this fragment and an action code: 0 for the check button, 1 for the
        // download button, 2 for the install-settings button.
        checkUpdatesButton.setOnClickListener(new AppVersionClickListener(this, 0));
        downloadApkButton.setOnClickListener(new AppVersionClickListener(this, 1));
        openInstallSettingsButton.setOnClickListener(new AppVersionClickListener(this, 2));

        return view;
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running check or download and drops any queued tasks before the
        // fragment goes away.
        ioExecutor.shutdownNow();
        updateExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Runs on the UI thread. It marks a check as running, shows the checking status and an
     * indeterminate bar, then hands the network work to updateExecutor.
     */
    public final void checkForUpdates() {
        // A second click while a check is running returns here, so at most one check task is
        // queued at a time.
        if (checkInProgress || getContext() == null) {
            return;
        }
        checkInProgress = true;
        checkUpdatesButton.setEnabled(false);
        // No download result from an earlier check is kept once a new check starts.
        downloadResult = null;
        setStatusText(getString(R.string.app_version_checking));
        // The indeterminate bar is shown only when no bar is already visible, so a bar that is
        // already showing is left as it is.
        if (!progressVisible) {
            updateProgress(0, true, true);
        }

        // The background task gets the application context, so it does not depend on the fragment
        // staying attached for its Context.
        final Context appContext = requireContext().getApplicationContext();
        updateExecutor.submit(new UiActionTask(this, appContext, 3));
    }

    /**
     * Blocks on network and disk, so it must not run on the UI thread. It downloads the APK into
     * an "updates" directory and sends percentage progress to the UI thread. It then checks the
     * archive's package name, version code and signing certificates against the installed app, and
     * returns the file name, content Uri and file.
     */
    public final EpgRoomDao downloadApk(Context context, String downloadUrl, String version) throws IOException, CodedException {
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.setRequestProperty("User-Agent", "Waveo-Updater");
        // HttpURLConnection does not follow redirects that switch protocol, so the 3xx branch
        // below follows the Location header itself by calling this method again.
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Characters outside letters, digits, dot, underscore and hyphen collapse into one
        // underscore. For example, "v1.2 beta/3" becomes "waveo-tv-v1.2_beta_3.apk".
        String normalizedVersion = version.replaceAll("[^0-9A-Za-z._-]+", "_");
        String fileName = String.format(Locale.US, "waveo-tv-%s.apk", normalizedVersion);

        int responseCode = connection.getResponseCode();
        // A 3xx with a Location header recurses with the same version. An empty Location goes to
        // the helper's error path.
        if (responseCode >= 300 && responseCode < 400) {
            String redirectUrl = connection.getHeaderField("Location");
            connection.disconnect();
            if (!TextUtils.isEmpty(redirectUrl)) {
                return downloadApk(context, redirectUrl, version);
            }
            ThrowHelper.throwIllegalStateMessage("Redirection GitHub invalide");
            return null;
        }
        // For a 4xx or 5xx code, the connection is closed before the code is reported.
        if (responseCode >= 400) {
            connection.disconnect();
            ThrowHelper.throwIllegalStateMessage("Telechargement refuse, code HTTP " + responseCode);
            return null;
        }

        // This is -1 when the server sends no length, and then the progress updates below are
        // skipped.
        int totalLength = connection.getContentLength();
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // cache dir is used instead.
        File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDir == null) {
            downloadsDir = context.getCacheDir();
        }
        File updatesDir = new File(downloadsDir, "updates");
        if (!updatesDir.exists() && !updatesDir.mkdirs()) {
            connection.disconnect();
            ThrowHelper.throwIomError("Unable to create Downloads directory");
            return null;
        }

        // Every older .apk in the updates directory is deleted so only the new download remains.
        // Failed deletes are ignored.
        File[] cachedFiles = updatesDir.listFiles();
        if (cachedFiles != null) {
            for (File cached : cachedFiles) {
                if (cached != null && cached.getName().endsWith(".apk")) {
                    cached.delete();
                }
            }
        }

        File apkFile = new File(updatesDir, fileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // Try-with-resources closes both streams, and the finally block disconnects even when
        // reading fails.
        try (InputStream input = new BufferedInputStream(connection.getInputStream());
             FileOutputStream output = new FileOutputStream(apkFile)) {
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                downloaded += read;
                if (totalLength > 0) {
                    // For example, 4,096,000 of 8,192,000 bytes gives 50. The long product avoids
                    // int overflow on large files, and min caps the value at 100 if the server
                    // understated the length.
                    int progress = (int) ((downloaded * 100) / totalLength);
                    progress = Math.min(progress, 100);
                    final int currentProgress = progress;
                    // This is checked on every chunk because the fragment can detach during the
                    // download, and requireActivity would throw then.
                    if (isAdded()) {
                        requireActivity().runOnUiThread(new ViewActionTask(this, currentProgress, 11));
                    }
                }
            }
            output.flush();
        } finally {
            connection.disconnect();
        }

        PackageManager packageManager = context.getPackageManager();
        // From API 28, signers come through signingInfo; older releases fill the signatures array.
        // The same flag is used for both packages, so getSignatureHashes compares like with like.
        int lookupFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES
                : PackageManager.GET_SIGNATURES;
        PackageInfo remotePackageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), lookupFlags);
        // getPackageArchiveInfo returns null when the file cannot be parsed as an APK.
        if (remotePackageInfo == null) {
            throw new CodedException(R.string.app_version_invalid_apk);
        }
        String expectedPackage = context.getPackageName();
        if (!expectedPackage.equals(remotePackageInfo.packageName)) {
            throw new CodedException(R.string.app_version_wrong_package);
        }

        try {
            PackageInfo installedPackageInfo = packageManager.getPackageInfo(expectedPackage, lookupFlags);
            // Version codes are compared here, not version names. A remote code equal to or below
            // the installed one is rejected.
            long remoteVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? remotePackageInfo.getLongVersionCode()
                    : remotePackageInfo.versionCode;
            long currentVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? installedPackageInfo.getLongVersionCode()
                    : installedPackageInfo.versionCode;
            if (remoteVersion <= currentVersionCode) {
                throw new CodedException(R.string.app_version_older_or_same);
            }
            // The certificate sets must match exactly. An empty remote set fails even if the
            // installed set is also empty.
            HashSet<String> remoteSignatures = getSignatureHashes(remotePackageInfo);
            HashSet<String> installedSignatures = getSignatureHashes(installedPackageInfo);
            if (remoteSignatures.isEmpty() || !remoteSignatures.equals(installedSignatures)) {
                throw new CodedException(R.string.app_version_signature_mismatch);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new CodedException(R.string.app_version_invalid_apk);
        }

        // The authority is the package name plus ".fileprovider". The content Uri lets the
        // installer read a file in storage that belongs to this app.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        return new EpgRoomDao(fileName, apkUri, apkFile, 12);
    }

    /**
     * Does nothing without a result or an attached context. It first checks the unknown-apps
     * permission, then tries ACTION_VIEW, then ACTION_INSTALL_PACKAGE, and finally reports that no
     * installer is available.
     */
    public final void installApk(EpgRoomDao result) {
        if (result == null || getContext() == null) {
            return;
        }
        final String fileName = (String) result.primary;
        Uri apkUri = (Uri) result.secondary;
        final Context context = requireContext();
        // Without permission to install unknown apps, it only shows the settings button and the
        // reason. Installing needs another click once permission is granted.
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            setStatusText(getString(R.string.app_version_install_permission));
            openInstallSettingsButton.setVisibility(View.VISIBLE);
            return;
        }

        // The read grant travels to the receiving activity through FLAG_GRANT_READ_URI_PERMISSION
        // and ClipData. grantUriToActivities also grants it to each package that resolves the
        // intent.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(apkUri, APK_MIME_TYPE);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.setClipData(ClipData.newRawUri(fileName, apkUri));
        installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        installIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getPackageName());
        grantUriToActivities(context, installIntent, apkUri);
        try {
            // Returning on success skips the fallback intent.
            startActivity(installIntent);
            return;
        } catch (ActivityNotFoundException ignored) {
            // fallback package installer
        }

        Intent fallbackIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        fallbackIntent.setData(apkUri);
        fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fallbackIntent.setClipData(ClipData.newRawUri(fileName, apkUri));
        fallbackIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        fallbackIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getPackageName());
        grantUriToActivities(context, fallbackIntent, apkUri);
        try {
            startActivity(fallbackIntent);
        } catch (ActivityNotFoundException ignored2) {
            // When neither intent resolves, the status text is set and a long toast is also shown
            // if the fragment is still attached.
            updateStatusView.setText(getString(R.string.app_version_installer_unavailable));
            Context toastContext = getContext();
            if (toastContext != null) {
                PlaylistUtils.makeToast(toastContext, R.string.app_version_installer_unavailable, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The checked release on the screen: its name as the releases' version; a newer version offers
     * the download, an equal or older one says the installed build is current.
     */
    public final void showLatestRelease(EpgRoomDao release) {
        latestRelease = release;
        String name = (String) release.primary;
        githubVersionView.setText(getString(R.string.app_version_source_github,
                TextUtils.isEmpty(name) ? getString(R.string.app_version_latest_unknown) : name));
        Version latest = (Version) release.secondary;
        // For example, latest 1.5.0 against current 1.4.2 counts as newer, so the download button
        // shows and the status is cleared. If latest is null, the status shows the unknown label.
        boolean newer = latest != null && latest.compareParts(currentVersionParsed) > 0;
        downloadApkButton.setVisibility(newer ? View.VISIBLE : View.GONE);
        setStatusText(newer ? "" : getString(latest == null ? R.string.app_version_latest_unknown : R.string.app_version_older_or_same));
    }

    /**
     * In indeterminate mode the progress value is reset to 0, so a later determinate phase does
     * not start from an old value.
     */
    public final void updateProgress(int progress, boolean visible, boolean indeterminate) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            progressBar.setProgress(progress);
        } else {
            progressBar.setProgress(0);
        }
    }

    public final void setStatusText(String text) {
        updateStatusView.setText(text);
    }

    /**
     * Each entry is the full certificate encoded as unwrapped Base64, not a digest. A set ignores
     * order and duplicates, so equals compares the signer sets. A null array gives an empty set.
     */
    public static HashSet<String> getSignatureHashes(PackageInfo packageInfo) {
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && packageInfo.signingInfo != null) {
            signatures = packageInfo.signingInfo.getApkContentsSigners();
        } else {
            signatures = packageInfo.signatures;
        }
        HashSet<String> hashes = new HashSet<>();
        if (signatures == null) {
            return hashes;
        }
        for (Signature signature : signatures) {
            hashes.add(Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP));
        }
        return hashes;
    }

    /**
     * Grants read access to the APK Uri to each package whose activity resolves the intent. A
     * RuntimeException from the query or a grant is swallowed, so the install attempt still goes
     * ahead.
     */
    public static void grantUriToActivities(Context context, Intent intent, Uri apkUri) {
        try {
            PackageManager mgr = context.getPackageManager();
            List<ResolveInfo> activities = mgr.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : activities) {
                if (resolveInfo != null && resolveInfo.activityInfo != null) {
                    context.grantUriPermission(resolveInfo.activityInfo.packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } catch (RuntimeException ignored) {
            // ignore
        }
    }

    /**
     * Blocks on the network. The repository comes from preferences, falling back to a string
     * resource. An empty repository skips the request and returns a holder with all three values
     * null. An HTTP error code makes getInputStream throw an IOException.
     */
    public static EpgRoomDao fetchLatestRelease(Context context) throws IOException, JSONException {
        TextTriple releaseInfo = null;
        // The same settings as UpdateChecker's point the request elsewhere.
        SharedPreferences updatePrefs = context.getSharedPreferences("waveo_app_update", Context.MODE_PRIVATE);
        String repo = updatePrefs.getString("github_repo", context.getString(R.string.app_version_github_repo));
        if (!TextUtils.isEmpty(repo)) {
            String apiUrl = updatePrefs.getString("api_base", GITHUB_API_BASE_URL) + repo + "/releases/latest";
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setRequestProperty("Accept", "application/vnd.github+json");
            connection.setRequestProperty("User-Agent", "Waveo-Updater");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            try (InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                StringBuilder json = new StringBuilder();
                String line;
                // readLine drops line breaks. Joining the lines still gives valid JSON because
                // JSON strings cannot hold raw newlines.
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                JSONObject root = new JSONObject(json.toString());
                // optString returns "" for missing keys, so the emptiness checks below also cover
                // absent fields.
                String tagName = root.optString("tag_name");
                String releaseName = root.optString("name");
                // versionName is the trimmed release name, else the trimmed tag, else null. For
                // example, a name of "  " and a tag of " v2.1 " give "v2.1".
                String versionName = releaseName;
                if (TextUtils.isEmpty(versionName) || TextUtils.isEmpty(versionName = versionName.trim())) {
                    versionName = null;
                }
                if (versionName == null && !TextUtils.isEmpty(tagName)) {
                    versionName = tagName.trim();
                    if (TextUtils.isEmpty(versionName)) {
                        versionName = null;
                    }
                }
                // versionTag prefers the tag over the name. It is what gets parsed into a Version,
                // while versionName is only displayed. For example, name "Spring build" and tag
                // "v2.1.0" are shown as "Spring build" and compared as "v2.1.0".
                String versionTag = tagName;
                if (TextUtils.isEmpty(versionTag) || TextUtils.isEmpty(versionTag = versionTag.trim())) {
                    versionTag = null;
                }
                if (versionTag == null && !TextUtils.isEmpty(versionName)) {
                    versionTag = versionName.trim();
                    if (TextUtils.isEmpty(versionTag)) {
                        versionTag = null;
                    }
                }
                JSONArray assets = root.optJSONArray("assets");
                String downloadUrl = null;
                if (assets != null) {
                    String keyword = context.getString(R.string.app_version_github_asset_keyword);
                    int apkCount = 0;
                    String matchedUrl = null;
                    // The loop counts APK assets, remembers the first one, and stops at the first
                    // whose name or URL contains the keyword, ignoring case. An empty keyword
                    // takes the first APK.
                    for (int i = 0; i < assets.length(); i++) {
                        JSONObject asset = assets.optJSONObject(i);
                        if (asset == null) {
                            continue;
                        }
                        String assetUrl = asset.optString("browser_download_url");
                        String contentType = asset.optString("content_type");
                        if (TextUtils.isEmpty(assetUrl)) {
                            continue;
                        }
                        boolean isApk = assetUrl.endsWith(".apk") || APK_MIME_TYPE.equalsIgnoreCase(contentType);
                        if (!isApk) {
                            continue;
                        }
                        ++apkCount;
                        if (downloadUrl == null) {
                            downloadUrl = assetUrl;
                        }
                        String assetName = asset.optString("name");
                        if (TextUtils.isEmpty(keyword)) {
                            matchedUrl = assetUrl;
                            break;
                        }
                        String loweredKeyword = keyword.toLowerCase(Locale.US);
                        String nameLower = assetName != null ? assetName.toLowerCase(Locale.US) : "";
                        String urlLower = assetUrl.toLowerCase(Locale.US);
                        if (nameLower.contains(loweredKeyword) || urlLower.contains(loweredKeyword)) {
                            matchedUrl = assetUrl;
                            break;
                        }
                    }
                    // Prefer the asset matching the keyword, otherwise only a single APK asset is accepted.
                    if (matchedUrl != null) {
                        downloadUrl = matchedUrl;
                    } else if (apkCount != 1) {
                        // For example, three APK assets with no keyword match give a null URL,
                        // while a single unmatched APK asset is kept.
                        downloadUrl = null;
                    }
                }
                releaseInfo = new TextTriple(versionName, versionTag, downloadUrl);
            } finally {
                connection.disconnect();
            }
        }

        String latestVersionName = releaseInfo != null ? releaseInfo.first : null;
        Version latestVersion = releaseInfo != null ? Version.parse(releaseInfo.second) : null;
        String latestDownloadUrl = releaseInfo != null ? releaseInfo.third : null;
        // showLatestRelease reads primary as the display name and secondary as the Version. The
        // third value is the download URL, which may be null.
        return new EpgRoomDao(latestVersionName, latestVersion, latestDownloadUrl, 13);
    }

    /**
     * Shows the screen's current state again (when the settings show this screen): the check button
     * is enabled unless a check is running, and the progress bar stays only while a check or a
     * download runs.
     */
    public final void refresh() {
        // These views are null before onCreateView runs, so refresh does nothing until the layout
        // exists.
        if (checkUpdatesButton == null || progressBar == null) {
            return;
        }
        checkUpdatesButton.setEnabled(!checkInProgress);
        if (!checkInProgress && !progressVisible) {
            updateProgress(0, false, false);
        }
    }
}
