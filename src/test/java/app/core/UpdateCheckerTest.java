/*
 * Exercises UpdateChecker.hasApkAsset on hand-built release JSON with an assets array, and
 * Version.parse with compareVersion on tag strings.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The self-update rules: which release assets count as the APK, and when a version is newer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckerTest {

    private static JSONObject release(JSONObject... assets) throws Exception {
        return new JSONObject().put("assets", new JSONArray(java.util.Arrays.asList(assets)));
    }

    /**
     * Each asset gets a download URL built from its name, plus the given content type.
     */
    private static JSONObject asset(String name, String contentType) throws Exception {
        return new JSONObject().put("name", name).put("browser_download_url", "https://example.org/dl/" + name).put("content_type", contentType);
    }

    @Test
    public void apkAssetIsFoundByNameOrByTheOnlyPackageArchive() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A name ending in .apk is enough, even with a generic content type and another asset
        // listed first.
        assertTrue(UpdateChecker.hasApkAsset(context, release(asset("notes.txt", "text/plain"), asset("wave-tv.apk", "application/octet-stream"))));
        // no asset is named .apk: one package archive still counts, two don't
        JSONObject archive = asset("wave-tv", "application/vnd.android.package-archive");
        assertTrue(UpdateChecker.hasApkAsset(context, release(archive)));
        // With two package-archive assets and no .apk name, the check is false.
        assertFalse(UpdateChecker.hasApkAsset(context, release(archive, asset("wave-phone", "application/vnd.android.package-archive"))));
        assertFalse(UpdateChecker.hasApkAsset(context, release(asset("source.zip", "application/zip"))));
        // A release with no assets key gives false rather than an error.
        assertFalse(UpdateChecker.hasApkAsset(context, new JSONObject()));
    }

    @Test
    public void versionsCompareByTheirNumberRuns() {
        // Number runs compare as numbers, so 10 beats 9, and the leading v does not matter.
        assertTrue(Version.parse("v1.10.0").compareVersion(Version.parse("1.9.12")) > 0);
        // A missing trailing run ties with 0, so 1.2 equals 1.2.0.
        assertEquals(0, Version.parse("1.2").compareVersion(Version.parse("1.2.0")));
        // The beta suffix adds its digit as a run, so 2,0,3 beats 2,0,2.
        assertTrue(Version.parse("2.0-beta3").compareVersion(Version.parse("2.0.2")) > 0);
        // A null version sorts below 0.0.1.
        assertTrue(Version.parse(null).compareVersion(Version.parse("0.0.1")) < 0);
    }
}
