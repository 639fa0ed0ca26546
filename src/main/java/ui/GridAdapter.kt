package ui

/**
 * The data behind a stream grid: its rows in order, the stream of each row's key, and what a click
 * on a row's stream does.
 */
class GridAdapter(
    @JvmField val items: List<Any?>,
    @JvmField val streams: Map<Any?, StreamInfo>,
    @JvmField val onStreamClick: (StreamInfo) -> Unit,
)
