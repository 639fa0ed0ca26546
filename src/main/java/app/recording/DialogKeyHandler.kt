/*
 * Handles dialog key events for five targets chosen by kind: a BlockingOperationDialog, an
 * AlertDialog, a SubtitleAppearanceController, a PrivaVia layout dialog and a PrivaVia library
 * dialog. The target is cast to the type that matches kind, so a mismatched pair throws
 * ClassCastException. Returning true consumes the key, and false leaves it to the dialog's default
 * handling.
 */
package app.recording

import android.content.DialogInterface
import android.view.KeyEvent
import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import app.ui2.BlockingOperationDialog
import app.subtitle.SubtitleAppearanceController

class DialogKeyHandler(private val target: Any, private val kind: Int) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            // Back, Escape and gamepad B are always consumed when an action exists, and they run
            // it only on key-up while it is visible. With a visible action, confirm keys and D-pad
            // keys 19..23 pass through. Otherwise the listed navigation and confirm keys are
            // swallowed.
            1 -> { val d = target as BlockingOperationDialog; val primary = d.action; val emitsPrimary = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B; when { primary != null && emitsPrimary -> { if (event.action == KeyEvent.ACTION_UP && d.actionVisible) d.action?.run(); true }; primary != null && d.actionVisible && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) -> false; primary != null && d.actionVisible && keyCode in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_CENTER -> false; keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER -> true; else -> false } }
            2 -> { val d = target as androidx.appcompat.app.AlertDialog; if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) { d.dismiss(); true } else false }
            // Back on key-down returns focus from the preview stage, or else collapses the
            // expanded section, and records the key. Further events of that key are consumed until
            // its key-up clears the record.
            3 -> { val c = target as SubtitleAppearanceController; val closeKey = c.suppressedCloseKeyUp; if (closeKey != KeyEvent.KEYCODE_UNKNOWN && keyCode == closeKey) { if (event.action == KeyEvent.ACTION_UP) c.suppressedCloseKeyUp = KeyEvent.KEYCODE_UNKNOWN; true } else if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_DOWN) false else { val state = c.previewStage.hasFocus(); val openSection = c.expandedSection; when { state -> { c.suppressedCloseKeyUp = keyCode; c.restoreFocus(); true }; openSection != null -> { c.suppressedCloseKeyUp = keyCode; c.expandedSection = null; SubtitleAppearanceController.collapseSection(openSection, true); true }; else -> false } } }
            // Back on key-up leaves the selected type and keeps its name as the focused row. It
            // dismisses only when no type is selected.
            4 -> { val f = target as PrivaViaLayoutDialogFragment; if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) { val section = f.selectedType; if (section == null) f.dismiss() else { f.focusedItemKey = section.name; f.selectedType = null; f.refreshRows() }; true } else false }
            else -> { val f = target as PrivaViaLibraryDialogFragment; if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) { val s = f.model; if (s.history.isEmpty()) f.dismiss() else { s.requestToken += 1; s.pageState.value = s.history.pop() }; true } else false }
        }
    }
}
