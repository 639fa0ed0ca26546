/*
 * Holds a network failure message as a Candidate whose name is that message, which reports itself
 * enabled and prints as retryable.
 */
package app.ui.state

data class NetworkError(val message: kotlin.String) : Candidate() {
    override fun getName(): kotlin.String {
        return message
    }
    override fun isEnabled(): kotlin.Boolean {
        return true
    }
    override fun hashCode(): kotlin.Int {
        // true.hashCode() is the JVM Boolean hash 1231, so the result is the message hash times 31
        // plus 1231.
        return message.hashCode() * 31 + true.hashCode()
    }
    override fun toString(): kotlin.String {
        return "NetworkError(message=" + message + ", isRetryable=true)"
    }
}
