package util

import java.io.File

/** Told when a file has been written and can be used. */
interface FileListener {
    fun onFileReady(file: File)
}
