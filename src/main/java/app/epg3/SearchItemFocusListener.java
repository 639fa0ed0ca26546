package app.epg3;

/**
 * Type of the focus listener SearchResultAdapter.setOnItemFocusListener takes; the adapter keeps
 * none.
 */
public interface SearchItemFocusListener {}
