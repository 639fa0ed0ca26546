package app.recording

/**
 * A recording asked for from the guide: target is its programme, which can be queued as a draft
 * or open the recording editor (QuickRecordingRequest).
 */
class RecordingAction(@JvmField val target: QuickRecordingRequest)
