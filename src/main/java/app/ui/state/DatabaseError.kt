/*
 * Holds a database failure message as a Candidate whose name is that message, which reports itself
 * disabled and prints as not retryable.
 */
package app.ui.state

data class DatabaseError(val message: kotlin.String) : Candidate() {
    override fun getName(): kotlin.String {
        return message
    }
    override fun isEnabled(): kotlin.Boolean {
        return false
    }
    override fun hashCode(): kotlin.Int {
        // false.hashCode() is the JVM Boolean hash 1237, so the result is the message hash times
        // 31 plus 1237.
        return message.hashCode() * 31 + false.hashCode()
    }
    override fun toString(): kotlin.String {
        return "DatabaseError(message=" + message + ", isRetryable=false)"
    }
}
