package ui

/**
 * A stream of a stream grid, kept in the grid's streams map under its item's key and handed to
 * the grid's stream click callback.
 */
class StreamInfo
