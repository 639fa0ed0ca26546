package app.player.controls;

/**
 * Base played/scrubber colour stored in a time bar's tag so the focus tint can be derived from it.
 */
public final class ColorTag {
        /**
         * Set by applyTimeBarTheme; applyTimeBarFocusColor does nothing until this tag exists.
         */
        public final int color;
        public ColorTag(int color) { this.color = color; }
    }
