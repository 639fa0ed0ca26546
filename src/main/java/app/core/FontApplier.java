/*
 * Applies one of twelve bundled font families, picked by an id from 1 to 12, to a TextView or to
 * every TextView in a view tree. The first typeface seen on a view is kept in a tag and supplies
 * the weight and italic style of each later application, so style comes from the original rather
 * than from a previously applied font. Loaded font resources and weighted typefaces are cached in
 * two static concurrent maps shared by all callers. A TextStyleSpec tag records the id, resulting
 * typeface and focus weight, so repeat calls with unchanged inputs return without work.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

import androidx.core.content.res.ResourcesCompat;

public abstract class FontApplier {
    public static final java.util.concurrent.ConcurrentHashMap typefaceCache =
            new java.util.concurrent.ConcurrentHashMap();
    public static final java.util.concurrent.ConcurrentHashMap appliedTypefaceCache =
            new java.util.concurrent.ConcurrentHashMap();

    /**
     * Uses the font id that AppUtils.getTextFontId returns for the view's context; a result of 0
     * leaves the view unchanged.
     */
    public static void applyDefaultFont(TextView tv) {
        if (tv == null) return;
        applyFont(tv, AppUtils.getTextFontId(tv.getContext()));
    }

    public static void applyFont(TextView view, int textSizeId) {
        if (view == null || textSizeId == 0) return;
        // A view tagged with Boolean true under tag_font_ignore keeps its font.
        Object ignoreFontTag = view.getTag(R.id.tag_font_ignore);
        if (ignoreFontTag instanceof Boolean && ((Boolean) ignoreFontTag).booleanValue()) {
            return;
        }
        Object applied = view.getTag(R.id.tag_applied_font_state);
        // Typefaces are compared by reference, so a setTypeface made elsewhere since the last
        // application forces a reapply, as does a change in focus weight.
        if (!(applied instanceof TextStyleSpec)
                || ((TextStyleSpec) applied).textSize != textSizeId
                || ((TextStyleSpec) applied).typeface != view.getTypeface()
                || ((TextStyleSpec) applied).style != focusedFontWeight(view)) {
            Typeface currentTypeface;
            Object originalTag = view.getTag(R.id.tag_original_typeface);
            if (originalTag instanceof Typeface) {
                currentTypeface = (Typeface) originalTag;
            } else {
                currentTypeface = view.getTypeface();
                if (currentTypeface == null) currentTypeface = Typeface.DEFAULT;
                view.setTag(R.id.tag_original_typeface, currentTypeface);
            }
            Typeface base;
            Context ctx = view.getContext();

            // Only ids 1 to 12 map to a font; any other nonzero id reaches throw null, which
            // raises a NullPointerException.
            int fontRes = switch (textSizeId) {
                case 1 -> R.font.inter;
                case 2 -> R.font.plus_jakarta_sans;
                case 3 -> R.font.roboto_flex;
                case 4 -> R.font.roboto;
                case 5 -> R.font.ibm_plex_sans;
                case 6 -> R.font.dm_sans;
                case 7 -> R.font.open_sans;
                case 8 -> R.font.work_sans;
                case 9 -> R.font.lato;
                case 10 -> R.font.rubik;
                case 11 -> R.font.heebo;
                case 12 -> R.font.cabin;
                default -> throw null;
            };
            // Keyed by resource id; a failed or null load is not cached, so the next call tries
            // loading again.
            String cacheKey = "res:" + fontRes;
            Typeface cached = (Typeface) typefaceCache.get(cacheKey);
            if (cached != null) {
                base = cached;
            } else {
                try {
                    Typeface loaded = ResourcesCompat.getFont(ctx, fontRes);
                    if (loaded != null) {
                        base = loaded;
                        typefaceCache.put(cacheKey, base);
                    } else {
                        base = currentTypeface;
                    }
                } catch (RuntimeException ignored) {
                    base = currentTypeface;
                }
            }
            int currentStyle = currentTypeface != null ? currentTypeface.getStyle() : Typeface.NORMAL;
            int focusWeight = focusedFontWeight(view);

            if (base == null) {
                base = currentTypeface != null ? currentTypeface : Typeface.DEFAULT;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                boolean italic = (currentStyle & Typeface.ITALIC) != 0;
                int currentWeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && currentTypeface != null
                        ? currentTypeface.getWeight()
                        : (currentStyle & Typeface.BOLD) != 0 ? 700 : 400;
                // A non-bold typeface is raised to at least normal weight, so a light 300 becomes
                // 400.
                if ((currentStyle & Typeface.BOLD) == 0) {
                    currentWeight = Math.max(currentWeight, 400);
                }
                // Clamped to 1..1000, the range Typeface.create accepts for a weight.
                currentWeight = currentWeight < 1 ? 1 : Math.min(currentWeight, 1000);
                // Focus can only make text heavier. An original of 400 with a focused weight tag
                // of 700 gives 700, while an unfocused view gets Typeface.NORMAL, which is 0, and
                // stays at 400.
                int targetWeight = Math.max(currentWeight, focusWeight);
                try {
                    // Arrays.asList gives a list with element-wise equals and hashCode, so equal
                    // font, weight and italic triples find the same entry.
                    java.util.List<Object> cacheKey2 = java.util.Arrays.asList(base, targetWeight, italic);
                    Typeface styled = (Typeface) appliedTypefaceCache.get(cacheKey2);
                    if (styled == null) {
                        styled = Typeface.create(base, targetWeight, italic);
                        if (styled != null) {
                            // When two threads create the same typeface at once, putIfAbsent keeps
                            // the first and both use that instance.
                            Typeface raced = (Typeface) appliedTypefaceCache.putIfAbsent(cacheKey2, styled);
                            if (raced != null) styled = raced;
                        }
                    }
                    if (styled != null) {
                        view.setTypeface(styled);
                        view.setTag(R.id.tag_applied_font_state,
                                new TextStyleSpec(textSizeId, view.getTypeface(), focusedFontWeight(view)));
                        return;
                    }
                } catch (RuntimeException ignored) {
                    // Fall back to a stable styled Typeface below.
                }
            }
            // Used below API 28 or when the weighted path fails: any positive focus weight is
            // approximated by adding BOLD to the original style.
            view.setTypeface(base, focusWeight > 0 ? currentStyle | Typeface.BOLD : currentStyle);
            view.setTag(R.id.tag_applied_font_state,
                    new TextStyleSpec(textSizeId, view.getTypeface(), focusedFontWeight(view)));
        }
    }

    public static void applyFontToView(int textSizeId, View view) {
        if (view != null && textSizeId != 0) {
            applyFontRecursively(textSizeId, view);
        }
    }

    public static void applyFontRecursively(int textSizeId, View view) {
        if (view instanceof TextView) {
            applyFont((TextView) view, textSizeId);
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyFontRecursively(textSizeId, vg.getChildAt(i));
            }
        }
    }

    /**
     * Returns Typeface.NORMAL for an unfocused view or for one without an Integer weight tag.
     */
    public static int focusedFontWeight(TextView view) {
        if (!view.hasFocus()) return Typeface.NORMAL;
        Object tag = view.getTag(R.id.tag_focused_font_weight);
        return tag instanceof Integer ? ((Integer) tag).intValue() : Typeface.NORMAL;
    }
}
