/*
 * Picks and applies a display frame rate for video on a Surface and remembers what it last
 * applied. requestFrameRate filters a request (feature flag, switch capability, API 30+, valid
 * surface, 20–120 fps), snaps it to a standard rate, may move rates of 40 fps and above to a
 * nearby rate the display offers, and throttles repeats before calling applyFrameRate.
 * applyFrameRate chooses a mode from collectDisplayModes and a change strategy from the current
 * mode and the user's match-content preference. It then calls Surface.setFrameRate or only records
 * the rate; both paths update lastFrameRate, surfaceHash and the persisted
 * "last_applied_framerate" and notify the listener.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.core.DeviceUiUtils;

public final class FrameRateManager {

    /**
     * Application context, so the manager holds no Activity or view context.
     */
    public final Context context;

    /**
     * May be null when the display service is unavailable; every method that uses it checks for
     * null first.
     */
    public final DisplayManager displayManager;

    public final SharedPreferences prefs;

    /**
     * Optional callback; when null no notifications are sent. onFraction receives each recorded or
     * applied rate (0 after a reset) and onMove receives a rate with a display mode id.
     */
    public ScrollProgressListener listener;

    /**
     * When false, below API 31 a non-current chosen mode is not a switch path (the rate is only
     * recorded), and onMove is never requested on any API level.
     */
    public boolean allowModeSwitch = true;

    /**
     * Loaded from "auto_framerate_enabled" in default shared preferences; while false
     * requestFrameRate returns at once.
     */
    public boolean autoFrameRateEnabled = false;

    /**
     * Last recorded or applied rate, persisted as "last_applied_framerate" and reset to 0 by
     * resetFrameRate; requestFrameRate skips changes smaller than 0.75 fps from it.
     */
    public float lastFrameRate = 0.0f;

    /**
     * Wall-clock milliseconds of the last change of at least 0.75 fps; requestFrameRate ignores
     * new rates within 3000 ms of it unless forced or the surface changed.
     */
    public long lastChangeTime = 0L;

    /**
     * System.identityHashCode of the last surface a rate was recorded for, 0 after a reset; a
     * surface with a different identity hash bypasses the throttling in requestFrameRate.
     */
    public int surfaceHash = 0;

    public FrameRateManager(Context context) {
        this.context = context.getApplicationContext();
        this.displayManager = (DisplayManager) context.getSystemService("display");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefs = sharedPreferences;
        this.autoFrameRateEnabled = sharedPreferences.getBoolean("auto_framerate_enabled", false);
        this.lastFrameRate = sharedPreferences.getFloat("last_applied_framerate", 0.0f);
        canSwitchRefreshRate();
    }

    /**
     * Skips the mode when an entry of the same width and height lies within 0.05 fps, so the first
     * entry seen wins and keeps its current flag. For example 59.97 after 59.94 at the same size
     * is dropped (difference 0.03).
     */
    public static void addMode(ArrayList list, int width, int height, float frameRate, boolean current) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            VideoMode videoMode = (VideoMode) it.next();
            if (videoMode.width == width && videoMode.height == height && Math.abs(videoMode.frameRate - frameRate) < 0.05f) {
                return;
            }
        }
        list.add(new VideoMode(frameRate, width, height, current));
    }

    /**
     * Returns true when any marker matches: fingerprint starting "generic" or "unknown" or
     * containing "google/sdk", a known emulator model string, a manufacturer containing
     * "Genymotion", brand and device both starting "generic", an SDK product name, or a device
     * name containing "emulator" or "generic". canSwitchRefreshRate treats a match as
     * switch-capable.
     */
    public static boolean isEmulator() {
        boolean emulator;
        String fingerprint = Build.FINGERPRINT;
        if (!fingerprint.startsWith("generic") && !fingerprint.startsWith("unknown") && !fingerprint.contains("google/sdk")) {
            String model = Build.MODEL;
            if (!model.contains("google_sdk") && !model.contains("Emulator") && !model.contains("Android SDK built for x86") && !model.contains("AOSP TV on x86") && !Build.MANUFACTURER.contains("Genymotion") && (!Build.BRAND.startsWith("generic") || !Build.DEVICE.startsWith("generic"))) {
                String product = Build.PRODUCT;
                if ("google_sdk".equals(product) || product.startsWith("sdk_google_") || "sdk_google_atv_x86".equals(product) || Build.DEVICE.contains("emulator") || Build.DEVICE.contains("generic")) {
                    emulator = true;
                } else {
                    emulator = false;
                }
            } else {
                emulator = true;
            }
        } else {
            emulator = true;
        }
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        return emulator;
    }

    /**
     * force skips the 0.75 fps and 3 s throttling; reapply is passed to applyFrameRate. Below API
     * 30, or when the flag is off, the display cannot switch or the DeviceUiUtils device check
     * matches, nothing happens.
     */
    public final void requestFrameRate(Surface surface, float frameRate, boolean force, boolean reapply) {
        if (!this.autoFrameRateEnabled) {
            return;
        }
        if (!canSwitchRefreshRate()) {
            return;
        }
        if (DeviceUiUtils.INSTANCE.isTclSmartTvProDevice(this.context)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            if (!surface.isValid()) {
                return;
            }
            // Requests outside 20–120 fps inclusive, or on an invalid surface, are dropped.
            if (frameRate <= 0.0f || frameRate < 20.0f || frameRate > 120.0f) {
                return;
            }
            float target;
            if (frameRate <= 0.0f) {
                target = frameRate;
            } else {
                // The closest standard rate wins; with a strict comparison an exact tie keeps the
                // earlier entry. For example 23.98 becomes 23.976 (delta 0.004) and 59.9 becomes
                // 59.94 (delta 0.04).
                float[] standardRates = {23.976f, 24.0f, 25.0f, 29.97f, 30.0f, 48.0f, 50.0f, 59.94f, 60.0f, 90.0f, 100.0f, 120.0f};
                target = frameRate;
                float closest = Float.MAX_VALUE;
                for (int i = 0; i < 12; i++) {
                    float rate = standardRates[i];
                    float delta = Math.abs(frameRate - rate);
                    if (delta < closest) {
                        target = rate;
                        closest = delta;
                    }
                }
            }
            if (Math.abs(target - frameRate) > 0.01f) {
                String.format("Framerate ajusté %.3f -> %.3f", Float.valueOf(frameRate), Float.valueOf(target));
            }
            // Rates of 40 fps and above fall back to a nearby device refresh rate when none matches exactly.
            float applied = target;
            // Runs only when collectDisplayModes returns modes and none of them
            // matchesFrameRate(target); otherwise applied stays at target.
            if (target >= 40.0f) {
                ArrayList modes = collectDisplayModes();
                if (!modes.isEmpty()) {
                    boolean supported = false;
                    for (Object o : modes) {
                        if (((VideoMode) o).matchesFrameRate(target)) {
                            supported = true;
                            break;
                        }
                    }
                    if (!supported) {
                        VideoMode currentMode = null;
                        for (Object o : modes) {
                            VideoMode mode = (VideoMode) o;
                            if (mode.current) {
                                currentMode = mode;
                                break;
                            }
                        }
                        // Without a current mode currentArea is -1, so every areaDiff below is 0
                        // and the size tie-break falls through to the larger area.
                        long currentArea = currentMode != null ? (long) currentMode.width * currentMode.height : -1L;
                        VideoMode best = null;
                        float bestDelta = Float.MAX_VALUE;
                        long bestAreaDiff = Long.MAX_VALUE;
                        long bestArea = -1L;
                        // Candidates must lie in 20–120 fps and within 2.5 fps of target. The
                        // smallest delta wins; deltas within 0.01 count as a tie, broken by size
                        // closest to the current mode, then larger area, then the current mode.
                        // For example target 50 with only 60 Hz modes gives no candidate and 50 is
                        // kept, while target 59.94 with only 60 Hz gives 60.
                        for (Object o : modes) {
                            VideoMode mode = (VideoMode) o;
                            float rate = mode.frameRate;
                            if (rate < 20.0f || rate > 120.0f) {
                                continue;
                            }
                            float delta = Math.abs(rate - target);
                            if (delta > 2.5f) {
                                continue;
                            }
                            long area = (long) mode.width * mode.height;
                            long areaDiff = currentArea > 0L ? Math.abs(area - currentArea) : 0L;
                            boolean tie = Math.abs(delta - bestDelta) < 0.01f;
                            if (delta < bestDelta
                                    || (tie && areaDiff < bestAreaDiff)
                                    || (tie && areaDiff == bestAreaDiff && area > bestArea)
                                    || (tie && areaDiff == bestAreaDiff && area == bestArea && mode.current)) {
                                bestDelta = delta;
                                bestAreaDiff = areaDiff;
                                best = mode;
                                bestArea = area;
                            }
                        }
                        if (best != null && Math.abs(best.frameRate - target) <= 2.5f) {
                            applied = best.frameRate;
                        }
                    }
                }
            }
            if (Math.abs(applied - target) > 0.01f) {
                String.format("Device refresh fallback: %.3f -> %.3f", Float.valueOf(target), Float.valueOf(applied));
            }
            // Unless forced or the surface is new, a rate under 0.75 fps from lastFrameRate, or
            // within 3000 ms of lastChangeTime, is dropped. For example last 50, applied 50.5 is
            // skipped; last 24, applied 25 two seconds after the last change is skipped.
            boolean surfaceChanged = System.identityHashCode(surface) != this.surfaceHash;
            if (!force && !surfaceChanged) {
                if (Math.abs(applied - this.lastFrameRate) < 0.75f) {
                    String.format("Changement framerate trop petit: %.2f -> %.2f", Float.valueOf(this.lastFrameRate), Float.valueOf(applied));
                    return;
                }
                if (System.currentTimeMillis() - this.lastChangeTime < 3000L) {
                    return;
                }
            }
            // Any exception from applyFrameRate is caught here, so requestFrameRate itself does
            // not throw from the apply step.
            try {
                applyFrameRate(surface, applied, reapply);
            } catch (Exception e) {
                ScrollProgressListener scrollProgressListener = this.listener;
                if (scrollProgressListener != null) {
                    e.getMessage();
                    scrollProgressListener.getClass();
                }
            }
        }
    }

    /**
     * frameRate is expected to be already snapped and range-checked by requestFrameRate. Does
     * nothing when the DeviceUiUtils device check matches, so no state or preference changes then.
     */
    public final void applyFrameRate(Surface surface, float frameRate, boolean reapply) {
        if (DeviceUiUtils.INSTANCE.isTclSmartTvProDevice(this.context)) {
            return;
        }
        // Kept before any state changes so the 0.75 fps change test near the end compares against
        // the rate in effect on entry.
        float previousFrameRate = this.lastFrameRate;
        ArrayList modes = collectDisplayModes();
        VideoMode videoMode;
        if (!modes.isEmpty()) {
            videoMode = null;
            for (Object o : modes) {
                VideoMode mode = (VideoMode) o;
                if (mode.current) {
                    videoMode = mode;
                    break;
                }
            }
            // A current mode that already matches is kept. Otherwise the candidates are all modes
            // matching the rate, and minDelta is their smallest rate difference; no candidates
            // leaves videoMode null.
            if (videoMode == null || !videoMode.matchesFrameRate(frameRate)) {
                ArrayList candidates = new ArrayList();
                float bestDelta = Float.MAX_VALUE;
                float minDelta = Float.MAX_VALUE;
                for (Object o : modes) {
                    VideoMode mode = (VideoMode) o;
                    if (!mode.matchesFrameRate(frameRate)) {
                        continue;
                    }
                    float delta = Math.abs(mode.frameRate - frameRate);
                    if (delta < minDelta) {
                        minDelta = delta;
                    }
                    candidates.add(mode);
                }
                if (!candidates.isEmpty()) {
                    long bestArea = -1L;
                    long currentArea = videoMode != null ? (long) videoMode.width * videoMode.height : -1L;
                    // Only candidates within max(0.1, minDelta + 0.05) of the rate are ranked. For
                    // example 59.94 with modes at 59.94 and 60 gives minDelta 0 and tolerance 0.1,
                    // so both stay (60 has delta 0.06).
                    float tolerance = Math.max(0.1f, minDelta + 0.05f);
                    long bestAreaDiff = Long.MAX_VALUE;
                    videoMode = null;
                    for (Object o : candidates) {
                        VideoMode mode = (VideoMode) o;
                        float delta = Math.abs(mode.frameRate - frameRate);
                        if (delta > tolerance) {
                            continue;
                        }
                        long area = (long) mode.height * mode.width;
                        // With a current mode the size closest to it wins, then smaller delta,
                        // then larger area; without one the largest area wins, then smaller delta.
                        if (currentArea > 0L) {
                            long areaDiff = Math.abs(area - currentArea);
                            if (areaDiff < bestAreaDiff || areaDiff == bestAreaDiff && delta < bestDelta || areaDiff == bestAreaDiff && delta == bestDelta && area > bestArea) {
                                bestArea = area;
                                videoMode = mode;
                                bestDelta = delta;
                                bestAreaDiff = areaDiff;
                            }
                        } else if (area > bestArea || area == bestArea && delta < bestDelta) {
                            bestArea = area;
                            videoMode = mode;
                            bestDelta = delta;
                        }
                    }
                    if (videoMode == null) {
                        for (Object o : candidates) {
                            VideoMode mode = (VideoMode) o;
                            float delta = Math.abs(mode.frameRate - frameRate);
                            long area = (long) mode.width * mode.height;
                            if (currentArea > 0L) {
                                long areaDiff = Math.abs(area - currentArea);
                                if (areaDiff >= bestAreaDiff && (areaDiff != bestAreaDiff || !(delta < bestDelta)) && (areaDiff != bestAreaDiff || delta != bestDelta || area <= bestArea)) {
                                    continue;
                                }
                                bestAreaDiff = areaDiff;
                            } else if (!(delta < bestDelta) && (delta != bestDelta || area <= bestArea)) {
                                continue;
                            }
                            videoMode = mode;
                            bestDelta = delta;
                            bestArea = area;
                        }
                    }
                } else {
                    videoMode = null;
                }
            }
        } else {
            videoMode = null;
        }
        if (videoMode != null) {
            String.format("Mode d'affichage optimal trouvé: %s pour framerate %.2f", videoMode.toString(), Float.valueOf(frameRate));
        }
        int sdk = Build.VERSION.SDK_INT;
        DisplayManager displayManager = this.displayManager;
        // Whether the current display mode can reach the rate without a mode switch.
        boolean seamlessSwitch = false;
        // Checked only on API 31+ against display 0; any exception leaves it false. It becomes
        // true when the chosen mode is the current one, when the current mode's refresh rate
        // matches, or when one of the current mode's alternative refresh rates matches or lies
        // within 0.1 of the chosen mode's rate.
        if (sdk >= 31 && displayManager != null) {
            try {
                Display display = displayManager.getDisplay(0);
                if (display != null) {
                    Display.Mode mode = display.getMode();
                    if (mode != null) {
                        if (videoMode != null && videoMode.current) {
                            seamlessSwitch = true;
                        } else {
                            int physicalWidth = mode.getPhysicalWidth();
                            int physicalHeight = mode.getPhysicalHeight();
                            if (new VideoMode(mode.getRefreshRate(), physicalWidth, physicalHeight, true).matchesFrameRate(frameRate)) {
                                seamlessSwitch = true;
                            } else {
                                float[] alternativeRefreshRates = mode.getAlternativeRefreshRates();
                                if (alternativeRefreshRates != null && alternativeRefreshRates.length != 0) {
                                    for (float rate : alternativeRefreshRates) {
                                        if (new VideoMode(rate, mode.getPhysicalWidth(), mode.getPhysicalHeight(), false).matchesFrameRate(frameRate) || videoMode != null && Math.abs(rate - videoMode.frameRate) < 0.1f) {
                                            seamlessSwitch = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        boolean nonSeamlessAllowed;
        if (Build.VERSION.SDK_INT >= 31 && displayManager != null) {
            try {
                // 2 is DisplayManager.MATCH_CONTENT_FRAMERATE_ALWAYS, the user setting that allows
                // non-seamless switches; a failure counts as not allowed.
                nonSeamlessAllowed = displayManager.getMatchContentFrameRateUserPreference() == 2;
            } catch (Exception e) {
                nonSeamlessAllowed = false;
            }
        } else {
            nonSeamlessAllowed = false;
        }
        int strategy;
        // 0 and 1 are the platform's CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS and
        // CHANGE_FRAME_RATE_ALWAYS. Below API 31 the strategy is not passed to setFrameRate; on
        // 31+ ALWAYS is used only when no seamless path exists and the user allows non-seamless
        // switches.
        if (Build.VERSION.SDK_INT < 31) {
            strategy = 1;
        } else if (seamlessSwitch) {
            strategy = 0;
        } else {
            strategy = nonSeamlessAllowed ? 1 : 0;
        }
        boolean alreadyCompatible;
        try {
            // True only when the display's current refresh rate already matches the rate; a
            // non-positive rate, no display or mode, or an exception gives false.
            if (!(frameRate <= 0.0f) && displayManager != null) {
                Display display = displayManager.getDisplay(0);
                if (display != null) {
                    Display.Mode mode = display.getMode();
                    if (mode != null) {
                        int physicalWidth = mode.getPhysicalWidth();
                        int physicalHeight = mode.getPhysicalHeight();
                        alreadyCompatible = new VideoMode(mode.getRefreshRate(), physicalWidth, physicalHeight, true).matchesFrameRate(frameRate);
                    } else {
                        alreadyCompatible = false;
                    }
                } else {
                    alreadyCompatible = false;
                }
            } else {
                alreadyCompatible = false;
            }
        } catch (Exception e) {
            alreadyCompatible = false;
        }
        String reason;
        // A non-null reason means the rate is only recorded. On API 31+ that happens with no
        // seamless path and no usable non-current mode (none chosen, current, or non-seamless not
        // allowed); below 31 when no non-current mode was chosen or allowModeSwitch is off.
        if (alreadyCompatible) {
            reason = "current display mode already compatible";
        } else if (Build.VERSION.SDK_INT >= 31) {
            if (!seamlessSwitch && (videoMode == null || videoMode.current || !nonSeamlessAllowed)) {
                reason = "no compatible refresh-rate switch path";
            } else {
                reason = null;
            }
        } else if (videoMode == null || videoMode.current || !this.allowModeSwitch) {
            reason = "display-mode fallback unavailable";
        } else {
            reason = null;
        }
        SharedPreferences prefs = this.prefs;
        // With reapply set and the current mode already compatible, the surface call still
        // happens. For example an API 31 display already at 50 Hz and rate 50 is only recorded
        // when reapply is false, but setFrameRate is called when reapply is true.
        if (reason != null && (!reapply || !alreadyCompatible)) {
            // Same bookkeeping as the apply branch, without touching the surface: the 0.75 fps
            // test decides whether lastChangeTime moves.
            float oldFrameRate = this.lastFrameRate;
            this.lastFrameRate = frameRate;
            if (Math.abs(frameRate - oldFrameRate) >= 0.75f) {
                this.lastChangeTime = System.currentTimeMillis();
            }
            this.surfaceHash = System.identityHashCode(surface);
            prefs.edit().putFloat("last_applied_framerate", frameRate).apply();
            String.format("Framerate handled without display switch: %.2f fps (%s)", Float.valueOf(frameRate), reason);
            ScrollProgressListener scrollProgressListener = this.listener;
            if (scrollProgressListener != null) {
                scrollProgressListener.onFraction(frameRate);
            }
        } else {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 31) {
                // FIXED_SOURCE compatibility marks the rate as fixed-rate video content.
                surface.setFrameRate(frameRate, android.view.Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE, strategy);
            } else {
                surface.setFrameRate(frameRate, android.view.Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
            }
            String.format("Surface.setFrameRate appliqué: %.2f fps [compat=%d, strategy=%d]", Float.valueOf(frameRate), Integer.valueOf(1), Integer.valueOf(strategy));
            if (this.allowModeSwitch && videoMode != null) {
                int height = videoMode.height;
                float rate = videoMode.frameRate;
                int width = videoMode.width;
                // An explicit mode change goes through listener.onMove only for a non-current
                // chosen mode, and only below API 31 or when no seamless path exists and
                // non-seamless switches are allowed.
                if (this.listener != null && !videoMode.current && (sdkInt < 31 || (!seamlessSwitch && nonSeamlessAllowed))) {
                    int modeId = -1;
                    if (displayManager != null) {
                        try {
                            Display display = displayManager.getDisplay(0);
                            if (display != null) {
                                Display.Mode[] supportedModes = display.getSupportedModes();
                                boolean found = false;
                                for (Display.Mode mode : supportedModes) {
                                    // The platform mode id is matched by physical width, height
                                    // and refresh rate within 0.1; modeId stays -1 when none
                                    // matches or an exception occurs, and only a positive id is
                                    // sent.
                                    if (mode.getPhysicalWidth() == width && mode.getPhysicalHeight() == height && Math.abs(mode.getRefreshRate() - rate) < 0.1f) {
                                        String.format("DisplayMode ID trouvé: %d pour %dx%d@%.2fHz", Integer.valueOf(mode.getModeId()), Integer.valueOf(width), Integer.valueOf(height), Float.valueOf(rate));
                                        modeId = mode.getModeId();
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    String.format("Aucun DisplayMode ID trouvé pour %dx%d@%.2fHz", Integer.valueOf(width), Integer.valueOf(height), Float.valueOf(rate));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (modeId > 0) {
                        String.format("Demande changement DisplayMode ID=%d pour framerate %.2f", Integer.valueOf(modeId), Float.valueOf(frameRate));
                        this.listener.onMove(frameRate, modeId);
                    }
                }
            }
            this.lastFrameRate = frameRate;
            // lastChangeTime moves only for a change of at least 0.75 fps from the rate in effect
            // on entry, so small adjustments do not restart the 3000 ms window.
            if (Math.abs(frameRate - previousFrameRate) >= 0.75f) {
                this.lastChangeTime = System.currentTimeMillis();
            }
            this.surfaceHash = System.identityHashCode(surface);
            prefs.edit().putFloat("last_applied_framerate", frameRate).apply();
            String.format("Framerate appliqué: %.2f fps (était: %.2f fps)", Float.valueOf(frameRate), Float.valueOf(previousFrameRate));
            ScrollProgressListener scrollProgressListener = this.listener;
            if (scrollProgressListener != null) {
                scrollProgressListener.onFraction(frameRate);
            }
        }
    }

    /**
     * Builds VideoMode entries for display 0: its supported modes first, with the current one
     * flagged by mode id, then on API 31+ each alternative refresh rate of the current mode at the
     * current size, not flagged. Duplicates are dropped by addMode. An absent display manager or
     * display gives an empty list, and an exception returns whatever was gathered so far.
     */
    public final ArrayList collectDisplayModes() {
        Display display;
        float[] alternativeRefreshRates;
        ArrayList arrayList = new ArrayList();
        try {
            DisplayManager displayManager = this.displayManager;
            if (displayManager != null && (display = displayManager.getDisplay(0)) != null) {
                Display.Mode mode = display.getMode();
                for (Display.Mode mode2 : display.getSupportedModes()) {
                    boolean current = mode != null && mode2.getModeId() == mode.getModeId();
                    addMode(arrayList, mode2.getPhysicalWidth(), mode2.getPhysicalHeight(), mode2.getRefreshRate(), current);
                }
                if (Build.VERSION.SDK_INT >= 31 && mode != null && (alternativeRefreshRates = mode.getAlternativeRefreshRates()) != null) {
                    for (float rate : alternativeRefreshRates) {
                        addMode(arrayList, mode.getPhysicalWidth(), mode.getPhysicalHeight(), rate, false);
                    }
                }
                arrayList.size();
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    /**
     * True on API 30+ when a supported mode's refresh rate differs from the current one by at
     * least 0.1, or on API 31+ when the current mode has alternative refresh rates. A detected
     * emulator always gives true; the DeviceUiUtils device check, an absent display, an exception
     * or API below 30 give false.
     */
    public final boolean canSwitchRefreshRate() {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                DisplayManager displayManager = this.displayManager;
                if (displayManager != null) {
                    Display display = displayManager.getDisplay(0);
                    if (display != null) {
                        Display.Mode mode = display.getMode();
                        Display.Mode[] supportedModes = display.getSupportedModes();
                        boolean switchable = false;
                        if (mode != null && supportedModes != null && supportedModes.length != 0) {
                            float refreshRate = mode.getRefreshRate();
                            for (Display.Mode other : supportedModes) {
                                if (other != null && Math.abs(other.getRefreshRate() - refreshRate) >= 0.1f) {
                                    switchable = true;
                                    break;
                                }
                            }
                            if (!switchable && Build.VERSION.SDK_INT >= 31) {
                                float[] alternativeRefreshRates = mode.getAlternativeRefreshRates();
                                if (alternativeRefreshRates != null && alternativeRefreshRates.length > 0) {
                                    Arrays.toString(alternativeRefreshRates);
                                    switchable = true;
                                }
                            }
                        }
                        int length = supportedModes.length;
                        if (!switchable && Build.VERSION.SDK_INT >= 31 && mode != null) {
                            float[] alternativeRefreshRates = mode.getAlternativeRefreshRates();
                            if (alternativeRefreshRates != null && alternativeRefreshRates.length > 0) {
                                Arrays.toString(alternativeRefreshRates);
                                switchable = true;
                            }
                        }
                        if (!DeviceUiUtils.INSTANCE.isTclSmartTvProDevice(this.context)) {
                            if (isEmulator()) {
                                return true;
                            }
                            return switchable;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * API 34+ clears the surface rate; API 30–33 sets rate 0 with default compatibility. An
     * invalid surface or older API changes nothing. NoSuchMethodError still clears lastFrameRate
     * and surfaceHash and notifies the listener, while any other exception leaves them unchanged.
     * The persisted rate is not touched here.
     */
    public final void resetFrameRate(Surface surface) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 30 && surface.isValid()) {
            try {
                if (i >= 34) {
                    surface.clearFrameRate();
                } else {
                    surface.setFrameRate(0.0f, android.view.Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                }
                this.lastFrameRate = 0.0f;
                this.surfaceHash = 0;
                ScrollProgressListener scrollProgressListener = this.listener;
                if (scrollProgressListener != null) {
                    scrollProgressListener.onFraction(0.0f);
                }
            } catch (NoSuchMethodError e) {
                this.lastFrameRate = 0.0f;
                this.surfaceHash = 0;
                ScrollProgressListener scrollProgressListener2 = this.listener;
                if (scrollProgressListener2 != null) {
                    scrollProgressListener2.onFraction(0.0f);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Persists the flag under the same key the constructor reads. Disabling does not reset a rate
     * already set on a surface; that needs resetFrameRate.
     */
    public final void setAutoFrameRateEnabled(boolean enabled) {
        this.autoFrameRateEnabled = enabled;
        com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(this.prefs, "auto_framerate_enabled", enabled);
        if (this.listener != null && enabled && !canSwitchRefreshRate()) {
            this.listener.getClass();
        }
    }
}
