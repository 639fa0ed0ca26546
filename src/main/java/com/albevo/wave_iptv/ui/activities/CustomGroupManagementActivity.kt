/*
 * Lets the user build custom groups of live channels, movies and series. Three collapsible
 * sections list the groups for each content type, and a searchable grid shows content; tapping an
 * item adds it to or removes it from the selected group. onCreate puts setupUi behind
 * authentication, and setupUi binds the views, wires the listeners and calls loadGroups;
 * background tasks then fill groupsByType, selectedKeys and contentItems, and the contentItems
 * observer redraws the grid. State lives in shared mutable fields, and the refresh methods chain:
 * refreshSelectionBar calls refreshGroupFilter, which calls refreshSelectAll.
 */
package com.albevo.wave_iptv.ui.activities

import dispatch.DispatchFunction as SelectGroupAction
import app.ui.adapter.MixedRowAdapter as ContentAdapter
import app.ui.adapter.ContentPreviewItem as ContentItem
import app.ui.adapter.CustomGroupPreviewItem as GroupRow
import app.ui.adapter.PreviewAdapter as GroupsAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import auth.AuthRetryCallback
import cache.LiveCache
import com.albevo.wave_iptv.FilmsActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wavetvplayer.R
import common.ContentKeyMapper
import app.callbacks.SuspendTask as GroupSelectedTask
import common.HideViewRunnable
import app.content.PlaylistContentLoader
import common.SearchCloseListener
import app.callbacks2.ActivityActionFunction as ActivityAction
import app.callbacks2.CustomGroupCallbacks as ActivityCallback
import app.callbacks2.GroupActionClickListener as ButtonClickListener
import app.callbacks2.ColorOption
import app.callbacks2.ColorOptionAdapter
import app.callbacks2.ContentKey
import app.callbacks2.CustomGroupCallback as DeleteGroupAction
import app.callbacks2.ShowHandler as DialogShowListener
import app.callbacks2.CategoryClickHandler as GroupLongClickCallback
import app.callbacks2.EpgTask as GroupMenuAction
import app.callbacks2.DialogClickListener as GroupMenuClickListener
import app.callbacks2.GroupPinPromptCallbacks as InsetsListener
import app.callbacks2.ViewFocusTask as KeyboardRunnable
import app.callbacks2.GroupTaskRunnable as LayoutRunnable
import app.content.loadCustomGroupItems
import customgroups.LoadGroupsTask
import app.callbacks2.DialogClickHandler as RenameSaveHandler
import customgroups.SearchAllTask
import app.callbacks2.CustomGroupClickListener as SearchClickListener
import app.callbacks2.CustomGroupFocusListener as SearchFocusListener
import app.callbacks2.CustomGroupKeyListener as SearchKeyListener
import app.callbacks2.SectionBinding as SectionViews
import app.callbacks2.GroupManagementCoroutine
import app.callbacks2.GroupManagementAction as SetupAction
import app.callbacks2.GroupActionCallback as ToggleItemAction
import ui.DialogUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.ActionQueueHolder as DialogInputKeyListener
import app.ui.SwitchingFocusListener as FocusChangeListener
import app.ui.LayoutChangeDispatcher as LayoutChangeListener
import listeners.PaletteClickListener
import app.content.CustomGroupContent as ContentSearchResult
import app.content.CustomGroupSummary as GroupListEntry
import repository.BulkToggleTask
import app.sports.WatchSyncHelper as CustomGroupRepository
import app.sports.EditorActionHandler as SearchEditorListener
import app.sports.groupQueryJob
import repository.ToggleItemTask
import session.AuthManager
import account.SessionManager
import tasks.RefreshFiltersTask
import utils.AuthPrompt
import app.core.SearchTextUtils as SearchText
import java.util.Locale

/**
 * Most user actions check isAuthenticated first; when the session is gone they either finish the
 * screen or defer through runWhenAuthenticated with an action and a fallback.
 */
class CustomGroupManagementActivity : BaseActivity() {

    // Set once the parental PIN dialog is up, so the start check shows it only once.
    @JvmField var pinDialogShown = false
    /**
     * View fields are bound in setupUi; reading any of them before setupUi has run throws, because
     * they are lateinit.
     */
    lateinit var headerSubtitle: TextView
    lateinit var currentGroupTitle: TextView
    lateinit var createGroupButton: MaterialButton
    lateinit var renameGroupButton: MaterialButton
    lateinit var deleteGroupButton: MaterialButton
    lateinit var editPaletteButton: MaterialButton
    lateinit var liveSectionHeader: View
    lateinit var moviesSectionHeader: View
    lateinit var seriesSectionHeader: View
    lateinit var liveChevron: ImageView
    lateinit var moviesChevron: ImageView
    lateinit var seriesChevron: ImageView
    lateinit var liveCountView: TextView
    lateinit var moviesCountView: TextView
    lateinit var seriesCountView: TextView
    lateinit var liveGroupsRecycler: RecyclerView
    lateinit var moviesGroupsRecycler: RecyclerView
    lateinit var seriesGroupsRecycler: RecyclerView
    lateinit var liveEmptyGroupsView: TextView
    lateinit var moviesEmptyGroupsView: TextView
    lateinit var seriesEmptyGroupsView: TextView
    lateinit var liveGroupsAdapter: GroupsAdapter
    lateinit var moviesGroupsAdapter: GroupsAdapter
    lateinit var seriesGroupsAdapter: GroupsAdapter
    lateinit var contentRecycler: RecyclerView
    lateinit var contentGridLayoutManager: GridLayoutManager
    lateinit var contentAdapter: ContentAdapter
    lateinit var emptyContentView: TextView
    lateinit var searchView: SearchView
    lateinit var sourcePlaylistButton: MaterialButton
    lateinit var filterSelectedButton: ImageButton
    lateinit var groupFilterButton: ImageButton
    lateinit var selectAllFilteredButton: ImageButton
    /**
     * Maps each REQUEST_TYPE_* constant to the header, chevron, count, recycler, empty view,
     * adapter and expanded flag of its section; it is built in setupUi and read by every section
     * method, which returns early for a type it does not contain.
     */
    lateinit var sectionBindings: MutableMap<String, SectionViews>
    lateinit var sessionManager: SessionManager
    /**
     * Created in setupUi from the app database, so loadContent, loadSelectedKeys and the
     * background tasks that receive this activity depend on setupUi having run.
     */
    lateinit var repository: CustomGroupRepository

    /**
     * Rows shown in the content grid; each assignment replaces the whole list, and the observer
     * registered in setupUi pushes it to contentAdapter.
     */
    val contentItems = MutableLiveData<List<ContentItem>>()
    /**
     * The content type currently in focus; it decides which section's adapter shows a highlight,
     * which group list findSelectedGroup searches and which type the subtitle names.
     */
    var currentType = REQUEST_TYPE_VOD
    /**
     * The selected group of currentType only; selectedGroupIdByType keeps the last choice for each
     * type so that switching back restores it.
     */
    var selectedGroupId: Long? = null
    /**
     * Group lists per type as the groups load; an absent or empty entry is read as "no groups" by
     * the visibility, title and menu code.
     */
    val groupsByType = LinkedHashMap<String, List<GroupListEntry>>()
    /**
     * Starts with a null entry for each of the three types so the reset loop in loadGroups visits
     * all of them.
     */
    val selectedGroupIdByType = mutableMapOf<String, Long?>(
        REQUEST_TYPE_LIVE to null,
        REQUEST_TYPE_VOD to null,
        REQUEST_TYPE_SERIES to null
    )
    /**
     * Groups that the group-filter button can filter by, per type; the button is enabled only when
     * the list for currentType is non-empty.
     */
    val filterGroupsByType = mutableMapOf<String, List<*>>(
        REQUEST_TYPE_LIVE to emptyList<Any>(),
        REQUEST_TYPE_VOD to emptyList<Any>(),
        REQUEST_TYPE_SERIES to emptyList<Any>()
    )
    var initialLoad = true
    /**
     * The latest search coroutine; search cancels it before starting another, so only the newest
     * query publishes results.
     */
    var searchJob: Job? = null
    var entryPoint: String? = null
    /**
     * Keys of the content that belongs to the selected group; loadContent marks a row as added
     * when its key is in this set.
     */
    var selectedKeys: Set<ContentKey> = emptySet()
    /**
     * Set by updateItemSelection even when the row already had the requested state.
     */
    var lastToggledKey: ContentKey? = null
    /** Whether contentRecycler, not emptyContentView, is the shown content view. */
    var contentVisible = false
    /** The content item to scroll to once the content list arrives; used once. */
    var pendingScrollTarget: ContentKey? = null
    /**
     * When true, loadContent lists only the selected group's items and the group filter and
     * select-all buttons are turned off; it is reset whenever the selection is empty or no group
     * is selected.
     */
    var showSelectedOnly = false
    /**
     * Null means all playlists; onSaveInstanceState stores it with -1 as the "none" value and
     * setupUi turns -1 back into null.
     */
    var sourcePlaylistId: Long? = null
    var sourcePlaylistName: String? = null
    /**
     * The group filter is kept as id, name and type together; selectType clears all three when the
     * filter's type differs from the new current type.
     */
    var filterGroupId: Long? = null
    var filterGroupName: String? = null
    var filterGroupType: String? = null
    var pendingImeState: Boolean? = null
    var rootContent: View? = null
    @JvmField var keyboardTarget: View? = null
    @JvmField var restoreKeyboard = false
    @JvmField var imeVisible = false
    var loadingDialog: AlertDialog? = null
    /**
     * True while a bulk toggle runs; it disables select-all and makes onContentItemClicked ignore
     * taps.
     */
    var bulkInProgress = false
    /**
     * Set once setupUi has inflated the layout; it stops a retried setupUi from running twice and
     * lets exitIfUnauthenticated act only after setup.
     */
    var uiInitialized = false
    var restoreFocusPending = false
    /**
     * Stops runWhenAuthenticated from stacking a second auth prompt while one is already showing.
     */
    var authPromptShowing = false
    /**
     * Pending delayed session check; onPause and scheduleSessionCheck cancel it.
     */
    var sessionCheckJob: Job? = null

