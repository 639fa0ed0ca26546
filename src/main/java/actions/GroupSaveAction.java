package actions;

/**
 * Mode held by a default-built AppDaoImpl (variant 5); DEFAULT is the only one its callers name.
 */
public enum GroupSaveAction {
    DEFAULT
}
