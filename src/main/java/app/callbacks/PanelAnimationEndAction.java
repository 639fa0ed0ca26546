package app.callbacks;

/**
 * The panel listener a TV "My Wave" screen keeps for its host; callers cast it back to EpgFragment
 * (onPanelClosed, item actions).
 */
public interface PanelAnimationEndAction {
}
