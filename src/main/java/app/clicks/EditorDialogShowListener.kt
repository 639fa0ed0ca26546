/*
 * Sets up the AlertDialog's buttons once the dialog is shown, and the constructor used decides the
 * mode. The step-dialog constructor sets arity 0 and stores the shared type and item holders, the
 * fragment, both inputs and the key set. onShow casts them back and gives them to the positive
 * button's DialogActionListener and the neutral button's ActionClickListener. The EPG constructor
 * sets arity 1 and stores the input method manager, fragment, cache key, guide date and schedule
 * in the same untyped fields, which onShow casts back in that order.
 */
package app.clicks

import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import app.epg3.ProgramGuideSchedule
import app.epg3.UiActionTask
import app.ui2.DialogActionListener
import kotlin.jvm.internal.Ref
import app.namerules.NameRuleStep
import app.namerules.NameRuleType

// Shared by the name rule step dialog (0) and the EPG input dialog (1); the fields hold different values per mode.
class EditorDialogShowListener : android.content.DialogInterface.OnShowListener {
    /**
     * Selects the onShow branch; it is set only by the constructors.
     */
    private val arity: Int
    /**
     * These fields hold different objects per arity. Each cast in onShow must match what the
     * matching constructor stored in that field.
     */
    private val `$primaryValue`: TextInputEditText?
    private val `$selectedRuleType`: Any?
    private val `$nestedRuleItems`: Any?
    private val `$fragment`: Any?
    private val `$secondaryValue`: Any?
    private val `$selectedNestedRuleKeys`: Any?

    constructor(
        `$primaryValue`: TextInputEditText?,
        inputMethodManager: InputMethodManager?,
        epgFragment: EpgFragment,
        cacheKey: String,
        guideDate: String?,
        schedule: ProgramGuideSchedule?
    ) {
        this.arity = 1
        this.`$primaryValue` = `$primaryValue`
        this.`$selectedRuleType` = inputMethodManager
        this.`$nestedRuleItems` = epgFragment
        this.`$fragment` = cacheKey
        this.`$secondaryValue` = guideDate
        this.`$selectedNestedRuleKeys` = schedule
    }

    constructor(
        `$selectedRuleType`: Ref.ObjectRef<NameRuleType>,
        `$nestedRuleItems`: Ref.ObjectRef<List<NameRuleStep>>,
        `$fragment`: NameRulesEditorFragment,
        `$primaryValue`: TextInputEditText,
        `$secondaryValue`: TextInputEditText,
        `$selectedNestedRuleKeys`: LinkedHashSet<String>
    ) {
        this.arity = 0
        this.`$selectedRuleType` = `$selectedRuleType`
        this.`$nestedRuleItems` = `$nestedRuleItems`
        this.`$fragment` = `$fragment`
        this.`$primaryValue` = `$primaryValue`
        this.`$secondaryValue` = `$secondaryValue`
        this.`$selectedNestedRuleKeys` = `$selectedNestedRuleKeys`
    }

    /**
     * Generic casts are unchecked because of erasure. A wrong element type inside a Ref fails only
     * where the value is later read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onShow(dialogInterface: android.content.DialogInterface) {
        when (arity) {
            0 -> {
                val selectedRuleType = `$selectedRuleType` as Ref.ObjectRef<NameRuleType>
                val nestedRuleItems = `$nestedRuleItems` as Ref.ObjectRef<Iterable<NameRuleStep>>
                val fragment = `$fragment` as NameRulesEditorFragment
                val secondaryValue = `$secondaryValue` as TextInputEditText
                val selectedNestedRuleKeys = `$selectedNestedRuleKeys` as LinkedHashSet<String>
                val dialog = dialogInterface as AlertDialog
                // -1 is DialogInterface.BUTTON_POSITIVE. A listener set on the button itself
                // replaces the dialog's dismiss-on-click, so closing is left to
                // DialogActionListener, which receives the dialog.
                dialog.getButton(-1).setOnClickListener(
                    DialogActionListener(
                        selectedRuleType,
                        nestedRuleItems,
                        fragment,
                        `$primaryValue`!!,
                        secondaryValue,
                        dialog,
                        selectedNestedRuleKeys
                    )
                )
                // -3 is BUTTON_NEUTRAL. The safe call skips it when the dialog was built without a
                // delete button.
                dialog.getButton(-3)?.setOnClickListener(
                    ActionClickListener(fragment, dialog, 0)
                )
            }
            else -> {
                val inputMethodManager = `$selectedRuleType` as InputMethodManager?
                val epgFragment = `$nestedRuleItems` as EpgFragment
                val cacheKey = `$fragment` as String
                val guideDate = `$secondaryValue` as String?
                val schedule = `$selectedNestedRuleKeys` as ProgramGuideSchedule?
                val dialog = dialogInterface as AlertDialog
                // UiActionTask is posted to the edit text's queue, so it runs on the UI thread
                // after this show callback returns.
                val editText = `$primaryValue`
                if (editText != null) {
                    editText.post(UiActionTask(editText, inputMethodManager, 29))
                }
                // The same positive-button replacement, here with the EPG values. The safe call
                // allows a dialog without a positive button.
                dialog.getButton(-1)?.setOnClickListener(
                    DialogActionListener(
                        epgFragment,
                        dialog,
                        editText,
                        cacheKey,
                        guideDate,
                        schedule,
                        inputMethodManager
                    )
                )
            }
        }
    }
}
