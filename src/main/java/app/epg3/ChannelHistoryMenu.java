package app.epg3;

/**
 * Type of ChannelHistoryAdapter.historyMenu; nothing in the tree reads its members yet.
 */
public final class ChannelHistoryMenu {
}
