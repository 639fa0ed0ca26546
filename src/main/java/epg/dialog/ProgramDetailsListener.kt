package epg.dialog

/**
 * The host (parent fragment or activity) of the programme details dialog. Declares no members:
 * ProgramDetailsClickListener casts the listener to EpgFragment and starts the fetch on it.
 */
interface ProgramDetailsListener
