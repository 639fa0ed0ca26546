/*
 * Shows a preview of what the name rules would change, split into four tabs, and lets the user
 * exclude rows and apply. onViewCreated binds the views, builds the adapter, wires the buttons,
 * then observes the activity-scoped view model and asks it to load rules. Each state emission goes
 * through renderState, which filters rows by selectedTab and refreshes the list, empty state,
 * apply button and focus. setSelectedTab re-renders from the last state value, and needsFocus,
 * shared by both methods, makes focus move once per finished load or tab change.
 */
package com.albevo.wave_iptv.ui.fragments

import app.ui.adapter.PreviewAdapter
import app.clicks.PreviewClickListener
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import clicks.GroupSaveAction
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wavetvplayer.R
import app.namerules.ContextScope
import app.namerules.NameRulesUiState

class NameRulesPreviewFragment : Fragment(R.layout.fragment_name_rules_preview) {

  /**
   * Scoped to the activity, so other fragments of the same activity see the same state and it
   * outlives this fragment's view.
   */
  private val viewModel: NameRulesViewModel by activityViewModels()

  private lateinit var backHeaderButton: MaterialButton
  private lateinit var backFooterButton: MaterialButton
  lateinit var applyButton: MaterialButton

  private lateinit var headerTitle: TextView
  private lateinit var headerSubtitle: TextView
  private lateinit var statsView: TextView

  private lateinit var tabImpactedButton: MaterialButton
  private lateinit var tabExcludedButton: MaterialButton
  private lateinit var tabEmptyButton: MaterialButton
  private lateinit var tabDuplicatesButton: MaterialButton

  lateinit var previewRecyclerView: RecyclerView
  private lateinit var emptyStateView: View
  private lateinit var emptyStateMessage: TextView
  private lateinit var emptyStateBackButton: MaterialButton
  private lateinit var loadingView: ProgressBar

  private lateinit var previewAdapter: PreviewAdapter

  /**
   * Held only in this field, so a recreated fragment starts again on the impacted tab.
   */
  private var selectedTab = GroupSaveAction.IMPACTED
  /**
   * Starts true so the first render that is not loading moves focus into the screen.
   */
  private var needsFocus = true

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    backHeaderButton = view.findViewById(R.id.btnNameRulesPreviewBackHeader)
    backFooterButton = view.findViewById(R.id.btnNameRulesPreviewBackFooter)
    applyButton = view.findViewById(R.id.btnNameRulesPreviewApply)

    headerTitle = view.findViewById(R.id.tvNameRulesPreviewHeaderTitle)
    headerSubtitle = view.findViewById(R.id.tvNameRulesPreviewHeaderSubtitle)
    statsView = view.findViewById(R.id.tvNameRulesPreviewStats)

    tabImpactedButton = view.findViewById(R.id.btnNameRulesPreviewTabImpacted)
    tabExcludedButton = view.findViewById(R.id.btnNameRulesPreviewTabExcluded)
    tabEmptyButton = view.findViewById(R.id.btnNameRulesPreviewTabEmpty)
    tabDuplicatesButton = view.findViewById(R.id.btnNameRulesPreviewTabDuplicates)

    previewRecyclerView = view.findViewById(R.id.rvNameRulesPreviewList)
    emptyStateView = view.findViewById(R.id.layoutNameRulesPreviewEmpty)
    emptyStateMessage = view.findViewById(R.id.tvNameRulesPreviewEmptyMessage)
    emptyStateBackButton = view.findViewById(R.id.btnNameRulesPreviewEmptyBack)
    loadingView = view.findViewById(R.id.pbNameRulesPreviewLoading)

    // The second and third lambdas send focus to the apply button and to the current tab button;
    // when they run is up to the adapter.
    previewAdapter = PreviewAdapter(
      { item ->
        // A changed row toggles its exclusion: an excluded row keeps its name when applied.
        if (item.changed) {
          viewModel.toggleExcluded(item.id)
        }
      },
      {
        applyButton.requestFocus()
      },
      {
        selectedTabButton().requestFocus()
      },
    )

    previewRecyclerView.layoutManager = LinearLayoutManager(requireContext())
    previewRecyclerView.adapter = previewAdapter
    previewRecyclerView.setHasFixedSize(true)

    val backAction = PreviewClickListener(this, 0)
    backHeaderButton.setOnClickListener(backAction)
    backFooterButton.setOnClickListener(backAction)
    emptyStateBackButton.setOnClickListener(backAction)

    // Behind the premium gate; applied, the screen's observer reports the result.
    applyButton.setOnClickListener(PreviewClickListener(this, 1))

