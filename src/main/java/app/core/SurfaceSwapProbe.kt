package app.core

import android.content.Context
import android.os.Build
import app.recording.NamedThreadFactory
import com.albevo.wave_iptv.MyApplication
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Cached output-surface hot-swap support per [buildSignature] (preferences schema v2).
 */
object SurfaceSwapProbe {

    @Volatile @JvmField var swapSupported: Boolean? = null
    @Volatile @JvmField var deviceSignature: String? = null

    @JvmField val executor: ExecutorService =
            Executors.newSingleThreadExecutor(NamedThreadFactory(8))
    @JvmField val probeRunning = AtomicBoolean(false)

    /**
     * The signature joins brand, device, model, SoC, SDK level and build incremental, so any OS
     * update invalidates a stored result. SoC comes from SOC_MANUFACTURER/SOC_MODEL on API 31+,
     * and from HARDWARE before that.
     */
    fun buildSignature(): String {
        val brand = Build.BRAND ?: "unknown"
        val device = Build.DEVICE ?: "unknown"
        val model = Build.MODEL ?: "unknown"
        val soc =
                if (Build.VERSION.SDK_INT >= 31) "${Build.SOC_MANUFACTURER}_${Build.SOC_MODEL}"
                else Build.HARDWARE ?: "unknown"
        val sdk = Build.VERSION.SDK_INT
        val fingerprint = Build.VERSION.INCREMENTAL ?: Build.DISPLAY ?: "unknown"
        return "$brand|$device|$model|$soc|$sdk|$fingerprint"
    }

    @JvmStatic
    fun isSwapSupported(context: Context): Boolean? {
        val signature = buildSignature()

        // The in-memory value is used only when it was recorded for the current signature.
        swapSupported?.let { cached ->
            if (deviceSignature == signature) {
                return cached
            }
        }

        val appContext = context.applicationContext
        val fromPrefs = readCachedResult(appContext)
        // A null result means the support is not known yet. It is not cached, so each call
        // re-reads preferences until a probe stores a value.
        if (fromPrefs != null) {
            deviceSignature = signature
            swapSupported = fromPrefs
        }
        return fromPrefs
    }

    fun readCachedResult(context: Context): Boolean? {
        val prefs = context.getSharedPreferences("output_surface_hot_swap_probe", Context.MODE_PRIVATE)
        val savedSignature = prefs.getString("device_signature", null) ?: return null
        // Entries written under any schema version other than 2 are ignored, the same as a missing
        // entry.
        if (prefs.getInt("schema_version", 0) != 2) return null
        if (savedSignature != buildSignature()) return null
        // Without this check, a missing key would read back as false instead of unknown.
        if (!prefs.contains("supports_swap")) return null
        return prefs.getBoolean("supports_swap", false)
    }

    fun startProbe(application: MyApplication) {
        val appContext = application.applicationContext
        val signature = buildSignature()

        // Devices known not to support the swap are stored as unsupported without probing.
        if (DeviceUiUtils.isMediatekDevice()) {
            // This path skips the probeStarted guard, so it rewrites the preferences on every
            // startProbe call.
            deviceSignature = signature
            swapSupported = false
            appContext.getSharedPreferences("output_surface_hot_swap_probe", Context.MODE_PRIVATE)
                    .edit()
                    .putString("device_signature", signature)
                    .putInt("schema_version", 2)
                    .putBoolean("supports_swap", false)
                    .apply()
            return
        }

        val saved = readCachedResult(appContext)
        if (saved != null) {
            deviceSignature = signature
            swapSupported = saved
            return
        }

        // probeRunning is cleared only after the probe has stored its result, so at most one probe
        // runs at a time even with concurrent callers.
        if (!probeRunning.compareAndSet(false, true)) return

        // The signature is captured before posting. The probe task sets the in-memory fields
        // before the preferences write, which is asynchronous.
        executor.execute(DispatchTask(signature, appContext, 0))
    }
}
