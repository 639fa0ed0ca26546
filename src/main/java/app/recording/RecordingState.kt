package app.recording

/** Whether a recording row was found in an active status (STARTING or RECORDING). */
class RecordingState(val active: Boolean)
