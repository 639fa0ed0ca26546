package tracks;

/** Track information kept by TrackGroupInfo. */
public final class TrackIndexHelper {
}
