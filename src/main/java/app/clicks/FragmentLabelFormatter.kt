package app.clicks

import app.namerules.NameRuleStep
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment

/**
 * Label of a name-rule step as the editor shows it (kind 1: the smart-selection label built by
 * DialogActionListener, which joins the chosen steps' labels).
 */
class FragmentLabelFormatter(
    val fragment: NameRulesEditorFragment,
    val kind: Int,
) : (NameRuleStep) -> CharSequence {
    override fun invoke(step: NameRuleStep): CharSequence = fragment.describeRule(step)
}
