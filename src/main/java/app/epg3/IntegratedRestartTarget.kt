/*
 * Holds an EPG program together with a timeshift end time in UTC milliseconds, and compares,
 * hashes and prints both.
 */
package app.epg3

class IntegratedRestartTarget(
    @JvmField val program: EpgProgram,
    @JvmField val timeshiftEndUtcMillis: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is IntegratedRestartTarget) {
                if (program == other.program && timeshiftEndUtcMillis == other.timeshiftEndUtcMillis) {
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Example: a program hash of 10 and an end time of 7 give 10 * 31 + 7 = 317, since a Long
        // of 7 hashes to 7.
        val programHash = program.hashCode() * 31
        return timeshiftEndUtcMillis.hashCode() + programHash
    }

    override fun toString(): String {
        return "IntegratedRestartProgramTarget(program=" + this.program + ", timeshiftEndUtcMillis=" + this.timeshiftEndUtcMillis + ")"
    }
}
