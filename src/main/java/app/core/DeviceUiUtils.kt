/*
 * Scales Android views and text to the physical screen, keeps a per-user favorite channel order,
 * and detects device or display setups that get a video-renderer workaround. All scaling paths go
 * through getDisplayScale, and the first size, margin, padding or text size seen is stored in a
 * view tag so that later calls start from that reference instead of compounding. Favorites are
 * stored as a JSON array of "id:source" keys in shared preferences, and the synchronized mutators
 * load, merge and rewrite that list. isCastingActive decides whether applyDisplayWorkaround sets
 * two static renderer flags, and once that succeeds it is not done again.
 */
package app.core

import android.content.Context
import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.os.Build
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wavetvplayer.R
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.json.JSONArray

object DeviceUiUtils {
    /**
     * Monitor for the double-checked block in applyDisplayWorkaround.
     */
    val lock = Any()

    /**
     * Read outside the lock as a fast exit, so it must be volatile for a write from another thread
     * to be seen; it becomes true only after both reflective writes succeed.
     */
    @Volatile
    var workaroundApplied = false

    /**
     * Calcule un facteur d'echelle adapte a la taille reelle de l'ecran.
     */
    fun getDisplayScale(resources: Resources): Float {
        val metrics = resources.displayMetrics
        val longSide = max(metrics.widthPixels, metrics.heightPixels).coerceAtLeast(1)
        val shortSide = min(metrics.widthPixels, metrics.heightPixels).coerceAtLeast(1)

        // Base de reference : 1920x1080 => facteur 1.0.
        // Sur un 4K note 3840x2160 : facteur 2.0 avant cap.
        // Sur un ecran plus petit : l'UI diminue pour rester proportionnelle.
        val byLongSide = longSide.toFloat() / 1920f
        val byShortSide = shortSide.toFloat() / 1080f

        // The smaller ratio wins, so a wide screen is not enlarged past its height: 2560x1080
        // gives 1.333 and 1.0, so 1.0. An 800x480 screen gives about 0.417, which the clamp below
        // lifts to 0.65; zero metrics are also lifted to 0.65.
        val raw = min(byLongSide, byShortSide)

        // Borne le facteur entre 0.65 et 2.4.
        return raw.coerceIn(0.65f, 2.40f)
    }

    fun scalePixels(context: Context, basePx: Int, multiplier: Float): Int {
        return scalePixels(context.resources, basePx, multiplier)
    }

    /**
     * Converts px to dp, doubles it, then applies the display scale and the multiplier. Example:
     * 48 px at density 2.0 gives 48 dp units; on 1280x720 the scale is about 0.667, so a
     * multiplier of 1 returns 32.
     */
    fun scalePixels(resources: Resources, basePx: Int, multiplier: Float): Int {
        // Zero and negative values, such as the layout constants for match or wrap, are returned
        // unchanged rather than scaled.
        if (basePx <= 0) return basePx

        val metrics = resources.displayMetrics
        // A zero density falls back to 1 to avoid dividing by zero.
        val currentDensity = if (metrics.density > 0f) metrics.density else 1f
        val dpSize = basePx / currentDensity * 2f

        val scaled = dpSize * getDisplayScale(resources) * multiplier
        // Any positive input yields at least 1 px.
        return max(1, scaled.roundToInt())
    }

    /**
     * Same as applyTextSize, but the font id is read from AppUtils; a null view or a non-positive
     * density does nothing.
     */
    fun scaleTextSize(view: TextView?, density: Float, textSizeCategory: Int) {
        if (view == null || density <= 0f) return

        val customTypefaceId = AppUtils.getTextFontId(view.context)
        applyTextSize(view, density, textSizeCategory, customTypefaceId)
    }

