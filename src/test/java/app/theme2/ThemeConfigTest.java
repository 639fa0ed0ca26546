/*
 * Checks ThemeConfig.toJson and fromJson. A theme written and read back must give the same JSON. A
 * hand-made file read over a base config must come out with known enum values and numbers and
 * colours within bounds.
 */
package app.theme2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.core.FocusStyle;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A theme saved from the theme studio loads back as it was; older or hand-edited files load within bounds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeConfigTest {

    @Test
    public void savedThemeLoadsBackUnchanged() throws Exception {
        ThemeConfig theme = new ThemeConfig();
        theme.name = "Night";
        theme.baseThemeMode = ThemeMode.DEEP_OCEAN;
        theme.primarySwatch = ColorSwatch.NOCTURNE_BLUE;
        theme.menuSwatch = ColorSwatch.CHAMPAGNE_GOLD;
        theme.focusStyle = FocusStyle.EMERALD;
        theme.themeDepth = 4;
        theme.gradientStyle = 1;
        theme.themeTextOverride = "#80336699";

        // fromJson accepts the theme nested under a "theme" key, and the second argument is the
        // base config the file is read over.
        ThemeConfig loaded = ThemeConfig.fromJson(new JSONObject().put("theme", theme.toJson()), new ThemeConfig());

        // Comparing JSON text rather than single fields checks every value toJson writes.
        assertEquals(theme.toJson().toString(), loaded.toJson().toString());
    }

    @Test
    public void olderOrEditedFilesAreBroughtWithinBounds() throws Exception {
        ThemeConfig base = new ThemeConfig();
        base.name = "Kept";
        base.baseThemeMode = ThemeMode.CLASSIC;
        JSONObject json = new JSONObject()
                .put("baseThemeMode", "custom")
                .put("colors", new JSONObject().put("accentColor", "#3BA776"))
                .put("themeDepth", 9)
                .put("glowIntensity", -3)
                .put("focusStyle", "NOCTURNE")
                .put("themeBackgroundOverride", "336699")
                .put("themeSurfaceOverride", "0x336699")
                .put("themeGlassOverride", "not a colour")
                .put("schemaVersion", 1);

        ThemeConfig loaded = ThemeConfig.fromJson(json, base);

        // The file has no name, so the base's name stays.
        assertEquals("Kept", loaded.name);
        // The "custom" mode is replaced by DEFAULT_WAVE, and both swatches end as EMERALD_SLATE.
        assertEquals(ThemeMode.DEFAULT_WAVE, loaded.baseThemeMode);
        assertEquals(ColorSwatch.EMERALD_SLATE, loaded.primarySwatch);
        assertEquals(ColorSwatch.EMERALD_SLATE, loaded.actionButtonSwatch);
        // Depth 9 and glow -3 are brought to 4 and 0.
        assertEquals(4, loaded.themeDepth);
        assertEquals(0, loaded.glowIntensity);
        assertEquals(FocusStyle.NOCTURNE, loaded.focusStyle);
        // Six hex digits gain a #, a 0x prefix becomes # with 00 alpha in front, and text that is
        // no colour becomes empty.
        assertEquals("#336699", loaded.themeBackgroundOverride);
        assertEquals("#00336699", loaded.themeSurfaceOverride);
        assertEquals("", loaded.themeGlassOverride);
        // The file's schemaVersion is read into exportVersion.
        assertEquals(1, loaded.exportVersion);
        // an unknown focus style falls back to the default one
        assertEquals(FocusStyle.FROST, ThemeConfig.fromJson(new JSONObject().put("focusStyle", "neon"), base).focusStyle);
    }
}