    tabImpactedButton.setOnClickListener { setSelectedTab(GroupSaveAction.IMPACTED) }
    tabExcludedButton.setOnClickListener { setSelectedTab(GroupSaveAction.EXCLUDED) }
    tabEmptyButton.setOnClickListener { setSelectedTab(GroupSaveAction.EMPTY) }
    tabDuplicatesButton.setOnClickListener { setSelectedTab(GroupSaveAction.DUPLICATES) }

    // Bound to the view lifecycle so updates stop once the view is destroyed; an existing value is
    // delivered at once, so a render can happen before loadRules returns.
    viewModel.state.observe(viewLifecycleOwner, ::renderState)
    viewModel.loadRules(force = false)
  }

  /**
   * The when has no else, so it must cover every GroupSaveAction value for the expression to
   * compile.
   */
  fun selectedTabButton(): MaterialButton {
    return when (selectedTab) {
      GroupSaveAction.IMPACTED -> tabImpactedButton
      GroupSaveAction.EXCLUDED -> tabExcludedButton
      GroupSaveAction.EMPTY -> tabEmptyButton
      GroupSaveAction.DUPLICATES -> tabDuplicatesButton
    }
  }

  fun renderState(state: NameRulesUiState) {
    headerTitle.setText(R.string.name_rules_preview_title)
    // In groups mode the subtitle reads "content type / scope"; any other mode shows the scope
    // label alone.
    headerSubtitle.text = if (state.context.targetMode == ContextScope.GROUPS) {
      "${getString(state.context.selectedContentType.label)} / ${getString(state.context.scopeKind.label)}"
    } else {
      getString(state.context.scopeKind.label)
    }

    val summary = state.summary
    statsView.text = getString(
      R.string.name_rules_preview_stats_compact,
      summary.scannedCount,
      summary.modifiedCount,
      summary.unchangedCount,
      summary.excludedCount,
      summary.emptyCount,
      summary.duplicateCount,
    )

    tabImpactedButton.isSelected = selectedTab == GroupSaveAction.IMPACTED
    tabExcludedButton.isSelected = selectedTab == GroupSaveAction.EXCLUDED
    tabEmptyButton.isSelected = selectedTab == GroupSaveAction.EMPTY
    tabDuplicatesButton.isSelected = selectedTab == GroupSaveAction.DUPLICATES

    // Impacted holds changed rows that are not excluded, empty or duplicate, while a row may sit
    // in several other tabs: a changed row that is both empty and a duplicate shows under Empty
    // and Duplicates, never Impacted.
    val filteredItems = state.previewRows.filter { item ->
      when (selectedTab) {
        GroupSaveAction.IMPACTED -> item.changed && !item.selected && !item.empty && !item.duplicate
        GroupSaveAction.EXCLUDED -> item.selected
        GroupSaveAction.EMPTY -> item.empty
        GroupSaveAction.DUPLICATES -> item.duplicate
      }
    }

    // The adapter list is replaced in place and fully redrawn on every render, tab switches
    // included.
    previewAdapter.nameRuleItems.clear()
    previewAdapter.nameRuleItems.addAll(filteredItems)
    previewAdapter.notifyDataSetChanged()

    loadingView.visibility = if (state.isLoadingPreview) View.VISIBLE else View.GONE
    // While loading, the list stays visible under the progress bar even with no rows, so the empty
    // message never flashes during a reload.
    val showEmpty = !state.isLoadingPreview && filteredItems.isEmpty()
    emptyStateView.visibility = if (showEmpty) View.VISIBLE else View.GONE
    previewRecyclerView.visibility = if (showEmpty) View.GONE else View.VISIBLE
    // Tells apart no rows at all from rows that the current tab filters out.
    emptyStateMessage.setText(
      if (state.previewRows.isEmpty()) R.string.name_rules_preview_empty else R.string.name_rules_preview_empty_filtered,
    )
    // With modifiedCount 0 the button stays disabled even when rows are shown, and it stays
    // disabled while a preview load or an apply is running.
    applyButton.isEnabled = summary.modifiedCount > 0 && !state.isApplying && !state.isLoadingPreview

    // While loading, defer the focus request until the preview is ready
    if (state.isLoadingPreview) {
      needsFocus = true
      return
    }
    // The flag is cleared before focusing, so later renders with the same tab leave focus where
    // the user put it.
    if (needsFocus) {
      needsFocus = false
      if (filteredItems.isEmpty()) {
        selectedTabButton().requestFocus()
      } else {
        // Posted so the request runs after the layout pass that follows notifyDataSetChanged; if
        // row 0 has no view holder yet, focus is left unchanged.
        previewRecyclerView.post { previewRecyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
      }
    }
  }

  fun setSelectedTab(tab: GroupSaveAction) {
    // Selecting the current tab again does nothing, so focus is not pulled back to the first row.
    if (selectedTab == tab) return
    selectedTab = tab
    needsFocus = true
    // If the view model has no state yet, nothing renders until the observer delivers one.
    viewModel.state.value?.let(::renderState)
  }

}
