package tinkproto

import java.io.IOException

/**
 * The per-message operations e_2's decoders need: create a message, merge it from a slice of an
 * array, and freeze it. Tink's shaded protobuf keeps its own Schema package-private.
 */
interface Schema<T> {
    fun newInstance(): T

    /** Merges the bytes of data from position up to limit into message. */
    @Throws(IOException::class)
    fun mergeFrom(message: T, data: ByteArray, position: Int, limit: Int, registers: Registers)

    fun makeImmutable(message: T)
}
