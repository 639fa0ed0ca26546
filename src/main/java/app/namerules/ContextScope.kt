package app.namerules

/**
 * What a rule set renames: channel names or group names. [key] is the value carried by the
 * screen's launch extra ("CHANNELS" or "GROUPS", as ChannelBridge puts it).
 */
enum class ContextScope(@JvmField val key: String) {
    CHANNELS("CHANNELS"),
    GROUPS("GROUPS")
}
