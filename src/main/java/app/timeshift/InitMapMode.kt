package app.timeshift

/** Whether a stream's segments carry an EXT-X-MAP initialization segment; fixed by the first segment. */
internal enum class InitMapMode {
    UNDETERMINED,
    MAPPED,
    UNMAPPED,
}
