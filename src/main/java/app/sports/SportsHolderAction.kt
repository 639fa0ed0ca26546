package app.sports

/**
 * Gives the sports center's key listener the adapter position of a follow or search row, read at
 * call time so a recycled holder reports the row it now shows. Kind 0 is a search row and kind 1 a
 * follow row; both rows share SportsFollowViewHolder, so both read the same position. Event rows use
 * DispatchingFunction0 kind 2 instead.
 */
class SportsHolderAction(val holder: SportsFollowViewHolder, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = holder.bindingAdapterPosition
}
