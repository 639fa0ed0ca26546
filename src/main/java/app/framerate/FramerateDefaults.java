package app.framerate;

/**
 * The type of FramerateController.LOCK. Nothing reads that field or calls a member of it, so the
 * class has no members.
 */
public final class FramerateDefaults {
}
