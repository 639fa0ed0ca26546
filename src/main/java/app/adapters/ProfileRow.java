package app.adapters;

/**
 * The host of the profile picker's rows (ProfileSelectionActivity). The row listeners reach the
 * host through ProfileSelectAdapter.activity and call its methods directly, so this type declares
 * no members of its own.
 */
public interface ProfileRow {
}
