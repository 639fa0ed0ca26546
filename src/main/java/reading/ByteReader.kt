package reading

/** Reads an image header byte by byte. Multi-byte values are read high byte first. */
interface ByteReader {
    @Throws(EndOfDataException::class)
    fun readUInt16(): Int

    @Throws(EndOfDataException::class)
    fun readUInt8(): Short

    /** Reads up to [byteCount] bytes into [buffer] from offset 0; -1 when none can be read. */
    fun read(byteCount: Int, buffer: ByteArray): Int

    /** Skips up to [total] bytes and returns how many were skipped. */
    fun skip(total: Long): Long
}