    /**
     * Palette offered by showPaletteDialog, in this order after a leading "none" option.
     */
    val colorOptions = listOf(
        ColorOption("#FFB300", R.string.custom_groups_color_amber),
        ColorOption("#7C4DFF", R.string.custom_groups_color_violet),
        ColorOption("#26A69A", R.string.custom_groups_color_teal),
        ColorOption("#42A5F5", R.string.custom_groups_color_sky),
        ColorOption("#EF5350", R.string.custom_groups_color_red),
        ColorOption("#AB47BC", R.string.custom_groups_color_purple),
        ColorOption("#FF7043", R.string.custom_groups_color_orange),
        ColorOption("#66BB6A", R.string.custom_groups_color_green)
    )

    /**
     * Builds the content rows for the grid from one of three sources: the selected group's items
     * when showSelectedOnly is set, a search over all content when no group filter is set, or the
     * filter group's content narrowed by type and query. Results go to contentItems on the main
     * thread.
     */
    suspend fun loadContent(query: String) {
        // A lost session empties the grid and closes the screen before any query runs.
        if (!isAuthenticated()) {
            contentItems.value = emptyList()
            finish()
            return
        }
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        // -1 is the "none" value from SessionManager for user and playlist; with either missing
        // the grid is emptied but the screen stays open.
        if (userId == -1L || playlistId == -1L) {
            contentItems.value = emptyList()
            return
        }
        val normalizedQuery = SearchText.normalize(query)
        // Search variants: the trimmed query, its normalized form if different, and a wildcard
        // form. For example, if "  Matrix " normalizes to "matrix", the variants are "Matrix",
        // "matrix" and "m_tr_x". A blank query yields no variants.
        val queryVariants: List<String> = if (query.isBlank()) {
            emptyList()
        } else {
            val variants = ArrayList<String>()
            val trimmed = query.trim()
            if (trimmed.isNotEmpty()) {
                variants.add(trimmed)
                val normalized = SearchText.normalize(trimmed)
                if (normalized != trimmed) {
                    variants.add(normalized)
                }
                // Consonant-heavy queries get a variant where vowel-like letters become single-character wildcards.
                var wildcard = ""
                // Only normalized forms of five or more characters are considered; digits count as
                // consonants, and other characters count as neither.
                if (normalized.isNotEmpty() && normalized.length >= 5) {
                    var vowels = 0
                    var consonants = 0
                    for (ch in normalized) {
                        if (Character.isLetterOrDigit(ch)) {
                            if ("aeiounyc".indexOf(ch) >= 0) {
                                vowels++
                            } else {
                                consonants++
                            }
                        }
                    }
                    // The wildcard form needs at least one vowel-like letter, at least three
                    // consonants, and no fewer consonants than vowels. For "matrix", vowels are 2
                    // (a, i) and consonants 4 (m, t, r, x), so it qualifies.
                    if (vowels != 0 && consonants >= 3 && consonants >= vowels) {
                        val builder = StringBuilder(normalized.length)
                        var replaced = false
                        for (ch in normalized) {
                            if ("aeiounyc".indexOf(ch) >= 0) {
                                builder.append('_')
                                replaced = true
                            } else {
                                builder.append(ch)
                            }
                        }
                        if (replaced) {
                            wildcard = builder.toString()
                        }
                    }
                }
                if (wildcard.isNotEmpty() && !variants.contains(wildcard)) {
                    variants.add(wildcard)
                }
            }
            ArrayList(variants)
        }
        val results: List<ContentSearchResult>
        // In selected-only mode the query is ignored and the group's full member list is shown;
        // with no selected group the result is empty.
        if (showSelectedOnly) {
            val groupId = selectedGroupId
            results = if (groupId == null) {
                emptyList()
            } else {
                withContext(Dispatchers.IO) { repository.loadCustomGroupItems(groupId, userId) }
            }
        } else {
            val filterId = filterGroupId
            if (filterId == null) {
                results = withContext(
                    Dispatchers.IO,
                    SearchAllTask(this, query, userId, queryVariants, normalizedQuery, null)
                )
            } else {
                // A filter stored without a type falls back to currentType; content of another
                // type is dropped afterwards, so the grid only ever shows currentType when a
                // filter is active.
                val filterType = filterGroupType ?: currentType
                var filtered = withContext(Dispatchers.IO) {
                    PlaylistContentLoader().loadContent(repository, filterId, sourcePlaylistId, filterType, userId)
                }
                if (filterType != currentType) {
                    filtered = filtered.filter { it.type == currentType }
                }
                if (!query.isBlank()) {
                    // Filter results are matched in memory against the normalized query through
                    // matchesQuery, not through the variants.
                    filtered = filtered.filter { matchesQuery(it, normalizedQuery) }
                }
                results = filtered
            }
        }
        val items = results.map { result ->
            val type = result.type
            val groupName = result.groupName
            val key = ContentKey(type, result.id, result.playlistId)
            // Live rows use their group name as subtitle (null when blank); other types keep the
            // result's own subtitle.
            val subtitle = if (type == REQUEST_TYPE_LIVE) {
                if (groupName != null && !groupName.isBlank()) groupName else null
            } else {
                result.subtitle
            }
            // The meta label falls back to the localized "live" type name for channels and to the
            // "unassigned" label for other types when the group name is null or blank.
            val groupLabel = if (type == REQUEST_TYPE_LIVE) {
                groupName?.takeIf { !it.isBlank() } ?: getString(R.string.custom_groups_type_live)
            } else {
                groupName?.takeIf { !it.isBlank() } ?: getString(R.string.custom_groups_group_unassigned)
            }
            ContentItem(
                result.id,
                result.title,
                subtitle,
                groupLabel,
                result.posterUrl,
                result.playlistId,
                result.type,
                result.original,
                selectedKeys.contains(key),
                result.groupName
            )
        }
        // Checked again after the IO work, because the session can expire while the query runs;
        // stale rows are then never published.
        if (!isAuthenticated()) {
            contentItems.value = emptyList()
            finish()
            return
        }
        contentItems.value = items
        // Select-all depends on the filter and group state, so it is refreshed together with the
        // rows.
        refreshSelectAll()
    }

