package app.epg3

/** Thrown when loaded programmes could not be written to the EPG cache. */
class ProgrammeSaveException : Exception()
