/*
 * Applies a newly chosen rule type to the step dialog. It writes the type into the shared holder,
 * then reruns updateEditorFields with the same views, key set, flags and holders the dialog was
 * built with. Because the holder is shared, the show listener also sees the new type.
 */
package app.clicks

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import kotlin.jvm.internal.Ref
import app.namerules.NameRuleStep
import app.namerules.NameRuleType

/**
 * Holds exactly the arguments passed to updateEditorFields, in the same order.
 */
class EditorRuleTypeCallback(
    private val `$nestedRulesSection`: View,
    private val `$nestedRulesContainer`: LinearLayout,
    private val `$nestedRulesProgress`: ProgressBar,
    private val `$nestedRulesHint`: TextView,
    private val `$nestedRulesEmpty`: TextView,
    private val `$ruleTypeButton`: MaterialButton,
    private val `$primaryInput`: TextInputLayout,
    private val `$secondaryInput`: TextInputLayout,
    private val fragment: NameRulesEditorFragment,
    private val `$selectedNestedRuleKeys`: LinkedHashSet<String>,
    private val `$loadingNestedRules`: Ref.BooleanRef,
    private val `$finished`: Ref.BooleanRef,
    private val `$selectedRuleType`: Ref.ObjectRef<NameRuleType>,
    private val `$nestedRuleItems`: Ref.ObjectRef<List<NameRuleStep>>
) : kotlin.jvm.functions.Function1<NameRuleType, Unit> {
    override fun invoke(type: NameRuleType) {
        // The holder is updated first, because updateEditorFields receives the holder rather than
        // the type.
        `$selectedRuleType`.element = type
        NameRulesEditorFragment.updateEditorFields(
            `$nestedRulesSection`,
            `$nestedRulesContainer`,
            `$nestedRulesProgress`,
            `$nestedRulesHint`,
            `$nestedRulesEmpty`,
            `$ruleTypeButton`,
            `$primaryInput`,
            `$secondaryInput`,
            fragment,
            `$selectedNestedRuleKeys`,
            `$loadingNestedRules`,
            `$finished`,
            `$selectedRuleType`,
            `$nestedRuleItems`
        )
    }
}
