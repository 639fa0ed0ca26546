/*
 * Streams a handle's bytes into a file in 64 KiB chunks, checking coroutine and cache activity
 * before every read. The running byte count lives in a LongRef shared with the caller, so it still
 * holds the total if the copy throws. At end of stream the data is flushed and synced to disk
 * before returning Unit.
 */
package app.timeshift

import app.recording.StreamHandle
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive

/**
 * Copies the stream into [file], aborting once the per-file limit or the total
 * cache limit is exceeded or the cache runs out of space.
 */
internal class FileWriteFunction(
    val file: File,
    val coroutineContext: CoroutineContext,
    val streamCache: LiveStreamCache,
    val printJob: Ref.LongRef,
    val regionInfo: Long,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val handle = p1 as StreamHandle
        // The nested use calls close the buffered stream and then the file stream, also when the
        // loop throws.
        return FileOutputStream(file).use { fileStream ->
            BufferedOutputStream(fileStream, 65_536).use { output ->
                val buffer = ByteArray(65_536)
                while (true) {
                    coroutineContext.ensureActive()
                    HlsTimeshiftCache.ensureActive(streamCache)
                    val read = handle.stream.read(buffer)
                    if (read < 0) {
                        output.flush()
                        // Flush must come first so the buffered bytes reach the file before
                        // fd.sync forces them to disk.
                        fileStream.fd.sync()
                        return Unit
                    }
                    // A zero-byte read is skipped without touching the counter.
                    if (read == 0) continue

                    // The count grows before the limit test, so a chunk that crosses a limit stays
                    // counted but is never written. For example, with regionInfo at 100,000, a
                    // second 65,536-byte read brings printJob to 131,072 and throws.
                    printJob.element += read.toLong()
                    if (printJob.element > regionInfo ||
                        streamCache.bytesWritten.get() + printJob.element >
                        TimeshiftPrefs.maxCacheBytes(streamCache.context) ||
                        !HlsTimeshiftCache.hasFreeSpace(streamCache)
                    ) {
                        throw ClosedException()
                    }
                    output.write(buffer, 0, read)
                }
            }
        }
    }
}
