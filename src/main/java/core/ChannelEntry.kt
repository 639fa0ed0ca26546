package core

/** The previous live channel that EpgFragment tunes back to. */
class ChannelEntry
