/*
 * Handles one page of a chained paged fetch. It appends the page's records to those gathered so
 * far. It asks PrivaViaLibraryViewModel.fetchIfCurrent for the next page only while the total is
 * below pageLimit, the response reports more, the page was not empty and the next key differs from
 * cursorKey. The key check stops a server that repeats a cursor from looping. Otherwise it
 * completes with a Window of all records, the last response and the next offset.
 */
package app.privavia

import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel
import app.common.media.MediaUtils
import java.util.concurrent.CompletableFuture
import org.json.JSONObject
import app.privavia.sync.PagedResponse

class PageLoadContinuation(
    val pageLimit: Int,
    val baseOffset: Long,
    val totalCount: Long,
    val viewModel: PrivaViaLibraryViewModel,
    val cursorKey: String?,
    val previousRecords: List<Any?>,
    val pageState: Page
) : (Any?) -> Any {
    override fun invoke(response: Any?): Any {
        val pagedResponse = response as PagedResponse
        val records = pagedResponse.json.let { MediaUtils.extractResults(it) }
        // When the JSON body yields no results, the response's items are wrapped under "items" and
        // extracted instead.
        val list = if (records.isEmpty()) {
            JSONObject().put("items", pagedResponse.items)
                .let { MediaUtils.extractResults(it) }
        } else {
            records
        }
        val combinedRecords = previousRecords + list
        // For example, baseOffset 40 with 20 records and nextOffset 0 gives 60, while a nextOffset
        // of 80 gives 80.
        val computedOffset = maxOf(pagedResponse.nextOffset, baseOffset + list.size.toLong())
        // When the response has no cursor, the next key becomes the text "offset:" followed by the
        // computed offset.
        val nextKey = pagedResponse.nextCursor ?: "offset:$computedOffset"
        return if (combinedRecords.size < pageLimit && pagedResponse.hasMore && list.isNotEmpty() && nextKey != cursorKey) {
            PrivaViaLibraryViewModel.fetchIfCurrent(
                pageLimit,
                totalCount,
                computedOffset,
                viewModel,
                nextKey,
                combinedRecords,
                pageState
            )
        } else {
            CompletableFuture.completedFuture(Window(combinedRecords, pagedResponse, computedOffset))
        }
    }
}
