package films.adapter;

/**
 * Listener the recent-keywords panel keeps for a keyword row (KeywordAdapter
 * setOnKeywordClickListener). The keyword click casts it back to the search screen's callback to
 * run the search, so it declares no members.
 */
public interface ActionUtils {
}
