package support

import java.security.GeneralSecurityException

/** Throws of the MAC key and parameter builders. */
object Errors {
    /** A key or its parameters cannot be built or used. */
    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun raise(message: String): Nothing = throw GeneralSecurityException(message)

    /** A value no branch knows, e.g. an unknown variant: the message is prefix followed by it. */
    @JvmStatic
    fun raiseWith(value: Any?, prefix: String): Nothing = throw IllegalStateException(prefix + value)
}
