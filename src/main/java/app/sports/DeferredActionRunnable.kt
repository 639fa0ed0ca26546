/*
 * Packs five argument shapes into one Runnable. Each secondary constructor stores a kind number,
 * one boolean, one int and up to four references in shared fields, and run() casts those fields
 * back by kind. Kind 0 finishes hiding an options container only if a shared token still matches,
 * then counts down a shared counter and calls a ready callback at zero. Kind 1 appends a loaded
 * page to a grid adapter while the host still shows the same model and adapter. Kind 3 resolves a
 * storage picker choice, and the remaining branch restores a settings list view.
 */
package app.sports

import android.content.Context
import android.view.View
import android.widget.ListView
import app.grid.CardAdapter
import app.grid.ResultDispatcher
import app.grid.RowGridModel
import app.core.PickerOption
import app.core.StoragePickerHelper
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import java.util.function.Consumer
import kotlin.jvm.internal.Ref

// Runnable that performs one of several deferred UI updates, selected by kind.
class DeferredActionRunnable private constructor(
    val kind: Int,
    val flag: Boolean,
    val size: Int,
    val refa: Any?,
    val refb: Any?,
    val refc: Any?,
    val refd: Any?,
) : Runnable {

    /**
     * Kind 0 stores token in size and reopenOnCancel in flag. The two IntRefs stay shared with the
     * caller, so changes made there after construction are seen when run() executes.
     */
    constructor(
        token: Int,
        dateRefreshToken: Ref.IntRef,
        reopenOnCancel: Boolean,
        optionsContainer: View,
        startSize: Ref.IntRef,
        onReady: (() -> Unit)?,
    ) : this(0, reopenOnCancel, token, dateRefreshToken, startSize, optionsContainer, onReady)

    /**
     * Kind 1 stores hasMore in flag and total in size. Model and adapter are kept so run() can
     * compare them by identity with what the host holds later.
     */
    constructor(
        dispatcher: ResultDispatcher,
        model: RowGridModel?,
        adapter: CardAdapter?,
        entries: List<*>,
        hasMore: Boolean,
        total: Int,
    ) : this(1, hasMore, total, dispatcher, model, adapter, entries)

    /**
     * Kind 2 stores existingFilled in flag and requestToken in size.
     */
    constructor(
        activity: VideoPlayerActivity,
        itemKey: String,
        film: FilmEntity,
        existingFilled: Boolean,
        requestToken: Int,
        pendingKey: String,
    ) : this(2, existingFilled, requestToken, activity, itemKey, film, pendingKey)

    /**
     * Kind 3 stores index in size, and run() uses it to pick from choices.
     */
    constructor(
        context: Context,
        choices: ArrayList<PickerOption>,
        index: Int,
        flag: Boolean,
        consumer: Consumer<*>,
        runnable: Runnable,
    ) : this(3, flag, index, context, choices, consumer, runnable)

    /**
     * Kind 4 stores position and checked in size and flag, which are used to restore the list's
     * checked item.
     */
    constructor(
        fragment: SimklSettingsFragment,
        pair: Pair<*, *>,
        listView: ListView?,
        error: Throwable?,
        position: Int,
        checked: Boolean,
    ) : this(4, checked, position, fragment, pair, listView, error)

    override fun run() {
        when (kind) {
            0 -> {
                val dateRefreshToken = refa as Ref.IntRef
                val startSize = refb as Ref.IntRef
                val root = refc as View
                val onReady = refd as (() -> Unit)?

                val size = this.size
                // A newer request changes dateRefreshToken, so a mismatch means this run is stale
                // and does nothing. For example, if 3 was captured and the element is now 4,
                // nothing happens.
                if (dateRefreshToken.element == size) {
                    // With reopenOnCancel set, the container stays visible. Either way, alpha and
                    // translation are reset so the next show starts from rest.
                    if (!flag) {
                        root.visibility = View.GONE
                    }
                    root.alpha = 1.0f
                    root.translationY = 0.0f
                    // The callback fires only on the run that brings the counter to zero. Starting
                    // from 2, the first run leaves 1 and the second leaves 0 and invokes onReady.
                    startSize.element--
                    if (startSize.element == 0 && onReady != null) {
                        onReady.invoke()
                    }
                }
            }
            1 -> {
                val refa = refa as app.grid.ResultDispatcher
                val refb = refb as RowGridModel?
                val refc = refc as app.grid.CardAdapter?
                val refd = refd as List<*>
                val adapter = refa.host.adapter
                // If the host switched model or adapter, or is hidden, since the load began, the
                // page is dropped and the loading state is left as it is.
                if (refa.host.model === refb && adapter === refc && refa.host.visible && adapter != null) {
                    refa.host.loading = false
                    refa.host.loadingView.visibility = View.GONE

                    if (refd.isNotEmpty()) {
                        val previousCount = adapter.items.size
                        // Null entries are skipped, so the notified range uses the real growth in
                        // size rather than refd.size.
                        for (entry in refd) {
                            if (entry != null) {
                                adapter.items.add(entry)
                            }
                        }
                        val addedCount = adapter.items.size - previousCount
                        if (addedCount > 0) {
                            adapter.notifyItemRangeInserted(previousCount, addedCount)
                        }
                    }

                    // Further pages are allowed only when the load reported more and the current
                    // model has a loader.
                    refa.host.canLoadMore = flag && refa.host.model?.loader != null
                    // The total never falls below the items actually held. A reported 40 with 45
                    // items held gives 45.
                    refa.host.totalCount = Math.max(size, adapter.items.size)
                    refa.host.updateCountText(refa.host.focusedPosition, adapter.items.size)
                    refa.host.emptyView.visibility = if (adapter.items.size == 0) View.VISIBLE else View.GONE

                    val model = refa.host.model
                    // The task is queued on the recycler view, so it runs after this update
                    // returns.
                    refa.host.recyclerView.post(app.jalmevan.TaskRunner(refa.host, model, adapter, 10))
                }
            }
            3 -> {
                val refa = refa as Context
                val refb = refb as java.util.ArrayList<PickerOption>
                val refc = refc as Consumer<Any?>
                val refd = refd as Runnable
                // Stops when the context is no longer alive, for example if its screen closed
                // before this ran.
                if (!StoragePickerHelper.isContextAlive(refa)) return

                val choice = refb[this.size]
                if (choice.exported) {
                    try {
                        // An exported choice is handed straight to the consumer; a RuntimeException
                        // falls back to the picker dialog.
                        refc.accept(choice.target)
                    } catch (_: RuntimeException) {
                        // Fallback path: the dialog is shown with the last argument false, unlike
                        // the non-exported path.
                        StoragePickerHelper.showPickerDialog(refa, this.flag, choice.label, refc, refd, false)
                    }
                } else {
                    // Non-exported choices go straight to the dialog with the last argument true.
                    StoragePickerHelper.showPickerDialog(refa, this.flag, choice.label, refc, refd, true)
                }
            }
            else -> {
                val refa = refa as SimklSettingsFragment
                val refb = refb as Pair<*, *>
                val refc = refc as ListView?
                val refd = refd as Throwable?
                if (refa.model.isCurrent(refb as Pair<Long, Long>) && refa.isAdded) {
                    if (refc != null) {
                        refc.isEnabled = true
                    }
                    // On an error, the row is set to the opposite of the requested state. A toggle
                    // to checked (flag true) is undone by setting it unchecked.
                    if (refd != null && refc != null) {
                        refc.setItemChecked(this.size, !this.flag)
                    }
                }
            }
        }
    }
}
