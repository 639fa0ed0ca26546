package app.player.controls;

/**
 * The colours that {@link PlayerControlsTheme} resolves once per theme and hands to the builders of
 * the button, circle and pill backgrounds, in the order that
 * {@code applyControlsTheme} passes them.
 */
public final class PlayerTheme {

        public final int accent;
        public final int accentSecondary;
        /** Dark glass: the base of the resting and pill fills. */
        public final int fillBase;
        public final int focusedFill;
        public final int pressedFill;
        public final int selectedFill;
        public final int disabledFill;
        /** Outline of resting buttons. */
        public final int restingStroke;
        /** Stroke of pressed, focused and selected buttons. */
        public final int activeStroke;
        public final int textHighlight;
        public final int textPrimary;
        public final int textSecondary;
        /** Stroke of disabled buttons (the secondary text colour; its alpha is set where it is drawn). */
        public final int disabledStroke;
        /** Border of the info pills: the secondary text colour blended toward the primary one. */
        public final int pillStroke;

        public PlayerTheme(int accent, int accentSecondary, int fillBase, int focusedFill, int pressedFill,
                        int selectedFill, int disabledFill, int restingStroke, int activeStroke, int textHighlight,
                        int textPrimary, int textSecondary, int disabledStroke, int pillStroke) {
                this.accent = accent;
                this.accentSecondary = accentSecondary;
                this.fillBase = fillBase;
                this.focusedFill = focusedFill;
                this.pressedFill = pressedFill;
                this.selectedFill = selectedFill;
                this.disabledFill = disabledFill;
                this.restingStroke = restingStroke;
                this.activeStroke = activeStroke;
                this.textHighlight = textHighlight;
                this.textPrimary = textPrimary;
                this.textSecondary = textSecondary;
                this.disabledStroke = disabledStroke;
                this.pillStroke = pillStroke;
        }
}