    /**
     * Reads the selected group's members into selectedKeys as type, id and playlist keys; a null
     * group gives an empty set. Authentication is checked around the repository read, and a lost
     * session leaves an empty set without refreshing the bar.
     */
    suspend fun loadSelectedKeys(groupId: Long?) {
        if (!isAuthenticated()) {
            selectedKeys = emptySet()
            return
        }
        val keys: Set<ContentKey> = if (groupId == null) {
            emptySet()
        } else if (!isAuthenticated()) {
            emptySet()
        } else {
            repository.getGroupMembers(groupId)
                .map { ContentKey(it.contentType, it.contentId, it.playlistId) }
                .toSet()
        }
        if (!isAuthenticated()) {
            selectedKeys = emptySet()
            return
        }
        selectedKeys = keys
        // The filter-selected button's enabled state depends on whether the set is empty.
        refreshSelectionBar()
    }

    /**
     * Flips the added flag of one grid row without reloading. The row is found by type, content id
     * and playlist id; an absent key does nothing.
     */
    fun updateItemSelection(key: ContentKey, selected: Boolean) {
        val items = contentItems.value ?: emptyList()
        val index = items.indexOfFirst {
            it.type == key.type && it.id == key.contentId && it.playlistId == key.playlistId
        }
        if (index == -1) return
        val item = items[index]
        // When the row already has the requested state, only lastToggledKey is updated and no new
        // list is emitted, so the grid is not redrawn.
        if (item.isAdded == selected) {
            lastToggledKey = key
            return
        }
        // A new list is built and the one changed row is replaced by a fresh item, so the observer
        // receives a new list instance rather than a mutated one.
        val updated = items.toMutableList()
        updated[index] = ContentItem(
            item.id,
            item.title,
            item.subtitle,
            item.meta,
            item.posterUrl,
            item.playlistId,
            item.type,
            item.original,
            selected,
            item.groupName
        )
        lastToggledKey = key
        contentItems.value = updated
    }

    /**
     * Looks only in currentType's list, so a selected id that belongs to another type yields null.
     */
    fun findSelectedGroup(): GroupListEntry? {
        val groupId = selectedGroupId ?: return null
        val groups = groupsByType[currentType] ?: return null
        return groups.firstOrNull { it.group.id == groupId }
    }

    /**
     * Consumes the key press on ACTION_DOWN so that the ACTION_UP also reaches this handler; on
     * release the keyboard is hidden, focus is kept, and restoreKeyboard is set to true.
     */
    fun onBackKey(view: View, event: KeyEvent): Boolean {
        return when (event.action) {
            KeyEvent.ACTION_DOWN -> true
            KeyEvent.ACTION_UP -> {
                hideKeyboard(false, true, view)
                true
            }
            else -> false
        }
    }

    /**
     * Handles a tap on a group row in any section.
     */
    fun onGroupClicked(type: String, group: GroupRow) {
        if (!isAuthenticated()) {
            runWhenAuthenticated(SelectGroupAction(this, type, group, 4), ActivityAction(this, 1))
            return
        }
        val groupId = group.id
        // The clicked id is stored for its type before any switch, because selectType without a
        // default-group request reads selectedGroupIdByType and so picks up this group.
        selectedGroupIdByType[type] = groupId
        if (currentType != type) {
            selectType(type, true, false, true)
            return
        }
        val current = selectedGroupId
        // Selecting a different group updates the highlight, title and scroll, then loads that
        // group's members in the background; with no active playlist the selection is simply
        // cleared instead.
        if (current == null || current != groupId) {
            selectedGroupId = groupId
            updateAdapterSelection()
            updateGroupTitle(groupId, type)
            scrollToGroup(groupId, type, true)
            if (sessionManager.getActivePlaylistId() == -1L) {
                selectedKeys = emptySet()
                refreshSelectionBar()
                return
            }
            lifecycleScope.launch(block = GroupSelectedTask(this, group, null, 5) as suspend CoroutineScope.() -> Unit)
            return
        }
        // Tapping the group that is already selected only refreshes its buttons, scroll position
        // and title.
        updateGroupButtons()
        scrollToGroup(groupId, type, true)
        updateGroupTitle(groupId, type)
    }

    /**
     * Adds or removes, as one background task, all content of the active group filter for the
     * selected group. It needs a filter, a selected group and an active user and playlist, checked
     * in that order, each with its own toast.
     */
    fun onSelectAllFiltered() {
        if (!isAuthenticated()) {
            runWhenAuthenticated(ActivityAction(this, 7), ActivityAction(this, 8))
            return
        }
        val filterId = filterGroupId
        if (filterId == null) {
            Toast.makeText(this, R.string.custom_groups_bulk_add_no_filter, Toast.LENGTH_SHORT).show()
            return
        }
        val filterType = filterGroupType ?: currentType
        val groupId = selectedGroupId
        if (groupId == null) {
            showSelectGroupToast(currentType)
            return
        }
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        if (userId != -1L && playlistId != -1L) {
            // The flag is raised before refreshSelectAll so the button is disabled at once and
            // content taps are ignored while the task runs.
            bulkInProgress = true
            refreshSelectAll()
            dismissLoadingDialog()
            val view = layoutInflater.inflate(R.layout.dialog_saving_progress, null)
            view.findViewById<TextView?>(R.id.tvProgressMessage)
                ?.setText(R.string.custom_groups_bulk_toggle_loading)
            // The progress dialog cannot be cancelled or dismissed by tapping outside, and it is
            // kept in loadingDialog so dismissLoadingDialog and onDestroy can close it.
            val builder = DialogUtils.builder(this).setView(view)
            builder.setCancelable(false)
            val dialog = showDialog(builder, null)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            loadingDialog = dialog
            // The task receives a mapped copy of selectedKeys taken now, not the live field.
            val keys = selectedKeys.asSequence().map(ContentKeyMapper(22)).toSet()
            lifecycleScope.launch(
                block = BulkToggleTask(userId, this, groupId, filterId, filterType, keys, null)
            )
            return
        }
        Toast.makeText(this, R.string.toast_aucune_session_utilisateur_playlist_active, Toast.LENGTH_SHORT).show()
    }

    /**
     * Any RuntimeException from AuthManager counts as not authenticated, so callers take their
     * fallback path instead of crashing.
     */
    fun isAuthenticated(): Boolean {
        return try {
            AuthManager.getInstance(applicationContext).isAuthenticated()
        } catch (e: RuntimeException) {
            false
        }
    }

    /** Whether the screen is still alive (not finishing or destroyed); background runs stop once it is not. */
    fun isActive(): Boolean = !isFinishing && !isDestroyed

    /**
     * Hides the soft keyboard for view through both the input method manager and the window insets
     * controller. keyboardTarget and restoreKeyboard are recorded first, even when view is null,
     * so the last hide request is always what those fields hold.
     */
    fun hideKeyboard(clearFocus: Boolean, restore: Boolean, view: View?) {
        keyboardTarget = view
        restoreKeyboard = restore
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val token = view?.windowToken
        if (token != null && imm != null) {
            imm.hideSoftInputFromWindow(token, 0)
        }
        if (view != null) {
            WindowInsetsControllerCompat(window, view).hide(WindowInsetsCompat.Type.ime())
        }
        // Focus is cleared only on request; onBackKey keeps focus and only hides the keyboard.
        if (clearFocus && view != null) {
            view.clearFocus()
        }
        // Covers EditText and the search field's text view, so no cursor blinks once the keyboard
        // is gone.
        if (view is TextView) {
            view.isCursorVisible = false
        }
    }

