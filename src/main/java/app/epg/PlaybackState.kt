package app.epg

/** Playback state handed to EpgFragment when favorites are deleted and restored afterwards. */
class PlaybackState
