/*
 * Groups the editor's header texts, action buttons and value labels so they travel as one
 * immutable value.
 */
package app.clicks

import android.widget.TextView
import com.google.android.material.button.MaterialButton

data class EditorViews(
    val headerTitle: TextView,
    val headerSubtitle: TextView,
    val createRuleButton: MaterialButton,
    val targetButton: MaterialButton,
    val optionsButton: MaterialButton,
    val ruleValueView: TextView,
    val targetValueView: TextView,
    val optionsValueView: TextView,
    val previewButton: MaterialButton
)
