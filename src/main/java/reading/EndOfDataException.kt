package reading

import java.io.IOException

/** Thrown by a [ByteReader] when fewer bytes remain than a read needs. */
class EndOfDataException : IOException("No more data")
