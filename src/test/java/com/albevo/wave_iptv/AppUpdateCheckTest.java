package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import app.core.UpdateChecker;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Self-update (jobs.md row 46), the daily check that a screen's resume starts: the releases answer comes from a
 * server on 127.0.0.1 (the "api_base" and "github_repo" settings point the check there). A release equal to the
 * installed version shows nothing; a newer one with an APK asset offers the update screen, whose button opens the
 * settings on the app version entry, where the screen's own check shows the newer version with its download; the
 * download fetches the APK from the server and hands the install intent its FileProvider URI.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppUpdateCheckTest {
    private static final byte[] APK = "PK\u0003\u0004 the 2.5.1 archive".getBytes(StandardCharsets.UTF_8);
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerReleaseOffersTheUpdateScreen() throws Exception {
        List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The release answers with the version the path asks about: /repos/<owner>/<repo>/releases/latest.
        server.createContext("/repos/", exchange -> {
            String repo = exchange.getRequestURI().getPath().split("/")[3];
            asked.add(repo);
            String tag = repo.substring(repo.lastIndexOf('-') + 1);
            byte[] body = ("{\"tag_name\":\"v" + tag + "\",\"name\":\"Wave " + tag + "\",\"assets\":[{\"name\":\"" + repo
                    + ".apk\",\"browser_download_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/apk/" + repo + ".apk\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/apk/", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        try {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.0";
            app.getSharedPreferences("waveo_app_update", 0).edit()
                    .putString("api_base", "http://127.0.0.1:" + server.getAddress().getPort() + "/repos/")
                    .putString("github_repo", "albevo/wave-2.4.0").commit();
            ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
            waitFor(() -> asked.size() == 1 && !UpdateChecker.checkRunning.get());
            assertNull("the same version: nothing offered", ShadowDialog.getLatestDialog());
            first.pause().stop().destroy();

            app.getSharedPreferences("waveo_app_update", 0).edit().remove("last_auto_check_ms")
                    .putString("github_repo", "albevo/wave-2.5.1").commit();
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            String message = ((TextView) offer.findViewById(R.id.dialogMessage)).getText().toString();
            assertTrue(message, message.contains("Wave 2.5.1"));
            offer.findViewById(R.id.btnDialogPositive).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("extra_open_app_version", false));

            // The update screen opened so: its own check shows the newer release and offers its download.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
            waitFor(() -> settings.findViewById(R.id.btnCheckUpdates) != null);
            settings.findViewById(R.id.btnCheckUpdates).performClick();
            TextView latest = settings.findViewById(R.id.tvGithubVersion);
            waitFor(() -> latest.getText().toString().contains("Wave 2.5.1"));
            assertEquals(View.VISIBLE, settings.findViewById(R.id.btnDownloadApk).getVisibility());

            // The download: the archive the server sends is the app, newer and signed alike (as the system reads it);
            // the installer gets it through the FileProvider.
            PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            installed.setLongVersionCode(240);
            installed.signatures = new Signature[] {new Signature("0a0b0c")};
            PackageInfo archive = new PackageInfo();
            archive.packageName = app.getPackageName();
            archive.setLongVersionCode(251);
            archive.signatures = installed.signatures;
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "updates/waveo-tv-Wave_2.5.1.apk").getAbsolutePath(), archive);
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            settings.findViewById(R.id.btnDownloadApk).performClick();
            waitFor(400, () -> shadowOf(settings).peekNextStartedActivity() != null);
            Intent install = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.albevo.wavetvplayer.fileprovider", install.getData().getAuthority());
            File[] downloaded = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "updates").listFiles();
            assertEquals(downloaded[0].getName(), install.getData().getLastPathSegment());
            assertArrayEquals(APK, Files.readAllBytes(downloaded[0].toPath()));
        } finally {
            server.stop(0);
        }
    }
}
