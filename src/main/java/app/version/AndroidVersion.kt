/*
 * Answers whether the device runs at least a given platform release. A build also counts when it
 * is one SDK level below the target and its codename sorts alphabetically at or after the target
 * codename.
 */
package app.version

import android.os.Build.VERSION
import android.os.ext.SdkExtensions
import java.util.Locale

object AndroidVersion {
    const val UNSET = 0

    @JvmStatic
    fun isTiramisuOrLater(): Boolean {
        return (VERSION.SDK_INT >= 33 || VERSION.SDK_INT >= 32 && isCodenameAtLeast("Tiramisu"))
    }

    @JvmStatic
    fun isVanillaIceCreamOrLater(): Boolean {
        return (VERSION.SDK_INT >= 35 || VERSION.SDK_INT >= 34 && isCodenameAtLeast("VanillaIceCream"))
    }

    // Queries the SDK extension versions; the results are not kept.
    init {
        if (VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(30)
        }

        if (VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(31)
        }

        if (VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(33) // TIRAMISU
        }

        if (VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(1000000)
        }
    }

    @JvmStatic
    fun isCodenameAtLeast(targetCodename: String): Boolean {
        val current =
            VERSION.CODENAME.uppercase(Locale.ROOT)
        val target =
            targetCodename.uppercase(Locale.ROOT)
        // Release builds report REL and never match here. Otherwise codenames are uppercased and
        // compared alphabetically: on SDK 32 with codename Tiramisu, TIRAMISU compares equal to
        // TIRAMISU, so the result is true.
        return "REL" != VERSION.CODENAME && current.compareTo(target) >= 0
    }
}
