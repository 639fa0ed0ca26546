package tinkproto

import com.google.crypto.tink.shaded.protobuf.ByteString

/** Strict UTF-8 decoding for e_2's decoders, through the public ByteString API. */
object Utf8 {
    @JvmField
    val processor = Processor()

    class Processor {
        /** Decodes size bytes of bytes from index; malformed UTF-8 throws instead of being replaced. */
        @Throws(InvalidProtocolBufferException::class)
        fun decodeUtf8(bytes: ByteArray, index: Int, size: Int): String {
            val slice = ByteString.copyFrom(bytes, index, size)
            if (!slice.isValidUtf8) throw InvalidProtocolBufferException.invalidUtf8()
            return slice.toStringUtf8()
        }
    }
}
