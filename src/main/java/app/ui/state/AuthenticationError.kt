/*
 * Holds an authentication failure message as a Candidate whose name is that message, which reports
 * itself enabled and prints as retryable.
 */
package app.ui.state

data class AuthenticationError(val message: kotlin.String) : Candidate() {
    override fun getName(): kotlin.String {
        return message
    }
    override fun isEnabled(): kotlin.Boolean {
        return true
    }
    override fun hashCode(): kotlin.Int {
        // Depends only on message, so two instances with equal messages, which the generated
        // equals treats as equal, also hash alike.
        return message.hashCode() * 31 + true.hashCode()
    }
    override fun toString(): kotlin.String {
        return "AuthenticationError(message=" + message + ", isRetryable=true)"
    }
}
