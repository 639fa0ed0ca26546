package app.sports

/** A sports screen action; [action] runs when the item is chosen. */
class SportsActionItem(val action: () -> Unit)