    /**
     * One-time screen setup, run from onCreate through runWhenAuthenticated and possibly again
     * from an auth retry.
     */
    fun setupUi(savedInstanceState: Bundle?) {
        if (uiInitialized || isFinishing || isDestroyed) return
        if (!isAuthenticated()) {
            runWhenAuthenticated(SetupAction(this, savedInstanceState, 1), ActivityAction(this, 11))
            return
        }
        // Set before inflation so a second call, such as a later auth retry, returns at the guard
        // instead of inflating the layout again.
        uiInitialized = true
        setContentView(R.layout.activity_custom_group_management)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val database = AppDatabase.getInstance(applicationContext)
        repository = CustomGroupRepository(applicationContext, database)
        entryPoint = intent.getStringExtra("extra_entrypoint")
        // The type comes from the explicit extra, then from the entry point, then defaults to VOD.
        // For example, entry "entry_epg" with no type extra gives LIVE, and any unrecognized type
        // string gives VOD.
        var requestedType = intent.getStringExtra("extra_group_type")
        if (requestedType == null) {
            requestedType = when (entryPoint) {
                "entry_epg" -> REQUEST_TYPE_LIVE
                "entry_films" -> REQUEST_TYPE_VOD
                else -> null
            }
        }
        currentType = when (requestedType) {
            REQUEST_TYPE_SERIES -> REQUEST_TYPE_SERIES
            REQUEST_TYPE_LIVE -> REQUEST_TYPE_LIVE
            else -> REQUEST_TYPE_VOD
        }
        // Only a saved state restores the playlist source; -1 becomes null, and a name without an
        // id is discarded so the button never shows a stale name.
        sourcePlaylistId = savedInstanceState?.getLong("state_source_playlist_id", -1L)?.takeIf { it != -1L }
        sourcePlaylistName = savedInstanceState?.getString("state_source_playlist_name")
        if (sourcePlaylistId == null) {
            sourcePlaylistName = null
        }

        headerSubtitle = findViewById(R.id.tvHeaderSubtitle)
        currentGroupTitle = findViewById(R.id.tvLibraryTitle)
        createGroupButton = findViewById(R.id.btnCreateGroup)
        renameGroupButton = findViewById(R.id.btnRenameGroup)
        deleteGroupButton = findViewById(R.id.btnDeleteGroup)
        editPaletteButton = findViewById(R.id.btnEditPalette)
        liveSectionHeader = findViewById(R.id.sectionLiveHeader)
        moviesSectionHeader = findViewById(R.id.sectionMoviesHeader)
        seriesSectionHeader = findViewById(R.id.sectionSeriesHeader)
        liveChevron = findViewById(R.id.ivSectionLiveChevron)
        moviesChevron = findViewById(R.id.ivSectionMoviesChevron)
        seriesChevron = findViewById(R.id.ivSectionSeriesChevron)
        liveCountView = findViewById(R.id.tvSectionLiveCount)
        moviesCountView = findViewById(R.id.tvSectionMoviesCount)
        seriesCountView = findViewById(R.id.tvSectionSeriesCount)
        liveGroupsRecycler = findViewById(R.id.rvGroupsLive)
        moviesGroupsRecycler = findViewById(R.id.rvGroupsMovies)
        seriesGroupsRecycler = findViewById(R.id.rvGroupsSeries)
        liveEmptyGroupsView = findViewById(R.id.tvEmptyGroupsLive)
        moviesEmptyGroupsView = findViewById(R.id.tvEmptyGroupsMovies)
        seriesEmptyGroupsView = findViewById(R.id.tvEmptyGroupsSeries)
        contentRecycler = findViewById(R.id.rvContentLibrary)
        emptyContentView = findViewById(R.id.tvEmptyContent)
        searchView = findViewById(R.id.searchContentView)
        sourcePlaylistButton = findViewById(R.id.btnSourcePlaylistFilter)
        filterSelectedButton = findViewById(R.id.btnFilterSelected)
        groupFilterButton = findViewById(R.id.btnGroupFilter)
        selectAllFilteredButton = findViewById(R.id.btnSelectAllFiltered)
        // Selected state on the title TextView (a framework rule) lets marquee scrolling run for
        // long group names.
        currentGroupTitle.isSelected = true
        updateGroupButtons()

        // The insets listener is attached to the content root, and the IME visibility known at
        // this moment seeds imeVisible; onDestroy removes the listener again.
        val root = findViewById<View?>(android.R.id.content)
        if (root != null) {
            rootContent = root
            val insets = ViewCompat.getRootWindowInsets(root)
            imeVisible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())
            ViewCompat.setOnApplyWindowInsetsListener(root, InsetsListener(this))
            ViewCompat.requestApplyInsets(root)
        }

        // Each section gets its own adapter with click and long-click callbacks; the second
        // constructor argument differs per section (0, 1, 2).
        liveGroupsAdapter = GroupsAdapter(ActivityCallback(this, 3), GroupLongClickCallback(this, 0))
        moviesGroupsAdapter = GroupsAdapter(ActivityCallback(this, 4), GroupLongClickCallback(this, 1))
        seriesGroupsAdapter = GroupsAdapter(ActivityCallback(this, 5), GroupLongClickCallback(this, 2))
        liveGroupsRecycler.layoutManager = LinearLayoutManager(this)
        liveGroupsRecycler.adapter = liveGroupsAdapter
        liveGroupsRecycler.setHasFixedSize(true)
        moviesGroupsRecycler.layoutManager = LinearLayoutManager(this)
        moviesGroupsRecycler.adapter = moviesGroupsAdapter
        moviesGroupsRecycler.setHasFixedSize(true)
        seriesGroupsRecycler.layoutManager = LinearLayoutManager(this)
        seriesGroupsRecycler.adapter = seriesGroupsAdapter
        seriesGroupsRecycler.setHasFixedSize(true)
        liveSectionHeader.setOnClickListener(ButtonClickListener(this, 8))
        moviesSectionHeader.setOnClickListener(ButtonClickListener(this, 9))
        seriesSectionHeader.setOnClickListener(ButtonClickListener(this, 10))
        sectionBindings = mutableMapOf(
            REQUEST_TYPE_LIVE to SectionViews(
                liveSectionHeader, liveChevron, liveCountView, liveGroupsRecycler,
                liveEmptyGroupsView, liveGroupsAdapter, true
            ),
            REQUEST_TYPE_VOD to SectionViews(
                moviesSectionHeader, moviesChevron, moviesCountView, moviesGroupsRecycler,
                moviesEmptyGroupsView, moviesGroupsAdapter, false
            ),
            REQUEST_TYPE_SERIES to SectionViews(
                seriesSectionHeader, seriesChevron, seriesCountView, seriesGroupsRecycler,
                seriesEmptyGroupsView, seriesGroupsAdapter, false
            )
        )
        setSectionExpanded(REQUEST_TYPE_LIVE, true, false)
        setSectionExpanded(REQUEST_TYPE_VOD, false, false)
        setSectionExpanded(REQUEST_TYPE_SERIES, false, false)

        // The grid starts with four columns; its column count and width can later be changed by
        // updateContentGridWidth.
        contentAdapter = ContentAdapter(ActivityCallback(this, 1))
        contentGridLayoutManager = GridLayoutManager(this, 4)
        contentRecycler.layoutManager = contentGridLayoutManager
        contentRecycler.adapter = contentAdapter
        contentRecycler.setHasFixedSize(true)
        contentItems.observe(this, Observer(ActivityCallback(this, 2)))
        // Seeds an empty list so the observer runs once with a value even before the first load.
        if (contentItems.value == null) {
            contentItems.value = emptyList()
        }
        contentRecycler.addOnLayoutChangeListener(LayoutChangeListener(this, 2))
        contentRecycler.post(LayoutRunnable(this, 0))

