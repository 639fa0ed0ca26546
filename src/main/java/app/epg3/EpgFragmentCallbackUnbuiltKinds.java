// Kinds of EpgFragmentCallback that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import kotlin.ranges.RangesKt;

/**
 * Maps a mode number to one menu entry on the fragment; run returns whether that entry handled the
 * request. The mapping is: mode 10 to entry 0, 12 to 1, 13 to 2, 14 to 3, 15 to 4, 16 to 5, 17 to
 * 6, 18 to 7, 19 to 8, 11 to 10, and every other mode to 9.
 */
public final class EpgFragmentCallbackUnbuiltKinds {
    public final int kind;
    public final EpgFragment fragment;

    public EpgFragmentCallbackUnbuiltKinds(EpgFragment fragment, int mode) {
        this.fragment = fragment;
        this.kind = mode;
    }

    /** Menu entry actions for modes 10 to 20. */
    public boolean run() {
        // Modes 10, 13, 15 and 19 mark an entry as active, set its index and open it directly. The
        // remaining modes go through runMenuEntry with an index and a follow-up action.
        switch (kind) {
            case 10:
                {
                    fragment.menuEntryActive = true;
                    // coerceIn keeps the index within 0..10. The constants used here already lie
                    // in that range, so 0 stays 0 and 8 stays 8.
                    fragment.selectedMenuEntry = RangesKt.coerceIn(0, 0, 10);
                    boolean handled = fragment.openFirstMenuEntry();
                    // When the entry does not open, focus is restored and false is passed back to
                    // the caller.
                    if (!handled) {
                        fragment.restoreFocus();
                    }
                    return handled;
                }
            case 11: return fragment.runMenuEntry(10, new EpgFragmentAction(fragment, 29));
            case 12: return fragment.runMenuEntry(1, new EpgFragmentAction(fragment, 25));
            case 13:
                {
                    fragment.menuEntryActive = true;
                    fragment.selectedMenuEntry = RangesKt.coerceIn(2, 0, 10);
                    boolean handled = fragment.openThirdMenuEntry(3);
                    if (!handled) {
                        fragment.restoreFocus();
                    }
                    return handled;
                }
            case 14: return fragment.runMenuEntry(3, new EpgFragmentAction(fragment, 27));
            case 15:
                {
                    fragment.menuEntryActive = true;
                    fragment.selectedMenuEntry = RangesKt.coerceIn(4, 0, 10);
                    boolean handled = fragment.openFifthMenuEntry(3);
                    if (!handled) {
                        fragment.restoreFocus();
                    }
                    return handled;
                }
            case 16: return fragment.runMenuEntry(5, new EpgGuideAction(fragment, 0));
            case 17: return fragment.runMenuEntry(6, new EpgFragmentAction(fragment, 24));
            case 18: return fragment.runMenuEntry(7, new EpgFragmentAction(fragment, 28));
            case 19:
                {
                    fragment.menuEntryActive = true;
                    fragment.selectedMenuEntry = RangesKt.coerceIn(8, 0, 10);
                    boolean handled = fragment.openNinthMenuEntry(false);
                    if (!handled) {
                        fragment.restoreFocus();
                    }
                    return handled;
                }
            // The default branch also catches any mode outside 10..19, including values below 10
            // or above 20, and sends them all to entry 9 with action 26.
            default: return fragment.runMenuEntry(9, new EpgFragmentAction(fragment, 26));
        }
    }
}
