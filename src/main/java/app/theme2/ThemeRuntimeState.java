package app.theme2;

/**
 * Type of ThemeUtils.runtimeState. Nothing in the tree reads its members yet.
 */
public final class ThemeRuntimeState {
}
