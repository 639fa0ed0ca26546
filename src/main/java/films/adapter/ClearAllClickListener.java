package films.adapter;

/**
 * Listener the recent-keywords panel keeps for its "clear all" row (KeywordAdapter
 * setOnClearAllClickListener). The clear-row click casts it back to the search screen's callback
 * to reach the activity, so it declares no members.
 */
public interface ClearAllClickListener {
}
