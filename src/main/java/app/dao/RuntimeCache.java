package app.dao;

/**
 * Type of ThemeUtils.runtimeCache. Nothing in the tree reads its members yet.
 */
public final class RuntimeCache {
}
