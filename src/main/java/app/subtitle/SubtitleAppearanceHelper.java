/*
 * Turns stored subtitle appearance preferences into styling of a Media3 SubtitleView and opens the
 * settings dialog. applyAppearance loads SubtitleSettings from a dedicated preferences file, which
 * appearancePreferences fills once from the older player preferences. It then maps each option
 * index to a text size, color, opacity, typeface and vertical position. The option list builders
 * supply the choices the dialog rows show, and the mapping helpers turn the same indices back into
 * concrete values. showAppearanceDialog builds the dialog around a SubtitleAppearanceController
 * and wires its close, key and dismiss handling, while styleDialogWindow gives a dialog window its
 * transparent, centered look.
 */
package app.subtitle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import app.sports.DismissListener;

import app.callbacks2.DialogDismissListener;
import app.callbacks2.ShowHandler;

import androidx.appcompat.app.AlertDialog;

import app.recording.DialogKeyHandler;

import ui.DialogUtils;

import app.epg3.PlaybackAdjustmentRunnable;

import app.theme2.ColorSwatch;
import app.theme2.ThemeStateColors;
import app.theme2.ThemeUtils;

import com.google.protobuf.ThrowHelper;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public abstract class SubtitleAppearanceHelper {
    /**
     * Bounds for custom position fractions, keeping custom-placed text away from the view edges.
     */
    private static final float CUSTOM_POSITION_MAX = 0.92f;
    private static final float CUSTOM_POSITION_MIN = 0.08f;
    /**
     * Text height as a fraction of view height, used when the size option is 0.
     */
    private static final float TEXT_SIZE_FRACTION = 0.0533f;
    /**
     * Buttons that styleDialogWindow recolors when the content has an audio offset value view.
     */
    public static final int[] buttonIds = {R.id.btnDecrease, R.id.btnReset, R.id.btnIncrease, R.id.btnApply};

    public static void applyAppearance(Context context, SubtitleView subtitleView, boolean rebasePosition) {
        if (subtitleView == null) {
            return;
        }
        SharedPreferences prefs = appearancePreferences(context);
        SubtitleSettings settings = SubtitleSettings.load(prefs);
        // Size option 0 means the system setting: the view then keeps the font sizes embedded in
        // the subtitle and uses a fractional size.
        boolean useSystemEmbeddedSize = settings.size == 0;
        // Embedded styles are kept only when every style option is 0 and both opacities are 100
        // percent. Changing any one of them overrides the subtitle's own styling.
        boolean useSystemEmbeddedStyles = settings.background == 0 && settings.textColor == 0 && settings.font == 0 && settings.textOpacity == 100 && settings.backgroundOpacity == 100;
        subtitleView.setApplyEmbeddedFontSizes(useSystemEmbeddedSize);
        subtitleView.setApplyEmbeddedStyles(useSystemEmbeddedStyles);
        if (useSystemEmbeddedSize) {
            subtitleView.setFractionalTextSize(TEXT_SIZE_FRACTION);
        } else {
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP. Size 1 gives 16sp, 2 gives 20sp and 3 gives
            // 26sp, and any other nonzero value falls back to 18sp.
            subtitleView.setFixedTextSize(2, settings.size == 1 ? 16.0f : settings.size == 2 ? 20.0f : settings.size != 3 ? 18.0f : 26.0f);
        }
        int fallbackTextColor = colorForOption(settings.textColor);
        int textColor = applyOpacity(fallbackTextColor, settings.textOpacity);
        // Background 1 is fully transparent, 2 is black at alpha 128, 3 is opaque black, and
        // others use the Media3 default. Background opacity then scales the alpha, e.g. option 2
        // at 50 percent gives alpha 64.
        int background = applyOpacity(settings.background == 1 ? 0 : settings.background == 2 ? Color.argb(128, 0, 0, 0) : settings.background == 3 ? Color.BLACK : CaptionStyleCompat.DEFAULT.backgroundColor, settings.backgroundOpacity);
        // Edge type 2 is EDGE_TYPE_DROP_SHADOW, drawn in black.
        subtitleView.setStyle(new CaptionStyleCompat(textColor, background, CaptionStyleCompat.DEFAULT.windowColor, 2, Color.BLACK, typefaceForOption(settings.font)));
        // When the view is already laid out, size 0 is pinned to a fixed pixel size (unit 0 is
        // COMPLEX_UNIT_PX) of 5.33 percent of the current height. A 1080 px view gives about 57.6
        // px.
        if (rebasePosition && settings.size == 0 && subtitleView.getHeight() > 0) {
            subtitleView.setFixedTextSize(0, subtitleView.getHeight() * TEXT_SIZE_FRACTION);
        }
        // Padding below the cues, as a fraction of view height. Custom uses 1 minus the clamped Y,
        // so Y 0.9 gives 0.1. Option 2 gives 0.86, which lifts the text near the top, option 1
        // gives 0.5, and any other option gives 0.08.
        float bottomFraction = settings.position == 3 ? 1.0f - clampFraction(settings.customPositionY) : settings.position == 2 ? 0.86f : settings.position == 1 ? 0.5f : 0.08f;
        subtitleView.setBottomPaddingFraction(bottomFraction);
        float horizontalFraction = clampFraction(settings.customPositionX);
        // Horizontal placement is deferred to a later turn of the view's message queue and gets
        // the already clamped X fraction.
        subtitleView.post(new PlaybackAdjustmentRunnable(subtitleView, settings, horizontalFraction, 2));
    }

    public static AlertDialog showAppearanceDialog(Activity activity, SubtitleView subtitleView, Runnable onApplied, Runnable onCanceled) {
        View content;
        AlertDialog dialog;
        // Returns null for a finishing or destroyed activity.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        content = LayoutInflater.from(activity).inflate(R.layout.dialog_subtitle_appearance_settings, null, false);
        // The controller gets the inflated content, the live SubtitleView and both callbacks.
        SubtitleAppearanceController controller = new SubtitleAppearanceController(activity, content, subtitleView, onApplied, onCanceled);
        dialog = DialogUtils.buildAppDialog(new AlertDialog.Builder(activity, R.style.TransparentDialogTheme).setView(content), new ShowHandler(activity, controller, 15));
        dialog.setCanceledOnTouchOutside(false);
        controller.closeButton.setOnClickListener(new DialogDismissListener(dialog, 20));
        dialog.setOnKeyListener(new DialogKeyHandler(controller, 3));
        DialogUtils.setDismissCallback(dialog, new DismissListener(controller, 13));
        // The same check runs again right before show(), so a null result can also mean the dialog
        // was built but not shown.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        dialog.show();
        return dialog;
    }

    public static void migratePreference(SharedPreferences legacy, SharedPreferences current, SharedPreferences.Editor editor, String key) {
        // Copies a legacy int only when the new store lacks the key, so values already in the new
        // store are never overwritten. It only stages the change in editor, and the caller must
        // apply it.
        if (!current.contains(key) && legacy.contains(key)) {
            editor.putInt(key, legacy.getInt(key, 0));
        }
    }

    public static float clampFraction(float value) {
        // E.g. 0.95 becomes 0.92, 0.02 becomes 0.08, and 0.5 stays 0.5.
        return Math.max(CUSTOM_POSITION_MIN, Math.min(CUSTOM_POSITION_MAX, value));
    }

    public static SharedPreferences appearancePreferences(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("SubtitleAppearancePreferences", Context.MODE_PRIVATE);
        // One-time copy of the settings that used to live in the player preferences
        if (!prefs.getBoolean("pref_subtitle_appearance_legacy_migrated", false)) {
            SharedPreferences legacy = appContext.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            migratePreference(legacy, prefs, editor, "pref_subtitle_size");
            migratePreference(legacy, prefs, editor, "pref_subtitle_background");
            migratePreference(legacy, prefs, editor, "pref_subtitle_text_color");
            migratePreference(legacy, prefs, editor, "pref_subtitle_font");
            migratePreference(legacy, prefs, editor, "pref_subtitle_position");
            // The flag is written in the same apply as the copied values, so the copy is not
            // attempted again even when legacy held none of the keys.
            editor.putBoolean("pref_subtitle_appearance_legacy_migrated", true).apply();
        }
        // A fresh lookup of the same named file. Within a process Android returns the same
        // SharedPreferences instance.
        return appContext.getSharedPreferences("SubtitleAppearancePreferences", Context.MODE_PRIVATE);
    }

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel, e.g. 8dp at density 2.0 gives 16px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Each option pairs a stored setting value with its label, and its id must match the index
     * applyAppearance maps.
     */
    public static ArrayList backgroundOptions() {
        ArrayList list = new ArrayList();
        list.add(new SubtitleOption(0, R.string.subtitle_background_system, false, 0));
        list.add(new SubtitleOption(1, R.string.subtitle_background_transparent, false, 0));
        list.add(new SubtitleOption(2, R.string.subtitle_background_translucent, false, 0));
        list.add(new SubtitleOption(3, R.string.subtitle_background_opaque, false, 0));
        return list;
    }

    /**
     * Green and cyan take their swatch color from colorForOption, while yellow and orange repeat
     * its color strings, so both places must change together.
     */
    public static ArrayList colorOptions() {
        ArrayList list = new ArrayList();
        list.add(new SubtitleOption(0, R.string.subtitle_color_system, true, CaptionStyleCompat.DEFAULT.foregroundColor));
        // -1 is opaque white as an ARGB int.
        list.add(new SubtitleOption(1, R.string.subtitle_color_white, true, -1));
        list.add(new SubtitleOption(2, R.string.subtitle_color_yellow, true, Color.parseColor("#FFF59D")));
        list.add(new SubtitleOption(3, R.string.subtitle_color_orange, true, Color.parseColor("#FFCC80")));
        list.add(new SubtitleOption(4, R.string.subtitle_color_green, true, colorForOption(4)));
        list.add(new SubtitleOption(5, R.string.subtitle_color_cyan, true, colorForOption(5)));
        return list;
    }

    /**
     * Ids 4 to 6 map to named system font families in typefaceForOption.
     */
    public static ArrayList fontOptions() {
        ArrayList list = new ArrayList();
        list.add(new SubtitleOption(0, R.string.subtitle_font_system, false, 0));
        list.add(new SubtitleOption(1, R.string.subtitle_font_sans, false, 0));
        list.add(new SubtitleOption(2, R.string.subtitle_font_serif, false, 0));
        list.add(new SubtitleOption(3, R.string.subtitle_font_mono, false, 0));
        list.add(new SubtitleOption(4, R.string.subtitle_font_sans_medium, false, 0));
        list.add(new SubtitleOption(5, R.string.subtitle_font_sans_condensed, false, 0));
        list.add(new SubtitleOption(6, R.string.subtitle_font_sans_light, false, 0));
        return list;
    }

    /**
     * Id 3 switches to the custom X and Y fractions, both in applyAppearance and in the preview
     * layout.
     */
    public static ArrayList positionOptions() {
        ArrayList list = new ArrayList();
        list.add(new SubtitleOption(0, R.string.subtitle_position_bottom_center, false, 0));
        list.add(new SubtitleOption(1, R.string.subtitle_position_center, false, 0));
        list.add(new SubtitleOption(2, R.string.subtitle_position_top_center, false, 0));
        list.add(new SubtitleOption(3, R.string.subtitle_position_custom, false, 0));
        return list;
    }

    public static ArrayList sizeOptions() {
        ArrayList list = new ArrayList();
        list.add(new SubtitleOption(0, R.string.subtitle_size_system, false, 0));
        list.add(new SubtitleOption(1, R.string.subtitle_size_small, false, 0));
        list.add(new SubtitleOption(2, R.string.subtitle_size_medium, false, 0));
        list.add(new SubtitleOption(3, R.string.subtitle_size_large, false, 0));
        return list;
    }

    /**
     * Any value other than 1, 2 or 3 collapses to 0, e.g. -1 or 7 gives 0.
     */
    public static int validateOptionIndex(int index) {
        return (index == 1 || index == 2 || index == 3) ? index : 0;
    }

    /**
     * Index 0 and any unknown index return the Media3 default foreground color.
     */
    public static int colorForOption(int index) {
        if (index == 1) {
            return -1;
        }
        if (index == 2) {
            return Color.parseColor("#FFF59D");
        }
        if (index == 3) {
            return Color.parseColor("#FFCC80");
        }
        if (index == 4) {
            return Color.parseColor("#C5E1A5");
        }
        return index == 5 ? Color.parseColor("#80DEEA") : CaptionStyleCompat.DEFAULT.foregroundColor;
    }

    public static int applyOpacity(int color, int opacityPercent) {
        // Scales the color's own alpha by the clamped percent, e.g. alpha 128 at 50 percent gives
        // 64, and 150 percent acts as 100.
        int alpha = Math.round((Color.alpha(color) * clampInt(opacityPercent, 0, 100)) / 100.0f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Indices outside 1 to 6 give Typeface.DEFAULT.
     */
    public static Typeface typefaceForOption(int index) {
        switch (index) {
            case 1:
                return Typeface.SANS_SERIF;
            case 2:
                return Typeface.SERIF;
            case 3:
                return Typeface.MONOSPACE;
            case 4:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case 5:
                return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            case 6:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            default:
                return Typeface.DEFAULT;
        }
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static View findRequiredView(int id, View root) {
        View view = root.findViewById(id);
        if (view != null) {
            return view;
        }
        // Reports the missing view through ThrowHelper, and null is returned only if that call
        // returns.
        ThrowHelper.throwIllegalStateMessage("Missing required subtitle appearance view");
        return null;
    }

    public static void styleDialogWindow(Dialog dialog, View content) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Removes dimming so content behind the dialog is not darkened.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.0f);
        // A transparent window background and a wrap-content size leave only the content view
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-2, -2);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // Resets any vertical offset so CENTER gravity puts the dialog in the middle.
        params.y = 0;
        window.setAttributes(params);
        View decorView = window.getDecorView();
        // 8dp of padding around the decor view, e.g. 16px at density 2.0.
        int framePadding = Math.round(8.0f * dialog.getContext().getResources().getDisplayMetrics().density);
        decorView.setPadding(framePadding, framePadding, framePadding, framePadding);
        if (content instanceof CardView) {
            CardView card = (CardView) content;
            float elevation = dialog.getContext().getResources().getDimension(R.dimen.player_offset_dialog_elevation);
            // Compat padding reserves room for the shadow, so the elevation set next is drawn
            // inside the card bounds.
            card.setUseCompatPadding(true);
            card.setCardElevation(elevation);
            card.setMaxCardElevation(elevation);
        }
        // Only content with an audio offset value view gets its button bar recolored, and other
        // dialogs keep their button colors.
        if (content.findViewById(R.id.textAudioOffsetValue) != null) {
            ColorStateList buttonTextColors = ThemeStateColors.white;
            ColorSwatch swatch = ThemeUtils.getEffectiveSwatch(content.getContext());
            // The champagne gold, fifth focus and emerald slate swatches get the focus tint. All others keep white text.
            ColorStateList selectedTextColors = (swatch == ColorSwatch.CHAMPAGNE_GOLD || swatch == ColorSwatch.FIFTH_FOCUS_SWATCH || swatch == ColorSwatch.EMERALD_SLATE) ? ThemeStateColors.focusTint : ThemeStateColors.white;
            int[] barIds = buttonIds;
            int length = barIds.length;
            for (int i = 0; i < length; i++) {
                View child = content.findViewById(barIds[i]);
                // Ids that are absent from the content, or that are not buttons, are skipped.
                if (child instanceof Button) {
                    ((Button) child).setTextColor(selectedTextColors);
                }
            }
        }
    }
}