    fun applyTextSize(
        view: TextView,
        density: Float,
        textSizeCategory: Int,
        customTypefaceId: Int
    ) {
        // The font is applied before the ignore check, so ignored views still get the user font.
        FontApplier.applyFont(view, customTypefaceId)

        if (view.getTag(R.id.tag_text_size_ignore) == true) {
            return
        }

        // The first size seen is cached in sp in a tag, so calling again reads the same base
        // instead of the already scaled size.
        val baseSp = when (val saved = view.getTag(R.id.tag_original_text_size_sp)) {
            is Float -> saved
            else -> {
                val scaledDensity = view.resources.displayMetrics.scaledDensity.takeIf { it > 0f } ?: 1f
                val current = view.textSize / scaledDensity
                view.setTag(R.id.tag_original_text_size_sp, current)
                current
            }
        }

        // A category of 0 means choose it from the base size: 20 sp gives 2, 12 sp gives 4.
        val category = if (textSizeCategory != 0) {
            textSizeCategory
        } else {
            when {
                baseSp >= 26f -> 1
                baseSp >= 18f -> 2
                baseSp >= 13f -> 3
                else -> 4
            }
        }

        val designSp = baseSp * density
        val displayScale = getDisplayScale(view.resources)

        val min: Float
        val max: Float

        when (category) {
            1 -> {
                min = 24f
                max = 32f
            }
            2 -> {
                min = 16f
                max = 20f
            }
            3 -> {
                min = 12f
                max = 16f
            }
            4 -> {
                min = 10f
                max = 14f
            }
            else -> {
                // Only 0 through 4 are accepted; any other category throws.
                throw NoWhenBranchMatchedException()
            }
        }

        // Example: a 30 px text at scaledDensity 1.5 is 20 sp, category 2. With a density argument
        // of 1.2 it becomes 24, clamped to 20, then doubled to 40 px on a 1920x1080 screen.
        val scaledSp = designSp.coerceIn(min, max) * 2f * displayScale

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSp)
    }

    /** Scale TextView + applique la police utilisateur. */
    fun scaleTextViews(root: View, density: Float, customTypefaceId: Int) {
        // Walks the tree depth first. Button is checked inside the TextView branch because it is a
        // subclass; buttons get the font only, never a new size. Views that are neither text nor
        // groups are skipped.
        when (root) {
            is TextView -> {
                if (root is Button) {
                    FontApplier.applyFont(root, customTypefaceId)
                    return
                }
                applyTextSize(root, density, textSizeCategory = 0, customTypefaceId = customTypefaceId)
            }
            is ViewGroup -> {
                for (i in 0 until root.childCount) {
                    scaleTextViews(root.getChildAt(i), density, customTypefaceId)
                }
            }
        }
    }

    /**
     * Chaque vue garde sa taille connue en pixels dans un tag,
     * puis elle est recalculée depuis cette reference.
     */
    fun scaleViewSize(view: View?, scale: Float) {
        // Width and height are scaled independently from their tagged originals, so repeated calls
        // with the same scale leave the same result.
        if (view == null || scale <= 0f) return

        val lp = view.layoutParams ?: return
        var changed = false

        val originalWidth = getOrSaveOriginalSize(
            view = view,
            tagId = R.id.tag_original_view_width_px,
            currentPx = lp.width
        )

        // Only positive fixed sizes are scaled. Match or wrap values are neither tagged nor
        // changed, so a later positive size can still become the original.
        if (originalWidth > 0) {
            val scaledWidth = originalWidth.toScaledPixels(view.resources, scale)
            if (lp.width != scaledWidth) {
                lp.width = scaledWidth
                changed = true
            }
        }

        val originalHeight = getOrSaveOriginalSize(
            view = view,
            tagId = R.id.tag_original_view_height_px,
            currentPx = lp.height
        )

        if (originalHeight > 0) {
            val scaledHeight = originalHeight.toScaledPixels(view.resources, scale)
            if (lp.height != scaledHeight) {
                lp.height = scaledHeight
                changed = true
            }
        }

        // The layout params are reassigned only on a real change, which avoids a needless layout
        // pass.
        if (changed) {
            view.layoutParams = lp
        }
    }

    /**
     * Height-only version of scaleViewSize; it shares the same height tag, so both agree on the
     * original height.
     */
    fun scaleViewHeight(view: View?, scale: Float) {
        if (view == null || scale <= 0f) return

        val lp = view.layoutParams ?: return
        val originalHeight = getOrSaveOriginalSize(
            view = view,
            tagId = R.id.tag_original_view_height_px,
            currentPx = lp.height
        )

        if (originalHeight <= 0) return

        val scaledHeight = originalHeight.toScaledPixels(view.resources, scale)
        if (lp.height != scaledHeight) {
            lp.height = scaledHeight
            view.layoutParams = lp
        }
    }

    /**
     * Scale la taille, les marges et le padding de la vue puis de ses enfants.
     */
    fun scaleViewTree(view: View, scale: Float) {
        // Size, margins and padding are each recorded from their own tags, then children are
        // handled recursively with the same scale.
        scaleViewSize(view, scale)
        scaleMargins(view, scale)
        scalePadding(view, scale)

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                scaleViewTree(view.getChildAt(i), scale)
            }
        }
    }

    /**
     * Scale les marges depuis les valeurs d'origine gardees dans des tags.
     */
    fun scaleMargins(view: View?, scale: Float) {
        if (view == null || scale <= 0f) return

        // Views whose params carry no margins are left alone.
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return

        // Example: a saved start margin of 24 px at density 1.5 and scale 1.0 on 1920x1080 becomes
        // 32 px; a zero margin stays zero.
        val startMargin = getOrSaveMarginTag(
            view,
            R.id.tag_epg_margin_start_px,
            lp.marginStart
        ).toScaledPixels(view.resources, scale)

        val topMargin = getOrSaveMarginTag(
            view,
            R.id.tag_epg_margin_top_px,
            lp.topMargin
        ).toScaledPixels(view.resources, scale)

        val endMargin = getOrSaveMarginTag(
            view,
            R.id.tag_epg_margin_end_px,
            lp.marginEnd
        ).toScaledPixels(view.resources, scale)

        val bottomMargin = getOrSaveMarginTag(
            view,
            R.id.tag_epg_margin_bottom_px,
            lp.bottomMargin
        ).toScaledPixels(view.resources, scale)

        // Both the relative and the absolute left and right fields are written, so the two views
        // of the same margin stay equal.
        if (
            lp.marginStart != startMargin ||
            lp.topMargin != topMargin ||
            lp.marginEnd != endMargin ||
            lp.bottomMargin != bottomMargin
        ) {
            lp.marginStart = startMargin
            lp.leftMargin = startMargin
            lp.topMargin = topMargin
            lp.marginEnd = endMargin
            lp.rightMargin = endMargin
            lp.bottomMargin = bottomMargin
            view.layoutParams = lp
        }
    }

    /**
     * Scale le padding avec la même logique que les marges.
     */
    fun scalePadding(view: View, scale: Float) {
        // The view is not nullable here, unlike scaleMargins.
        if (scale <= 0f) return

        val startPadding = getOrSavePaddingTag(
            view,
            R.id.tag_epg_padding_start_px,
            view.paddingStart
        ).toScaledPixels(view.resources, scale)

        val topPadding = getOrSavePaddingTag(
            view,
            R.id.tag_epg_padding_top_px,
            view.paddingTop
        ).toScaledPixels(view.resources, scale)

        val endPadding = getOrSavePaddingTag(
            view,
            R.id.tag_epg_padding_end_px,
            view.paddingEnd
        ).toScaledPixels(view.resources, scale)

        val bottomPadding = getOrSavePaddingTag(
            view,
            R.id.tag_epg_padding_bottom_px,
            view.paddingBottom
        ).toScaledPixels(view.resources, scale)

        if (
            view.paddingStart != startPadding ||
            view.paddingTop != topPadding ||
            view.paddingEnd != endPadding ||
            view.paddingBottom != bottomPadding
        ) {
            // The relative setter keeps start and end correct for right-to-left layouts.
            view.setPaddingRelative(
                startPadding,
                topPadding,
                endPadding,
                bottomPadding
            )
        }
    }

    /**
     * Same px to dp times two formula as scalePixels, with scale standing in for the multiplier.
     * Example: 300 px at density 1.5 with scale 0.8 on 1920x1080 gives 320.
     */
    private fun Int.toScaledPixels(resources: Resources, scale: Float): Int {
        if (this <= 0) return this

        val metrics = resources.displayMetrics
        val density = if (metrics.density > 0f) metrics.density else 1f
        val dpSize = this / density * 2f

        return max(1, (dpSize * getDisplayScale(resources) * scale).roundToInt())
    }

    /**
     * A saved Int always wins. A non-positive current value is returned but not stored, so it
     * never becomes the reference.
     */
    fun getOrSaveOriginalSize(view: View, tagId: Int, currentPx: Int): Int {
        val saved = view.getTag(tagId)

        if (saved is Int) {
            return saved
        }

        if (currentPx <= 0) {
            return currentPx
        }

        view.setTag(tagId, currentPx)
        return currentPx
    }

    /**
     * Unlike the size helper, zero is stored too, so a zero margin stays the reference even if it
     * later changes.
     */
    fun getOrSaveMarginTag(view: View, tagId: Int, currentPx: Int): Int {
        val saved = view.getTag(tagId)

        if (saved is Int) {
            return saved
        }

        view.setTag(tagId, currentPx)
        return currentPx
    }

    fun getOrSavePaddingTag(view: View, tagId: Int, currentPx: Int): Int {
        val saved = view.getTag(tagId)

        if (saved is Int) {
            return saved
        }

        view.setTag(tagId, currentPx)
        return currentPx
    }

    /**
     * Example: channel 42 from source 7 gives "42:7".
     */
    fun buildFavoriteKey(chaineId: Int, sourceId: Long): String =
        "$chaineId:$sourceId"

    /**
     * A missing entry returns an empty list. Blank items are dropped, and duplicates keep their
     * first position because buildSet preserves insertion order.
     */
    fun loadFavoritesOrder(context: Context, userId: Long): List<String> {
        val raw = context
            .getSharedPreferences("all_favorites_order", Context.MODE_PRIVATE)
            .getString("user_$userId", null)
            ?: return emptyList()

        return try {
            val array = JSONArray(raw)
            buildSet {
                for (i in 0 until array.length()) {
                    val value = array.optString(i)
                    if (value.isNotBlank()) add(value)
                }
            }.toList()
        } catch (e: Throwable) {
            emptyList()
        }
    }

    /**
     * apply writes to disk in the background; the in-memory preferences already show the new value
     * when it returns.
     */
    fun saveFavoritesOrder(userId: Long, context: Context, keys: List<String>) {
        val array = JSONArray()
        keys.forEach(array::put)

        context
            .getSharedPreferences("all_favorites_order", Context.MODE_PRIVATE)
            .edit()
            .putString("user_$userId", array.toString())
            .apply()
    }

    /**
     * Synchronized on the object, so the three mutators do not interleave their read and write
     * steps within the process.
     */
    @Synchronized
    fun addFavorites(userId: Long, context: Context, list: List<ChaineTVEntity>) {
        val result = buildSet<String> {
            list.forEach { chaine ->
                add(buildFavoriteKey(chaine.id, chaine.sourceId))
            }
        }.toMutableSet()

        // New keys come first and stored keys follow; duplicates keep the new position. Stored
        // ["1:2","3:4"] plus new "3:4","5:6" gives ["3:4","5:6","1:2"].
        result.addAll(loadFavoritesOrder(context, userId))
        saveFavoritesOrder(userId, context, result.toList())
    }

    /**
     * Replaces the stored order with the list's keys, removing duplicates and keeping the first
     * occurrence.
     */
    @Synchronized
    fun setFavorites(userId: Long, context: Context, list: List<ChaineTVEntity>) {
        val result = buildSet<String> {
            list.forEach { chaine ->
                add(buildFavoriteKey(chaine.id, chaine.sourceId))
            }
        }

        saveFavoritesOrder(userId, context, result.toList())
    }

    @Synchronized
    fun removeFavorite(chaineId: Int, userId: Long, sourceId: Long, context: Context) {
        val key = buildFavoriteKey(chaineId, sourceId)
        // Every copy of the key is removed; if it is absent, the same list is written back.
        val result = loadFavoritesOrder(context, userId)
            .filter { it != key }

        saveFavoritesOrder(userId, context, result)
    }

    /**
     * The default display is never secondary; otherwise the display must be on, valid, and carry
     * the presentation or secure flag.
     */
    fun isSecondaryDisplay(display: Display): Boolean {
        val isDefaultDisplay = display.displayId == Display.DEFAULT_DISPLAY
        if (isDefaultDisplay) return false

        // Ignore les displays eteints et ceux qui ne sont pas valides.
        if (display.state == Display.STATE_OFF) return false
        if (!display.isValid) return false

        val presentationFlag = (display.flags and Display.FLAG_PRESENTATION) != 0
        val secureFlag = (display.flags and Display.FLAG_SECURE) != 0

        return presentationFlag || secureFlag
    }

    fun isMediatekDevice(): Boolean {
        // A match from isTclSmartTvPro short-circuits the checks below.
        if (isTclSmartTvPro()) return true

        val manufacturer = Build.MANUFACTURER.lowercaseOrEmpty()
        val brand = Build.BRAND.lowercaseOrEmpty()
        val board = Build.BOARD.lowercaseOrEmpty()
        val device = Build.DEVICE.lowercaseOrEmpty()
        val hardware = Build.HARDWARE.lowercaseOrEmpty()
        val model = Build.MODEL.lowercaseOrEmpty()
        val product = Build.PRODUCT.lowercaseOrEmpty()
        val fingerprint = Build.FINGERPRINT.lowercaseOrEmpty()

        // The SoC fields exist only from API 31, so older systems contribute empty strings.
        val socManufacturer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Build.SOC_MANUFACTURER.lowercaseOrEmpty()
        } else {
            ""
        }

        val socModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Build.SOC_MODEL.lowercaseOrEmpty()
        } else {
            ""
        }

        // Joining with "|" lets the regex treat field boundaries as separators.
        val allBuildInfo = listOf(
            manufacturer,
            brand,
            board,
            device,
            hardware,
            model,
            product,
            fingerprint,
            socManufacturer,
            socModel
        ).joinToString("|")

        // Plain substring checks for the two vendor tokens, or an "mt" followed by four digits at
        // a field start or after a separator. "abc_mt1234" matches; "smt1234" does not.
        return allBuildInfo.contains("mediatek") ||
                allBuildInfo.contains("mtk") ||
                MEDIATEK_MT_TOKEN_REGEX.containsMatchIn(allBuildInfo)
    }

    fun isTclSmartTvPro(): Boolean {
        val manufacturer = Build.MANUFACTURER.lowercaseOrEmpty()
        val brand = Build.BRAND.lowercaseOrEmpty()
        val model = Build.MODEL.lowercaseOrEmpty()
        val device = Build.DEVICE.lowercaseOrEmpty()
        val product = Build.PRODUCT.lowercaseOrEmpty()
        val fingerprint = Build.FINGERPRINT.lowercaseOrEmpty()

        val isTcl = manufacturer.contains("tcl") ||
                brand.contains("tcl") ||
                fingerprint.startsWith("tcl/")

        val isG08 = device == "g08" ||
                product.contains("g08_4k") ||
                fingerprint.contains("/g08:")

        val isSmartTvPro = model.contains("smart_tv_pro") ||
                model.contains("smart tv pro") ||
                fingerprint.contains("g08_4k_gb")

        // The brand, device-code and model checks must all pass.
        return isTcl && isG08 && isSmartTvPro
    }

    /**
     * The result comes from Build fields only, so it is the same for any context.
     */
    fun isTclSmartTvProDevice(context: Context): Boolean {
        try {
            context.applicationContext
        } catch (e: Exception) {
        }

        return isTclSmartTvPro()
    }

    @JvmStatic fun applyDisplayWorkaround(context: Context) {
        // This cheap exit runs first, so the lock is never taken on setups where isCastingActive
        // is false.
        if (!isCastingActive(context)) return
        if (workaroundApplied) return

        // The flag is checked again under the lock so that only one thread does the reflection.
        synchronized(lock) {
            if (workaroundApplied) return

            runCatching {
                val evaluatedField = MediaCodecVideoRenderer::class.java
                    .getDeclaredField("evaluatedDeviceNeedsSetOutputSurfaceWorkaround")

                val needsWorkaroundField = MediaCodecVideoRenderer::class.java
                    .getDeclaredField("deviceNeedsSetOutputSurfaceWorkaround")

                evaluatedField.isAccessible = true
                needsWorkaroundField.isAccessible = true

                // A null receiver only works for static fields, so this changes the renderer class
                // for the whole process.
                evaluatedField.setBoolean(null, true)
                needsWorkaroundField.setBoolean(null, true)

                // If a field is missing or inaccessible, the flag stays false and a later call
                // tries again.
                workaroundApplied = true
            }.onFailure {
                // Les erreurs de réflexion sont ignorées silencieusement.
            }
        }
    }

    /**
     * The checks run in order and stop at the first hit: vendor match, an enabled live-video route
     * that is not the default, a secondary presentation display, any secondary display, then the
     * surface-swap probe.
     */
    fun isCastingActive(context: Context): Boolean {
        try {
            context.applicationContext
        } catch (e: Exception) {
        }

        // Les appareils MediaTek (y compris TCL Smart TV Pro) sont toujours consideres comme concernes.
        if (isMediatekDevice()) {
            return true
        }

        // If either service is unavailable, its checks count as false instead of failing.
        val mediaRouter = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as? MediaRouter
        val selectedRoute = mediaRouter?.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)

        // isDefault est lu par reflexion ; en cas d'echec la route n'est pas consideree par defaut.
        val isExternalDisplayRoute = selectedRoute?.isEnabled == true &&
                !runCatching {
                    MediaRouter.RouteInfo::class.java.getMethod("isDefault").invoke(selectedRoute) == true
                }.getOrDefault(false)

        if (isExternalDisplayRoute) {
            return true
        }

        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val presentationDisplays = displayManager?.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)

        val hasPresentationDisplay = presentationDisplays?.any { display ->
            isSecondaryDisplay(display)
        } == true

        if (hasPresentationDisplay) {
            return true
        }

        // Looks again over all displays, since a qualifying display may not be listed under the
        // presentation category.
        val allDisplays = displayManager?.displays
        val hasSecondaryDisplay = allDisplays?.any { display ->
            isSecondaryDisplay(display)
        } == true

        if (hasSecondaryDisplay) {
            return true
        }

        // Only an explicit true from the probe counts as swap support; false or null makes this
        // return true.
        return SurfaceSwapProbe.isSwapSupported(context) != true
    }

    /**
     * Locale.US keeps lowercasing independent of the device locale; null becomes "".
     */
    fun String?.lowercaseOrEmpty(): String {
        return this?.lowercase(Locale.US).orEmpty()
    }

    /**
     * Matches "mt" plus four digits at the start or after "|", "_", "/", space or "-".
     */
    private val MEDIATEK_MT_TOKEN_REGEX = Regex("(^|[|_/ -])mt\\d{4}")
}
