package app.callbacks2;

/**
 * What a bulk toggle of a custom group's channels did: GroupChannelToggler removes the matched
 * channels when all of them are already members, and adds them otherwise. BulkFilterResult
 * carries the choice back to the screen.
 */
public enum MembershipAction {
    ADD,
    REMOVE
}