        val focusRef = Ref.ObjectRef<Any?>()
        // The search field is shown expanded with no submit button.
        searchView.setIconifiedByDefault(false)
        searchView.isIconified = false
        searchView.isSubmitButtonEnabled = false
        searchView.isActivated = false
        searchView.setOnQueryTextListener(androidx.leanback.app.h_2(this))
        val searchText = searchView.findViewById<EditText?>(R.id.search_src_text)
        if (searchText != null) {
            searchText.isFocusable = true
            searchText.isFocusableInTouchMode = true
            searchText.isCursorVisible = true
            // The showSoftInputOnFocus call is wrapped in try, and any exception it throws is
            // ignored so setup continues.
            try {
                searchText.showSoftInputOnFocus = true
            } catch (e: Exception) {
            }
            searchText.setTextColor(ContextCompat.getColor(this, R.color.text_primary))
            searchText.setHintTextColor(ContextCompat.getColor(this, R.color.text_secondary))
            // The inner text view is styled directly because it is reached through the search
            // view's internal ids.
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
            searchText.setOnClickListener(SearchClickListener(searchText, this, 4))
            searchText.setOnKeyListener(SearchKeyListener(this, searchText))
            searchText.setOnEditorActionListener(SearchEditorListener(this, 1))
        }
        val searchPlate = searchView.findViewById<View?>(R.id.search_plate)
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT)
            searchPlate.setOnClickListener(SearchClickListener(searchText, this, 0))
        }
        val searchEditFrame = searchView.findViewById<View?>(R.id.search_edit_frame)
        searchEditFrame?.setOnClickListener(SearchClickListener(searchText, this, 1))
        // focusRef is shared between the text view's and the search view's focus listeners.
        searchText?.onFocusChangeListener = FocusChangeListener(this, focusRef, 5)
        searchView.setOnQueryTextFocusChangeListener(SearchFocusListener(this, searchText, focusRef, 0))
        searchView.setOnClickListener(SearchClickListener(searchText, this, 2))
        searchView.setOnSearchClickListener(SearchClickListener(searchText, this, 3))
        searchView.setOnCloseListener(SearchCloseListener(searchText, this, 24))
        searchView.setOnKeyListener(SearchKeyListener(searchText, this))
        searchView.onFocusChangeListener = FocusChangeListener(this, searchText, 4)

        // Each toolbar button gets its listener and then its refresh method, so its initial
        // enabled state and tint match the current state.
        sourcePlaylistButton.setOnClickListener(ButtonClickListener(this, 7))
        refreshSourceButton()
        filterSelectedButton.setOnClickListener(ButtonClickListener(this, 5))
        refreshSelectionBar()
        groupFilterButton.setOnClickListener(ButtonClickListener(this, 6))
        refreshGroupFilter()
        selectAllFilteredButton.setOnClickListener(ButtonClickListener(this, 0))
        refreshSelectAll()
        createGroupButton.setOnClickListener(ButtonClickListener(this, 1))
        renameGroupButton.setOnClickListener(ButtonClickListener(this, 2))
        deleteGroupButton.setOnClickListener(ButtonClickListener(this, 3))
        editPaletteButton.setOnClickListener(ButtonClickListener(this, 4))
        updateHeaderSubtitle()
        // Starts the group load with a full reload and restored selection.
        loadGroups(true, true)

        // The tutorial is tracked per user, for example "custom_group_tutorial_seen_42", or
        // "custom_group_tutorial_seen_global" when there is no active user.
        val sharedPreferences = getSharedPreferences("custom_group_management_prefs", MODE_PRIVATE)
        val userId = sessionManager.getActiveUserId()
        val userKey = (if (userId == -1L) null else userId)?.toString() ?: "global"
        val tutorialKey = "custom_group_tutorial_seen_" + userKey
        if (!sharedPreferences.getBoolean(tutorialKey, false)) {
            // Posted to the decor view so the tutorial starts only after the current work on the
            // main thread is done.
            window.decorView.post(androidx.fragment.app.PostedFollowUp(this, sharedPreferences, tutorialKey, 24))
        }
        // Scheduled last so the expiry check starts only once the screen is fully set up.
        scheduleSessionCheck()
    }

    /**
     * Applies the same soft-input window settings as the activity to the dialog, and attaches
     * click, key and focus listeners to its text field; it must run before the dialog is shown.
     */
    fun configureDialogInput(dialog: AlertDialog, input: TextInputEditText) {
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        input.setOnClickListener(ButtonClickListener(this, 11))
        input.setOnKeyListener(DialogInputKeyListener(this, 5))
        input.onFocusChangeListener = FocusChangeListener(input, this, 6)
    }

    /**
     * Offers "no color" followed by colorOptions; the chosen option is handled by
     * PaletteClickListener for the selected group, and without a selected group only a toast
     * appears.
     */
    fun showPaletteDialog() {
        if (!isAuthenticated()) {
            runWhenAuthenticated(ActivityAction(this, 5), ActivityAction(this, 6))
            return
        }
        val groupId = selectedGroupId
        if (groupId != null) {
            val options = listOf(ColorOption(null, R.string.custom_groups_color_none)) + colorOptions
            val adapter = ColorOptionAdapter(this, this, options)
            val builder = DialogUtils.builder(this)
            builder.setTitle(R.string.custom_groups_button_palette)
            builder.setAdapter(adapter, PaletteClickListener(this, options, groupId, 1))
            showDialog(builder, null).show()
            return
        }
        showSelectGroupToast(currentType)
    }

    /**
     * Reloads the groups in the background when a user and a playlist are active. Otherwise it
     * clears all group, selection, filter and source state and empties every section, so nothing
     * from a previous session stays on screen.
     */
    fun loadGroups(fullReload: Boolean, restoreSelection: Boolean) {
        if (!isAuthenticated()) {
            finish()
            return
        }
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        if (userId != -1L && playlistId != -1L) {
            lifecycleScope.launch(
                block = LoadGroupsTask(this, restoreSelection, fullReload, userId, playlistId, null)
            )
            return
        }
        groupsByType.clear()
        for (key in filterGroupsByType.keys) {
            filterGroupsByType[key] = emptyList<Any>()
        }
        for (key in selectedGroupIdByType.keys) {
            selectedGroupIdByType[key] = null
        }
        sourcePlaylistId = null
        sourcePlaylistName = null
        filterGroupId = null
        filterGroupName = null
        filterGroupType = null
        for (binding in sectionBindings.values) {
            binding.adapter.setItems(emptyList())
            // The count label is written as "(0)" here, so populated counts presumably use the
            // same parenthesised format.
            binding.countView.text = "(0)"
        }
        contentItems.value = emptyList()
        emptyContentView.visibility = View.VISIBLE
        selectedKeys = emptySet()
        updateGroupTitle(null, currentType)
        updateGroupButtons()
        refreshSourceButton()
        refreshGroupFilter()
        // Refreshes every section after the reset so expanded ones show their empty view.
        for (type in sectionBindings.keys) {
            updateSectionVisibility(type)
        }
    }

    /**
     * An expanded section shows either its group list or its empty view, depending on whether
     * groupsByType holds any groups for it; a collapsed section hides both.
     */
    fun updateSectionVisibility(type: String) {
        val binding = sectionBindings[type] ?: return
        val emptyView = binding.emptyView
        val recycler = binding.recycler
        if (binding.expanded) {
            val hasGroups = groupsByType[type]?.isNotEmpty() == true
            recycler.visibility = if (hasGroups) View.VISIBLE else View.GONE
            emptyView.visibility = if (!hasGroups) View.VISIBLE else View.GONE
            return
        }
        recycler.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    /**
     * Runs a search coroutine for the trimmed query, cancelling the previous one so a slower
     * earlier query cannot overwrite newer results; immediate is passed negated as the first
     * argument.
     */
    fun search(query: String, immediate: Boolean) {
        val trimmed = query.trim()
        searchJob?.cancel()
        searchJob = lifecycleScope.launch(block = groupQueryJob(!immediate, this, trimmed))
    }

    /**
     * Runs action at once when authenticated. Otherwise it shows a single auth prompt whose
     * callback carries both action and fallback, and it runs fallback directly when the screen is
     * finishing or destroyed or when the prompt fails to show.
     */
    fun runWhenAuthenticated(action: () -> Any?, fallback: () -> Any?) {
        if (isAuthenticated()) {
            action()
            return
        }
        if (!isFinishing && !isDestroyed) {
            // A prompt already on screen makes later requests return without running action or
            // fallback.
            if (authPromptShowing) return
            authPromptShowing = true
            try {
                AuthPrompt.show(
                    this,
                    getString(R.string.group_action_manage_custom_groups_label),
                    AuthRetryCallback(this, action, fallback, 22)
                )
                return
            } catch (e: RuntimeException) {
                authPromptShowing = false
                fallback()
                return
            }
        }
        fallback()
    }

    /**
     * Schedules a check for the moment the session should expire, replacing any pending one. An
     * unknown expiry or a failing AuthManager schedules nothing.
     */
    fun scheduleSessionCheck() {
        sessionCheckJob?.cancel()
        sessionCheckJob = null
        if (isAuthenticated()) {
            val remaining = try {
                AuthManager.getInstance(applicationContext).getMillisUntilExpiry()
            } catch (e: RuntimeException) {
                return
            }
            if (remaining == Long.MAX_VALUE) return
            // The check runs one second after expiry and never sooner than one second from now:
            // 30000 ms remaining gives 31001? No, 31000 ms, and 0 or a negative value gives 1000
            // ms. Values within 1000 of Long.MAX_VALUE use Long.MAX_VALUE, so the addition cannot
            // overflow.
            val delayMs = if (remaining < Long.MAX_VALUE - 1000L) maxOf(1000L, remaining + 1000L) else Long.MAX_VALUE
            sessionCheckJob = lifecycleScope.launch { GroupManagementCoroutine(0, this@CustomGroupManagementActivity, delayMs).invoke() }
        }
    }

    /** The scheduled session check has fired: its job reference is dropped (onPause/scheduleSessionCheck cancel only a pending one). */
    fun clearScheduledRefresh() {
        sessionCheckJob = null
    }

    /** The session is still valid after the check: the groups (which cloud sync may have changed) and the content are read again, keeping the selection. */
    fun refreshCloudGroups() {
        loadGroups(true, true)
    }

    /**
     * Switches the focused content type. It expands that section, collapses the others, restores
     * or picks the type's selected group and refreshes the buttons, the filters and, on request,
     * the search.
     */
    fun selectType(type: String, refreshSearch: Boolean, selectDefaultGroup: Boolean, scroll: Boolean) {
        if (!isAuthenticated()) {
            finish()
            return
        }
        // The subtitle is refreshed when the type changes or a default group is requested.
        if (currentType != type || selectDefaultGroup) {
            currentType = type
            updateHeaderSubtitle()
        }
        val filterType = filterGroupType
        // A group filter only applies within its own type, so switching to another type drops it.
        if (filterType != null && filterType != currentType) {
            filterGroupId = null
            filterGroupName = null
            filterGroupType = null
        }
        collapseOtherSections(type, true)
        setSectionExpanded(type, true, true)
        // When a default group is requested, the type's remembered group is used, else the first
        // group in its list, else none; for example, with nothing remembered and groups with ids 7
        // and 9, group 7 is selected and remembered.
        if (selectDefaultGroup) {
            var groupId = selectedGroupIdByType[type]
            if (groupId == null) {
                groupId = groupsByType[type]?.firstOrNull()?.group?.id
            }
            selectedGroupIdByType[type] = groupId
            selectedGroupId = groupId
        } else {
            selectedGroupId = selectedGroupIdByType[type]
        }
        updateAdapterSelection()
        updateGroupTitle(selectedGroupId, type)
        updateGroupButtons()
        refreshGroupFilter()
        lifecycleScope.launch(block = RefreshFiltersTask(this, null, 3))
        scrollToGroup(selectedGroupId, type, scroll)
        if (refreshSearch) {
            // Re-runs the current query without the immediate flag so the grid matches the new
            // type and group.
            val query = searchView.query?.toString()
            search(query ?: "", false)
        }
    }

    /**
     * Expands or collapses one section, rotating its chevron to 90 or 0 degrees and showing the
     * right child view. Calling it with the state the section already has does nothing.
     */
    fun setSectionExpanded(type: String, expanded: Boolean, animate: Boolean) {
        val binding = sectionBindings[type] ?: return
        val emptyView = binding.emptyView
        val recycler = binding.recycler
        if (binding.expanded == expanded) return
        binding.expanded = expanded
        val rotation = if (expanded) 90.0f else 0.0f
        val chevron = binding.chevron
        if (animate) {
            chevron.animate().rotation(rotation).setDuration(150L).start()
        } else {
            chevron.rotation = rotation
        }
        // An expanded section fades in its group list when it has groups, otherwise its empty
        // view; the alpha is set to 0 before fading in, or straight to 1 without animation.
        if (expanded) {
            val groups = groupsByType[type]
            if (groups != null && groups.isNotEmpty()) {
                if (recycler.visibility != View.VISIBLE) {
                    recycler.alpha = if (!animate) 1.0f else 0.0f
                    recycler.visibility = View.VISIBLE
                    if (animate) {
                        recycler.animate().alpha(1.0f).setDuration(150L).start()
                    }
                }
                emptyView.visibility = View.GONE
                return
            }
            recycler.visibility = View.GONE
            emptyView.alpha = if (!animate) 1.0f else 0.0f
            emptyView.visibility = View.VISIBLE
            if (animate) {
                emptyView.animate().alpha(1.0f).setDuration(150L).start()
            }
        } else {
            // On collapse each visible child fades out over 120 ms, with HideViewRunnable as the
            // end action; without animation it is hidden at once and its alpha reset to 1 for the
            // next expand.
            for (view in listOf(recycler, emptyView)) {
                if (view.visibility == View.VISIBLE) {
                    if (animate) {
                        view.animate().alpha(0.0f).setDuration(120L)
                            .withEndAction(HideViewRunnable(view, 4))
                            .start()
                        continue
                    }
                    view.visibility = View.GONE
                    view.alpha = 1.0f
                }
            }
        }
    }

    /**
     * Opens the editor dialog to rename a group and set its scope. The type section is hidden, the
     * name is prefilled, and the scope radio reflects isAllPlaylists; without an active user and
     * playlist only a toast appears.
     */
    fun showRenameDialog(userId: Long, playlistId: Long, type: String, entry: GroupListEntry) {
        if (userId != -1L && playlistId != -1L) {
            val view = layoutInflater.inflate(R.layout.dialog_custom_group_editor, null)
            val inputLayout = view.findViewById<TextInputLayout>(R.id.dialogInputLayout)
            val input = view.findViewById<TextInputEditText>(R.id.dialogInputEditText)
            val typeSection = view.findViewById<View>(R.id.layoutDialogTypeSection)
            val scopeSection = view.findViewById<View>(R.id.layoutDialogScopeSection)
            val scopeGroup = view.findViewById<RadioGroup>(R.id.rgDialogScope)
            val group = entry.group
            // A blank or null stored type falls back to the section type the menu was opened from.
            val groupType = group.type?.takeIf { !it.isBlank() } ?: type
            val name = group.customName ?: group.originalName ?: ""
            inputLayout.hint = getString(R.string.custom_groups_dialog_name_hint)
            inputLayout.isHintEnabled = true
            inputLayout.isHintAnimationEnabled = true
            input.inputType = 16385
            input.setText(name)
            // The cursor is placed at the end of the prefilled name.
            input.setSelection(input.text?.length ?: 0)
            typeSection.visibility = View.GONE
            scopeSection.visibility = View.VISIBLE
            scopeGroup.check(
                if (group.isAllPlaylists) R.id.rbDialogScopeAll else R.id.rbDialogScopeCurrent
            )
            val builder = DialogUtils.builder(this)
            builder.setTitle(R.string.custom_groups_button_rename)
            val configured = builder.setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dialog_action_save, null)
            // The save handling is passed as the show callback of showDialog, not as the
            // positive button's listener.
            val dialog = showDialog(
                configured,
                RenameSaveHandler(input, this, inputLayout, scopeGroup, groupType, group, playlistId)
            )
            configureDialogInput(dialog, input)
            dialog.show()
            return
        }
        Toast.makeText(this, R.string.toast_playlist_not_selected, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a menu titled with the group's name offering rename and delete; GroupMenuClickListener
     * receives the entry and type. It does nothing when the group is no longer in the type's list.
     */
    fun showGroupMenu(type: String, groupId: Long, view: View) {
        if (!isAuthenticated()) {
            runWhenAuthenticated(GroupMenuAction(this, type, groupId, view), ActivityAction(this, 4))
            return
        }
        val groups = groupsByType[type] ?: return
        val entry = groups.firstOrNull { it.group.id == groupId } ?: return
        val items = arrayOf<CharSequence>(
            getString(R.string.custom_groups_button_rename),
            getString(R.string.custom_groups_action_delete)
        )
        val builder = DialogUtils.builder(this)
        val group = entry.group
        val name = group.customName ?: group.originalName ?: ""
        val titled = builder.setTitle(name)
        titled.setItems(items, GroupMenuClickListener(this, entry, type, 0))
        showDialog(titled, null).show()
    }

    /**
     * Records the keyboard target, makes the view focusable, focuses it, and posts a
     * KeyboardRunnable so the keyboard request runs after the focus change is processed.
     */
    fun showKeyboard(view: View) {
        keyboardTarget = view
        restoreKeyboard = true
        if (!view.isFocusable) {
            view.isFocusable = true
        }
        if (!view.isFocusableInTouchMode) {
            view.isFocusableInTouchMode = true
        }
        if (!view.isFocused) {
            view.requestFocus()
        }
        view.post(KeyboardRunnable(view, this, 2))
    }

    /**
     * Names the type in the toast; any type other than LIVE and SERIE is called movies.
     */
    fun showSelectGroupToast(type: String) {
        val typeLabel = when (type) {
            REQUEST_TYPE_LIVE -> getString(R.string.custom_groups_toast_type_live)
            REQUEST_TYPE_SERIES -> getString(R.string.custom_groups_toast_type_series)
            else -> getString(R.string.custom_groups_toast_type_movies)
        }
        val message = getString(R.string.custom_groups_toast_select_group, typeLabel)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * A tap on an expanded header collapses it; a tap on a collapsed one selects that type, which
     * expands it, picks its default group, refreshes the search and scrolls to the group.
     */
    fun toggleSection(type: String) {
        val binding = sectionBindings[type] ?: return
        if (binding.expanded) {
            setSectionExpanded(type, false, true)
            return
        }
        selectType(type, true, true, true)
    }

    /**
     * Enables rename, delete and palette only while a group is selected, and dims them to 0.45
     * alpha otherwise.
     */
    fun updateGroupButtons() {
        val hasGroup = selectedGroupId != null
        val buttons = listOf(renameGroupButton, deleteGroupButton, editPaletteButton)
        for (button in buttons) {
            button.isEnabled = hasGroup
            button.isFocusable = hasGroup
            button.isFocusableInTouchMode = hasGroup
            button.alpha = if (hasGroup) 1.0f else 0.45f
        }
        if (!hasGroup) {
            // A button that has just become unfocusable may hold focus, so focus moves to the
            // search view and D-pad navigation keeps a target.
            if (buttons.any { it.isFocused }) {
                searchView.requestFocus()
            }
            updateGroupTitle(null, currentType)
        }
        if (!hasGroup) {
            // Selected-only mode needs a group, so it is turned off without one before the
            // selection bar refreshes.
            showSelectedOnly = false
        }
        refreshSelectionBar()
    }

    // Fits the content grid to 4 or 5 columns of at most the max item width.
    fun updateContentGridWidth() {
        // Runs only after the layout manager exists and the parent has been measured; otherwise it
        // returns and changes nothing.
        if (!::contentGridLayoutManager.isInitialized) return
        val parent = contentRecycler.parent as? View ?: return
        val parentWidth = parent.width.takeIf { it > 0 } ?: return
        val params = contentRecycler.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val available = parentWidth - params.marginStart - params.marginEnd
        if (available <= 0) return
        val maxItemWidth = resources.getDimensionPixelSize(R.dimen.custom_group_grid_max_item_width)
        val spacing = resources.getDimensionPixelSize(R.dimen.custom_group_grid_item_spacing)
        val horizontalPadding = contentRecycler.paddingEnd + contentRecycler.paddingStart
        // The column count is clamped to 4 or 5. For example, with 1000 px available, a 180 px
        // maximum item width, 12 px spacing and 16 px padding: 1000/180 = 5 columns and the width
        // is 4*12 + 5*180 + 16 = 964 px. With 500 px available, 4 columns are used and the width
        // is capped at 500 px.
        val spanCount = (available / maxItemWidth).coerceAtLeast(1).coerceIn(4, 5)
        val width = minOf((spanCount - 1) * spacing + maxItemWidth * spanCount + horizontalPadding, available)
        val recycler = contentRecycler
        val layoutParams = recycler.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = width
        // Bias 0 keeps the narrowed grid aligned to the start of its constraints.
        layoutParams.horizontalBias = 0.0f
        recycler.layoutParams = layoutParams
        if (contentGridLayoutManager.spanCount != spanCount) {
            contentGridLayoutManager.spanCount = spanCount
        }
    }

    /**
     * Shows the group's custom name, else its original name; with no group, an unknown id or a
     * blank name, the name-hint string is shown instead.
     */
    fun updateGroupTitle(groupId: Long?, type: String) {
        var title = getString(R.string.custom_groups_dialog_name_hint)
        if (groupId != null) {
            val entry = groupsByType[type]?.firstOrNull { it.group.id == groupId }
            val name = entry?.let { it.group.customName ?: it.group.originalName }
            if (name != null && !name.isBlank()) {
                title = name
            }
        }
        currentGroupTitle.text = title
        currentGroupTitle.isSelected = true
    }

    /**
     * Updates the filter-selected button: disabled and gray at 0.4 alpha with no selection, green
     * while showing selected items only, and accent-colored otherwise. It then refreshes the group
     * filter and, through that, select-all.
     */
    fun refreshSelectionBar() {
        val empty = selectedKeys.isEmpty()
        val hasSelection = !empty
        if (empty && showSelectedOnly) {
            showSelectedOnly = false
        }
        val tint = if (empty) {
            ContextCompat.getColor(this, R.color.text_secondary)
        } else if (showSelectedOnly) {
            ContextCompat.getColor(this, R.color.custom_group_success_green)
        } else {
            ContextCompat.getColor(this, R.color.accent_color)
        }
        filterSelectedButton.isEnabled = hasSelection
        filterSelectedButton.alpha = if (!empty) 1.0f else 0.4f
        filterSelectedButton.imageTintList = ColorStateList.valueOf(tint)
        filterSelectedButton.isSelected = showSelectedOnly
        refreshGroupFilter()
    }

    /**
     * Enables the group-filter button only when filter groups exist for currentType and
     * selected-only mode is off; it is accent-tinted only while a filter is active, and its
     * content description names the filter when that has a non-blank name.
     */
    fun refreshGroupFilter() {
        val groups = filterGroupsByType[currentType] ?: emptyList<Any>()
        val enabled = groups.isNotEmpty() && !showSelectedOnly
        groupFilterButton.isEnabled = enabled
        groupFilterButton.alpha = if (enabled) 1.0f else 0.4f
        val tint = if (!enabled) {
            ContextCompat.getColor(this, R.color.text_secondary)
        } else if (filterGroupId != null) {
            ContextCompat.getColor(this, R.color.accent_color)
        } else {
            ContextCompat.getColor(this, R.color.text_secondary)
        }
        groupFilterButton.imageTintList = ColorStateList.valueOf(tint)
        val name = filterGroupName
        val description = if (filterGroupId != null && name != null && !name.isBlank()) {
            getString(R.string.custom_groups_filter_groups_with_value, filterGroupName)
        } else {
            getString(R.string.custom_groups_filter_groups)
        }
        groupFilterButton.contentDescription = description
        refreshSelectAll()
    }

    /**
     * Only the current type's adapter receives the selected id; the other two get null so at most
     * one row is highlighted.
     */
    fun updateAdapterSelection() {
        sectionBindings[REQUEST_TYPE_LIVE]?.adapter
            ?.setSelectedItemId(if (currentType == REQUEST_TYPE_LIVE) selectedGroupId else null)
        sectionBindings[REQUEST_TYPE_VOD]?.adapter
            ?.setSelectedItemId(if (currentType == REQUEST_TYPE_VOD) selectedGroupId else null)
        sectionBindings[REQUEST_TYPE_SERIES]?.adapter
            ?.setSelectedItemId(if (currentType == REQUEST_TYPE_SERIES) selectedGroupId else null)
    }

    /**
     * Select-all is shown only while a group filter is active outside selected-only mode. It is
     * enabled only when a group is also selected and no bulk task runs.
     */
    fun refreshSelectAll() {
        val visible = filterGroupId != null && !showSelectedOnly
        selectAllFilteredButton.visibility = if (visible) View.VISIBLE else View.GONE
        val enabled = visible && selectedGroupId != null && filterGroupId != null && !bulkInProgress
        selectAllFilteredButton.isEnabled = enabled
        selectAllFilteredButton.alpha = if (enabled) 1.0f else 0.4f
        val tint = if (enabled) {
            ContextCompat.getColor(this, R.color.accent_color)
        } else {
            ContextCompat.getColor(this, R.color.text_secondary)
        }
        selectAllFilteredButton.imageTintList = ColorStateList.valueOf(tint)
    }

    /**
     * The label reads "all" when no playlist is set, the playlist name when known, and an
     * "unknown" label otherwise; the same label fills the content description.
     */
    fun refreshSourceButton() {
        val name = sourcePlaylistName
        val label = if (sourcePlaylistId == null) {
            getString(R.string.custom_groups_playlist_filter_all)
        } else if (name != null && !name.isBlank()) {
            name
        } else {
            getString(R.string.custom_groups_playlist_filter_unknown)
        }
        sourcePlaylistButton.text = label
        sourcePlaylistButton.contentDescription =
            getString(R.string.custom_groups_playlist_filter_content_description, label)
    }

    fun updateHeaderSubtitle() {
        val typeLabel = when (currentType) {
            REQUEST_TYPE_SERIES -> getString(R.string.custom_groups_type_series)
            REQUEST_TYPE_LIVE -> getString(R.string.custom_groups_type_live)
            else -> getString(R.string.custom_groups_type_movies)
        }
        // The type label is lowercased with Locale.ROOT so the result does not depend on the
        // device locale.
        headerSubtitle.text = getString(R.string.custom_groups_header_subtitle, typeLabel.lowercase(Locale.ROOT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // sessionManager is assigned before setup because setupUi and loadGroups read it.
        sessionManager = SessionManager.getInstance(this)
        // The auth state observer is registered before the gated setup, so auth changes are
        // observed even while setup waits.
        AuthManager.getInstance(applicationContext).authState
            .observe(this, Observer(ActivityCallback(this, 0)))
        runWhenAuthenticated(SetupAction(this, savedInstanceState, 0), ActivityAction(this, 0))
    }

    override fun onDestroy() {
        // The progress dialog and the insets listener are released so neither keeps a reference to
        // a destroyed activity.
        dismissLoadingDialog()
        bulkInProgress = false
        val root = rootContent
        if (root != null) {
            ViewCompat.setOnApplyWindowInsetsListener(root, null)
        }
        rootContent = null
        keyboardTarget = null
        restoreKeyboard = false
        super.onDestroy()
    }

    override fun onPause() {
        // No session check runs while the screen is paused; onResume schedules a new one.
        sessionCheckJob?.cancel()
        sessionCheckJob = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A session that expired while paused closes the screen before a new check is scheduled.
        exitIfUnauthenticated()
        scheduleSessionCheck()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // -1 stands for "no playlist", matching the value setupUi turns back into null.
        outState.putLong("state_source_playlist_id", sourcePlaylistId ?: -1L)
        outState.putString("state_source_playlist_name", sourcePlaylistName)
    }

    /**
     * Collapses every expanded section other than type.
     */
    fun collapseOtherSections(type: String, animate: Boolean) {
        val others = sectionBindings.filter { it.key != type }
        for ((key, binding) in others) {
            if (binding.expanded) {
                setSectionExpanded(key, false, animate)
            }
        }
    }

    /**
     * Asks for confirmation before deleting a group; the delete itself is done by the positive
     * button's listener.
     */
    fun confirmDeleteGroup(entry: GroupListEntry) {
        if (!isAuthenticated()) {
            runWhenAuthenticated(DeleteGroupAction(this, entry, 0), ActivityAction(this, 3))
            return
        }
        val builder = DialogUtils.builder(this)
        builder.setTitle(R.string.custom_groups_action_delete)
        builder.setMessage(R.string.custom_groups_dialog_delete_confirm)
        val configured = builder.setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.dialog_action_delete, androidx.media3.ui.MultiDialogClickListener(this, entry, 3))
        showDialog(configured, null).show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Does nothing before setupUi has run, since the onCreate path already handles an
     * unauthenticated start.
     */
    fun exitIfUnauthenticated() {
        if (uiInitialized && !isAuthenticated()) {
            dismissLoadingDialog()
            finish()
        }
    }

    /**
     * Scrolls only when asked, with an id, a known section and an adapter position for it; the
     * scroll is posted so it runs on the recycler's message queue.
     */
    fun scrollToGroup(groupId: Long?, type: String, scroll: Boolean) {
        if (scroll && groupId != null) {
            val binding = sectionBindings[type] ?: return
            val position = binding.adapter.indexOfId(groupId) ?: return
            binding.recycler.post(androidx.media3.effect.ViewActionTask(binding, position, 3))
        }
    }

    /**
     * Toggles one content item in the selected group through a background task; taps during a bulk
     * run are ignored, and without a group or session a toast explains why.
     */
    fun onContentItemClicked(item: ContentItem) {
        if (bulkInProgress) return
        if (!isAuthenticated()) {
            runWhenAuthenticated(ToggleItemAction(this, item, 0), ActivityAction(this, 2))
            return
        }
        val groupId = selectedGroupId
        if (groupId == null) {
            showSelectGroupToast(item.type)
            return
        }
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        if (userId != -1L && playlistId != -1L) {
            val key = ContentKey(item.type, item.id, item.playlistId)
            lifecycleScope.launch(block = ToggleItemTask(this, key, groupId, item, userId, null, 1))
            return
        }
        Toast.makeText(this, R.string.toast_aucune_session_utilisateur_playlist_active, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val DEFAULT_FLAG = 0
        const val REQUEST_TYPE_LIVE = "LIVE"
        const val REQUEST_TYPE_VOD = "VOD"
        const val REQUEST_TYPE_SERIES = "SERIE"

        /**
         * Drops cached groups for the given content type.
         */
        fun invalidateCache(type: String) {
            when (type) {
                REQUEST_TYPE_LIVE -> LiveCache.invalidate()
                // Movies and series share FilmsActivity's group cache; an unknown type invalidates nothing.
                REQUEST_TYPE_VOD, REQUEST_TYPE_SERIES -> FilmsActivity.invalidateCaches()
            }
        }

        /**
         * Treats Back, Escape and gamepad B as back keys.
         */
        fun isBackKey(keyCode: Int): Boolean =
            keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_ESCAPE ||
                keyCode == KeyEvent.KEYCODE_BUTTON_B

        /**
         * Tells whether a result matches a query that is already normalized, as loadContent passes
         * it. An empty query matches everything. Each field is normalized before the substring
         * test, so both sides are compared in normalized form.
         */
        fun matchesQuery(result: ContentSearchResult, query: String): Boolean {
            if (query.isEmpty()) return true
            val fields = sequenceOf(result.title, result.subtitle, result.groupName)
                .filterNotNull()
            if (fields.any { SearchText.normalize(it).contains(query) }) return true
            // Entity fields are searched only when none of the result's own fields match; an
            // unknown entity type never matches. Only fields that this database's entities keep
            // are searched.
            return when (val entity = result.original) {
                is FilmEntity -> sequenceOf(
                    entity.title,
                    entity.originalTitle,
                    entity.director
                ).filterNotNull().any { SearchText.normalize(it).contains(query) }
                is SerieEntity -> sequenceOf(
                    entity.title,
                    entity.plot,
                    entity.sortKey,
                    entity.searchKey
                ).filterNotNull().any { SearchText.normalize(it).contains(query) }
                is ChaineTVEntity -> sequenceOf(
                    entity.name,
                    entity.displayName
                ).filterNotNull().any { SearchText.normalize(it).contains(query) }
                else -> false
            }
        }

        /**
         * Shows page pageRef.element of a tutorial with total pages. For example, with total 3 and
         * page 2 the counter gets 3 and 3, Previous is shown and enabled, Next reads done, and dot
         * 2 is accent-colored at full alpha while the others are gray at 0.5.
         */
        fun updateTutorialPage(
            total: Int,
            counterView: TextView,
            flipper: ViewFlipper,
            previousButton: MaterialButton,
            nextButton: MaterialButton,
            activity: CustomGroupManagementActivity,
            dots: List<View>,
            pageRef: Ref.IntRef
        ) {
            flipper.displayedChild = pageRef.element
            counterView.text = activity.getString(
                R.string.custom_groups_tutorial_counter,
                pageRef.element + 1,
                total
            )
            val page = pageRef.element
            val isFirst = page == 0
            val isLast = page == total - 1
            previousButton.visibility = if (!isFirst) View.VISIBLE else View.GONE
            previousButton.isEnabled = !isFirst
            nextButton.setText(
                if (isLast) R.string.custom_groups_tutorial_done else R.string.custom_groups_tutorial_next
            )
            val current = pageRef.element
            if (dots.isNotEmpty()) {
                val activeColor = ContextCompat.getColor(activity, R.color.accent_color)
                val inactiveColor = ContextCompat.getColor(activity, R.color.text_secondary)
                dots.forEachIndexed { index, dot ->
                    ViewCompat.setBackgroundTintList(
                        dot,
                        ColorStateList.valueOf(if (index == current) activeColor else inactiveColor)
                    )
                    dot.alpha = if (index == current) 1.0f else 0.5f
                }
            }
        }

        @JvmStatic
        fun showDialog(builder: AlertDialog.Builder, onShow: ((AlertDialog) -> Any?)?): AlertDialog {
            // The show listener holds a ref rather than the dialog because the dialog exists only
            // once create returns; the ref is filled before the dialog is returned, so it is set
            // before a caller can show it.
            val dialogRef = Ref.ObjectRef<AlertDialog>()
            val dialog = DialogUtils.create(builder, DialogShowListener(onShow, dialogRef, 0))
            dialogRef.element = dialog
            return dialog
        }
    }
}
