/*
 * Handles a click in one of two modes. In mode 0 it raises a flag and asks the sports fragment to
 * show its broadcasts tab. In mode 1 it opens a single-choice dialog of name-rule step types that
 * is wired to an EditorRuleTypeCallback. Both constructors fill the same nullable fields, and
 * onClick casts each field back according to mode, so a field's meaning depends on which
 * constructor ran. The Ref holders are shared with the creator, so anything written through them
 * is seen by every holder of the same Ref.
 */
package app.sports

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.MultiDialogClickListener
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import com.albevo.wavetvplayer.R
import app.clicks.EditorRuleTypeCallback
import app.dispatch.MixedListAdapter
import app.namerules.NameRuleStep
import app.namerules.NameRuleType
import ui.DialogUtils
import kotlin.jvm.internal.Ref

/**
 * The two constructors fix the mode: 0 for showing the broadcasts tab, 1 for picking a name-rule step
 * type. The fields are loosely typed because each mode stores different kinds of objects in them.
 */
class SportsActionClickListener : View.OnClickListener {
    /**
     * Field names describe neither mode well; for example, label holds the action TextView in mode
     * 0 but the NameRuleType holder in mode 1.
     */
    val contentLayout: LinearLayout?
    val container: Any?
    val doneFlag: Ref.BooleanRef?
    val flagRef: Ref.BooleanRef?
    val inputLayout: View?
    val label: Any?
    val list: Any?
    val mode: Int
    val progressView: View?
    val rootView: View?
    val selectedSet: Any?
    val state: Any?
    val subtitleText: TextView?
    val titleText: TextView?
    val actionButton: TextView?

    constructor(
        flagRef: Ref.BooleanRef?,
        titleText: TextView?,
        doneFlag: Ref.BooleanRef?,
        subtitleText: TextView?,
        actionButton: TextView?,
        contentLayout: LinearLayout?,
        container: MixedListAdapter?,
        list: RecyclerView?,
        adapter: TextView?,
        presenter: View?,
        pending: Ref.BooleanRef?,
        preferences: RecyclerView?,
        provider: TextView?,
        fragment: TvMyWaveSportsFragment?
    ) {
        // Parameters land in fields with other names: adapter goes to actionButton, presenter to
        // rootView, pending to state, preferences to progressView, provider to inputLayout and
        // fragment to selectedSet. onClick reads them back by these field names.
        mode = 0
        this.flagRef = flagRef
        this.titleText = titleText
        this.doneFlag = doneFlag
        this.subtitleText = subtitleText
        label = actionButton
        this.contentLayout = contentLayout
        this.container = container
        this.list = list
        this.actionButton = adapter
        rootView = presenter
        state = pending
        progressView = preferences
        this.inputLayout = provider
        selectedSet = fragment
    }

    constructor(
        presenter: View?,
        repository: LinearLayout?,
        provider: ProgressBar?,
        adapter: TextView?,
        preferences: TextView?,
        pending: MaterialButton?,
        flags: TextInputLayout?,
        introText: TextInputLayout?,
        resultText: NameRulesEditorFragment?,
        progress: LinkedHashSet<*>?,
        progressRef: Ref.BooleanRef?,
        errorText: Ref.BooleanRef?,
        doneFlag: Ref.ObjectRef<NameRuleType>?,
        list: Ref.ObjectRef<*>?
    ) {
        // Here label takes the doneFlag parameter (the NameRuleType holder), doneFlag takes
        // errorText, selectedSet takes the progress set and state takes the editor fragment.
        mode = 1
        rootView = presenter
        contentLayout = repository
        progressView = provider
        titleText = adapter
        subtitleText = preferences
        actionButton = pending
        inputLayout = flags
        container = introText
        state = resultText
        selectedSet = progress
        flagRef = progressRef
        this.doneFlag = errorText
        label = doneFlag
        this.list = list
    }

    /**
     * Every field that a mode uses must have been given a non-null argument, or the casts and !!
     * below throw; mode and field contents always come from the same constructor.
     */
    public override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val labelView = label as TextView
                val listAdapter = container as MixedListAdapter
                val recyclerView = list as RecyclerView
                val pendingRef = state as Ref.BooleanRef
                val secondRecyclerView = progressView as RecyclerView
                val providerView = inputLayout as TextView
                // In mode 0 this cast recovers the fragment from selectedSet, and the fragment is
                // passed last before the constant true.
                val fragment = selectedSet as TvMyWaveSportsFragment
                // flagRef must be non-null in this mode; it is set before the tab is shown.
                flagRef!!.element = true
                TvMyWaveSportsFragment.showBroadcastsTab(
                    titleText!!,
                    doneFlag!!,
                    subtitleText!!,
                    labelView,
                    contentLayout!!,
                    listAdapter,
                    recyclerView,
                    actionButton!!,
                    rootView!!,
                    pendingRef,
                    secondRecyclerView,
                    providerView,
                    fragment,
                    true,
                )
            }

            else -> {
                // In mode 1, state holds the editor fragment that supplies the labels, the context
                // and the callback.
                val fragment = state as NameRulesEditorFragment
                val typeRef = label as Ref.ObjectRef<NameRuleType?>
                val button = actionButton as MaterialButton
                val firstLayout = inputLayout as TextInputLayout
                val secondLayout = container as TextInputLayout
                val otherRef = list as Ref.ObjectRef<*>
                val progressBar = progressView as ProgressBar
                val selected = selectedSet as LinkedHashSet<*>
                // Read before the callback is built, so the dialog opens with the type that is set
                // at the time of the click.
                val current = typeRef.element
                // The callback gets the editor views, the selected set and both Ref holders, typed
                // as LinkedHashSet<String>, NameRuleType and List<NameRuleStep>.
                val callback = EditorRuleTypeCallback(
                    rootView!!,
                    contentLayout!!,
                    progressBar,
                    titleText!!,
                    subtitleText!!,
                    button,
                    firstLayout,
                    secondLayout,
                    fragment,
                    selected as LinkedHashSet<String>,
                    flagRef!!,
                    doneFlag!!,
                    typeRef as Ref.ObjectRef<NameRuleType>,
                    otherRef as Ref.ObjectRef<List<NameRuleStep>>,
                )
                // entries keeps declaration order, so labels[i] and types[i] describe the same
                // type in the dialog.
                val types = NameRuleType.entries.toList()
                val labels = types.map { fragment.getString(it.labelRes) }.toTypedArray()
                // Preselect the current step type, or the first entry when none is set.
                val checkedIndex = types.indexOf(current).coerceAtLeast(0)

                val builder = DialogUtils.createBuilder(fragment.requireContext())
                builder.setTitle(R.string.name_rules_dialog_select_step_type_title)
                // With no current type, indexOf returns -1 and coerceAtLeast raises it to 0, so
                // the first type starts checked. The listener receives the same types list, so its
                // indices line up with the labels.
                builder.setSingleChoiceItems(labels, checkedIndex, MultiDialogClickListener(callback, types, 13))
                // The negative button has a null listener, so pressing it only dismisses the
                // dialog.
                DialogUtils.buildDialog(builder.setNegativeButton(R.string.text_annuler, null), null).show()
            }
        }
    }
}
