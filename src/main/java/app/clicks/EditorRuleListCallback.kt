/*
 * Applies a loaded list of nested rule steps to the step dialog. If the fragment is still added
 * and a load is still marked in progress, it stores the list, clears the finished flag and redraws
 * through updateRuleList. On both paths it drops the fragment's collectJob reference.
 */
package app.clicks

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import kotlin.jvm.internal.Ref
import app.namerules.NameRuleStep
import app.namerules.NameRuleType

class EditorRuleListCallback(
    private val fragment: NameRulesEditorFragment,
    private val `$loadingNestedRules`: Ref.BooleanRef,
    private val `$nestedRuleItems`: Ref.ObjectRef<List<NameRuleStep>>,
    private val `$finished`: Ref.BooleanRef,
    private val `$nestedRulesContainer`: LinearLayout,
    private val `$nestedRulesProgress`: ProgressBar,
    private val `$nestedRulesEmpty`: TextView,
    private val `$selectedRuleType`: Ref.ObjectRef<NameRuleType>,
    private val `$nestedRulesSection`: View,
    private val `$nestedRulesHint`: TextView,
    private val `$selectedNestedRuleKeys`: LinkedHashSet<String>
) : kotlin.jvm.functions.Function1<List<NameRuleStep>, Unit> {
    override fun invoke(p1: List<NameRuleStep>) {
        // A detached fragment or a cleared loading flag marks this result as stale, so it is
        // discarded and the views are left as they are.
        if (!fragment.isAdded || !`$loadingNestedRules`.element) {
            fragment.collectJob = null
            return
        }
        // Stored in the shared holder, so the show listener reads these items when the step is
        // confirmed.
        `$nestedRuleItems`.element = p1
        `$finished`.element = false
        fragment.collectJob = null
        NameRulesEditorFragment.updateRuleList(
            `$nestedRulesContainer`,
            `$nestedRulesProgress`,
            `$finished`,
            `$nestedRulesEmpty`,
            `$selectedRuleType`,
            `$nestedRulesSection`,
            `$nestedRulesHint`,
            `$nestedRuleItems`,
            fragment,
            `$selectedNestedRuleKeys`
        )
    }
}
