package model

/**
 * The source mode the live-TV guide loads its EPG in (EpgFragment.selectedSourceMode, and the mode
 * captured when an EPG update starts, lastRequestedSourceMode). Its callers name no mode but the
 * default, which a guide without a chosen mode uses.
 */
enum class SourceMode {
    DEFAULT;

    companion object {
        /** The mode a guide with no chosen source mode loads in. */
        @JvmStatic
        fun defaultMode(): SourceMode = DEFAULT
    }
}
