// Kinds of ClickHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.dispatch

import android.view.View
import app.sports.SportsGroupAdapter
import sports.SportsGroupItem
import app.sports.SportsLeagueKey
import sports.SportsLeagueViewHolder
import app.sports.SportsWindowOption
import app.sports.SportsWindowOptionAdapter
import app.widgets.PendingAction
import app.clicks.ItemCallbacks
import app.namerules.NameRuleItem
import app.ui.adapter.PreviewAdapter
import sections.PlaybackGate
import app.sports.SportsCenterAdapter
import sports.SportsOptionItem

class ClickHandlerUnbuiltKinds(val listener: Any?, val payload: Any?, val mode: Int) : View.OnClickListener {
	@Suppress("UNCHECKED_CAST")
	override fun onClick(view: View) {
		when (mode) {
			16 -> {
				val item = listener as SportsGroupItem
				(payload as SportsGroupAdapter).onGroupClick(item)
			}
			17 -> (listener as SportsWindowOptionAdapter).onWindowClick(payload as SportsWindowOption)
			18 -> {
				val holder = listener as SportsLeagueViewHolder
				val league = payload as SportsLeagueKey
				val adapter = holder.adapter
				if (holder.bindingAdapterPosition != -1) {
					val position = holder.bindingAdapterPosition
					if (position != -1) {
						// The selection is stored before focus and the callback, so the listener
						// sees the new position.
						adapter.selectedPosition = position
					}
					holder.itemView.requestFocus()
					adapter.onLeagueClick.invoke(league)
				}
			}
			8 -> {
				val gate = listener as PlaybackGate
				val action = payload as PendingAction
				// The action runs only when the gate is prepared, attached, not released and not
				// loading. Otherwise the click is dropped.
				if (!gate.isReleased && gate.isPrepared && gate.isAttached && !gate.isLoading) {
					action.run()
				}
			}
			// Another version's option-row body; the tree's kind 11 (search row) is in ClickHandler.
			11 -> {
				val adapter = listener as SportsCenterAdapter
				val option = payload as SportsOptionItem
				if (adapter.ready) {
					// A selected option goes to its own callback and does not go through
					// onOptionClick.
					if (option.isSelected) {
						adapter.onSelectedOptionClick.invoke(option)
					} else {
						adapter.onOptionClick.invoke(option)
					}
				}
			}
			23 -> {
				val adapter = listener as PreviewAdapter
				val rule = payload as NameRuleItem
				(adapter.previewFocusListener as ItemCallbacks).invoke(rule)
			}
		}
	}
}
