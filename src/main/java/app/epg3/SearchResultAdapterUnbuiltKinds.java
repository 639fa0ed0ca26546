// The load-more request of SearchResultAdapter.bindItem: running code (the search screen sets the load-more listener), but the recovered body reads paging members of another version of GlobalSearchActivity (remoteSearch, loadPage, endReached, isDatabaseSearch, rowsPerProvider, searchDatabase, searchType, orderBy, lowercaseOnly) that the tree's screen has under no name and the tree shows nowhere; set apart as it is, out of the build.
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import account.SessionManager;

/** The fields of {@link SearchResultAdapter} that the block reads, same shape. */
public final class SearchResultAdapterUnbuiltKinds {
    public final ArrayList items = new ArrayList();
    public ItemMarker3 loadMoreListener;
    public boolean loadingMore = false;
    public boolean hasMore = true;
    public int page = 0;
    public String searchQuery = "";

    /** From SearchResultAdapter.bindItem(holder, position). */
    public final void bindItem(int position) {
        // Near the end of the list: ask the search screen for the next page
        if (!this.loadingMore && this.hasMore && position >= this.items.size() - 10) {
            this.loadingMore = true;

            if (this.loadMoreListener != null) {
                // page is advanced before the request, so the first load-more after setQuery asks
                // for page 1.
                int nextPage = ++this.page;
                String query = this.searchQuery;

                // The load-more listener is cast to GlobalSearchCallback. Any other ItemMarker3
                // given to setOnLoadMoreListener throws ClassCastException here.
                GlobalSearchCallback callback = (GlobalSearchCallback) this.loadMoreListener;

                GlobalSearchActivity activity = callback.activity;

                // Remote search always pages through loadPage; the branches below apply only to
                // local search.
                if (activity.remoteSearch) {
                    activity.loadPage(nextPage);
                } else {
                    String trimmedQuery = query == null ? "" : query.trim();

                    if (trimmedQuery.isEmpty()) {
                        activity.loadPage(nextPage);
                    } else if (trimmedQuery.equals(activity.currentQueryText())) {
                        if (activity.loadingMore) {
                            activity.loadPage(nextPage);
                        } else if (activity.endReached) {
                            activity.loadPage(nextPage);
                        } else {
                            long userId = SessionManager.getInstance(activity).getActiveUserId();
                            List providerIds = activity.selectedIds();

                            // A database search needs a signed-in user and at least one selected
                            // playlist. Without them the screen shows an error and is marked
                            // ended, so no further pages are asked for.
                            if (activity.isDatabaseSearch()) {
                                if (userId != -1L && !providerIds.isEmpty()) {
                                    long rowsPerProvider = activity.rowsPerProvider;

                                    if (!activity.loadingMore && !activity.endReached) {
                                        activity.loadingMore = true;
                                        activity.resultsAdapter.setLoading(true);
                                        activity.searchDatabase(rowsPerProvider, userId, providerIds, trimmedQuery, false);
                                    }
                                } else {
                                    activity.showErrorToast(activity.getString(R.string.text_erreur_session_utilisateur));
                                    activity.loadingMore = false;
                                    activity.resultsAdapter.setLoading(false);
                                    activity.endReached = true;
                                }
                            } else {
                                long rowsPerProvider = activity.rowsPerProvider;

                                activity.loadingMore = true;

                                String searchType = activity.searchType;
                                String orderBy = activity.orderBy;
                                boolean lowercaseOnly = activity.lowercaseOnly;

                                // providerIds is copied so the background task does not see later
                                // changes to the screen's selection.
                                CompletableFuture.runAsync(
                                        new GlobalSearchTask(
                                                activity,
                                                userId,
                                                new ArrayList(providerIds),
                                                lowercaseOnly,
                                                rowsPerProvider,
                                                trimmedQuery,
                                                searchType,
                                                nextPage,
                                                orderBy
                                        ),
                                        activity.searchExecutor
                                );
                            }
                        }
                    } else {
                        activity.loadPage(nextPage);
                    }
                }
            }
        }
    }
}
