package assignment

/**
 * A proposal row of the group auto-assignment screen; position is the page its manual button
 * opens in the assignment activity.
 */
class GroupItem(@JvmField val position: Int)
