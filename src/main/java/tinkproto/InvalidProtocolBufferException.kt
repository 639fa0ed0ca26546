/*
 * Subclasses the shaded protobuf exception so the decoders can throw one of five fixed-message
 * parse failures and still be caught as the shaded type. Each factory builds a fresh instance on
 * every call.
 */
package tinkproto

/**
 * The library's InvalidProtocolBufferException with the factories e_2's decoders throw; the
 * library keeps these factories package-private. The messages are the library's own.
 */
class InvalidProtocolBufferException(description: String) :
    com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException(description) {

    companion object {
        @JvmStatic
        fun truncatedMessage() = InvalidProtocolBufferException(
            "While parsing a protocol message, the input ended unexpectedly in the middle of a field.  " +
                "This could mean either that the input has been truncated or that an embedded message " +
                "misreported its own length."
        )

        @JvmStatic
        fun negativeSize() = InvalidProtocolBufferException(
            "CodedInputStream encountered an embedded string or message which claimed to have negative size."
        )

        /**
         * The protobuf wire format never assigns field number zero, so a zero tag cannot start a
         * valid field.
         */
        @JvmStatic
        fun invalidTag() = InvalidProtocolBufferException("Protocol message contained an invalid tag (zero).")

        @JvmStatic
        fun parseFailure() = InvalidProtocolBufferException("Failed to parse the message.")

        @JvmStatic
        fun invalidUtf8() = InvalidProtocolBufferException("Protocol message had invalid UTF-8.")
    }
}
