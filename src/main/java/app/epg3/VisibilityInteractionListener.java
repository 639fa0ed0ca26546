package app.epg3;

/** The host of a group-visibility list (GroupVisibilityFragment), set on the list it shows. */
public interface VisibilityInteractionListener {
}
