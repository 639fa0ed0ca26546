package app.epg3;

/**
 * The type of EpgFragment.recordingController. Its only member use, submit(...) in
 * RecordingActionFunction kind 1, sits in a class that nothing in the tree constructs (RecordingActionFunction
 * is built only by its own kind 0), so no member is written.
 */
public final class RecordingController {
}
