/*
 * Holds an unclassified failure message as a Candidate whose name is that message, which reports
 * itself enabled and prints as retryable.
 */
package app.ui.state

data class UnknownError(val message: kotlin.String) : Candidate() {
    override fun getName(): kotlin.String {
        return message
    }
    override fun isEnabled(): kotlin.Boolean {
        return true
    }
    override fun hashCode(): kotlin.Int {
        return message.hashCode() * 31 + true.hashCode()
    }
    override fun toString(): kotlin.String {
        // Built by hand, so the isRetryable text must be kept in step with isEnabled above.
        return "UnknownError(message=" + message + ", isRetryable=true)"
    }
}
