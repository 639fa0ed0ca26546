/*
 * Handles a nested-rule load that ends with no list. If the fragment is still added and a load is
 * still marked in progress, it stores an empty item list, clears the finished flag and redraws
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

class EditorEmptyListCallback(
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
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        // A detached fragment or a cleared loading flag marks the result as stale, so the views
        // and holders are left untouched.
        if (!fragment.isAdded || !`$loadingNestedRules`.element) {
            fragment.collectJob = null
            return
        }
        // An empty list lets updateRuleList draw the empty state instead of leftover items.
        `$nestedRuleItems`.element = emptyList<NameRuleStep>()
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
