/*
 * Holds a set of run conditions: required network type, charging, device idle, battery-not-low and
 * storage-not-low flags, plus content-URI triggers with their update and maximum delays. All
 * fields are read-only and set once, either from explicit values or copied from another instance.
 * equals compares all eight fields and hashCode combines them in the same order. Equal instances
 * therefore hash alike, so they can be compared with NONE or used as map keys.
 */
package work

import lastSession.ActionCodes
import app.core.StringUtils

class Constraints {
    val requiredNetworkType: Int
    val requiresCharging: Boolean
    val requiresDeviceIdle: Boolean
    val requiresBatteryNotLow: Boolean
    val requiresStorageNotLow: Boolean

    val contentTriggerUpdateDelayMillis: Long
    val contentTriggerMaxDelayMillis: Long
    /**
     * Compared with Set equality, so triggers match by UriFlag value regardless of iteration
     * order.
     */
    val contentUriTriggers: Set<UriFlag>

    constructor(
        requiredNetworkType: Int,
        requiresCharging: Boolean,
        requiresDeviceIdle: Boolean,
        requiresBatteryNotLow: Boolean,
        requiresStorageNotLow: Boolean,
        contentTriggerUpdateDelayMillis: Long,
        contentTriggerMaxDelayMillis: Long,
        contentUriTriggers: Set<UriFlag>
    ) {
        this.requiredNetworkType = requiredNetworkType
        this.requiresCharging = requiresCharging
        this.requiresDeviceIdle = requiresDeviceIdle
        this.requiresBatteryNotLow = requiresBatteryNotLow
        this.requiresStorageNotLow = requiresStorageNotLow
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis
        this.contentUriTriggers = contentUriTriggers
    }

    /**
     * Copies every field, but contentUriTriggers refers to the same set instance as in other, not
     * a new set.
     */
    constructor(other: Constraints) {
        requiresCharging = other.requiresCharging
        requiredNetworkType = other.requiredNetworkType
        requiresDeviceIdle = other.requiresDeviceIdle
        requiresBatteryNotLow = other.requiresBatteryNotLow
        requiresStorageNotLow = other.requiresStorageNotLow
        contentTriggerUpdateDelayMillis = other.contentTriggerUpdateDelayMillis
        contentTriggerMaxDelayMillis = other.contentTriggerMaxDelayMillis
        contentUriTriggers = other.contentUriTriggers
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Requires exactly the same runtime class, not merely a Constraints reference.
        if (o == null || Constraints::class.java != o.javaClass) return false

        val that = o as Constraints
        return requiresCharging == that.requiresCharging &&
                requiresDeviceIdle == that.requiresDeviceIdle &&
                requiresBatteryNotLow == that.requiresBatteryNotLow &&
                requiresStorageNotLow == that.requiresStorageNotLow &&
                contentTriggerUpdateDelayMillis == that.contentTriggerUpdateDelayMillis &&
                contentTriggerMaxDelayMillis == that.contentTriggerMaxDelayMillis &&
                requiredNetworkType == that.requiredNetworkType &&
                this.contentUriTriggers == that.contentUriTriggers

    }

    override fun hashCode(): Int {
        // The hash takes the network type through ActionCodes.ordinalOf, while equals compares the
        // raw Int.
        var result = ActionCodes.ordinalOf(requiredNetworkType)
        result = 31 * result + (if (requiresCharging) 1 else 0)
        result = 31 * result + (if (requiresDeviceIdle) 1 else 0)
        result = 31 * result + (if (requiresBatteryNotLow) 1 else 0)
        result = 31 * result + (if (requiresStorageNotLow) 1 else 0)
        // Folds a Long into an Int by XORing its high half into its low half. For -1L,
        // 0xFFFFFFFFFFFFFFFF xor 0x00000000FFFFFFFF gives 0xFFFFFFFF00000000, which truncates to
        // 0.
        result = 31 * result + (contentTriggerUpdateDelayMillis xor (contentTriggerUpdateDelayMillis ushr 32)).toInt()
        result = 31 * result + (contentTriggerMaxDelayMillis xor (contentTriggerMaxDelayMillis ushr 32)).toInt()
        result = 31 * result + contentUriTriggers.hashCode()
        return result
    }

    override fun toString(): String {
        // The network type is printed through StringUtils.networkTypeName rather than as its
        // number.
        return "Constraints{" +
                "requiredNetworkType=" + StringUtils.networkTypeName(requiredNetworkType) + ", " +
                "requiresCharging=" + requiresCharging + ", " +
                "requiresDeviceIdle=" + requiresDeviceIdle + ", " +
                "requiresBatteryNotLow=" + requiresBatteryNotLow + ", " +
                "requiresStorageNotLow=" + requiresStorageNotLow + ", " +
                "contentTriggerUpdateDelayMillis=" + contentTriggerUpdateDelayMillis + ", " +
                "contentTriggerMaxDelayMillis=" + contentTriggerMaxDelayMillis + ", " +
                "contentUriTriggers=" + this.contentUriTriggers + ", " +
                "}"
    }

    companion object {
        /**
         * Shared default: network type 1, no device conditions, both delays -1 and no URI
         * triggers. By the fold above, each -1 delay adds 0 to its hash.
         */
        @JvmField
        val NONE: Constraints = Constraints(
            1,
            false, false, false,
            false, -1L, -1L, emptySet(),
        )
    }
}
