/*
 * Backs a sidebar RecyclerView of GroupRow entries. Header rows (isItem true, view type 1) show a
 * playlist title, a count and an expand arrow; other rows (view type 0) show a group label, an
 * accent colour and a count. The row list is built by mapping each group through GroupRow.ofGroup
 * and is rebuilt wholesale by setGroups or setGroupsWithCounts, which also drop a selection that
 * no longer matches a row. Selection is a group id plus an optional playlist id, and changing it
 * notifies only the old and new rows. Count updates use a "counts_only" payload so that only the
 * count label is rebound.
 */
package app.epg3

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.dispatch.FocusChangeListener
import app.ui.ActionQueueHolder
import app.ui.KeyEventRouter
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import account.SessionManager
import kotlin.math.max

internal class SidebarGroupListAdapter(
    @JvmField val context: Context,
    @JvmField val fragment: EpgFragment,
    groups: List<GroupEntity>,
    @JvmField val onGroupClick: (GroupEntity) -> Unit,
    @JvmField val onRefresh: (() -> Unit)? = null,
    @JvmField val onGroupLongClick: (GroupEntity) -> Unit,
    @JvmField val onSelectionChanged: ((GroupEntity) -> Unit)? = null,
    @JvmField val showPlaceholder: Boolean = true
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor list is copied, so later changes to the caller's list are not seen; groups
     * and items are replaced together by the setters and by removeGroup.
     */
    var groups: List<GroupEntity> = groups.toList()
        private set
    /**
     * Position-based lookups all go through itemAt, so an out-of-range position yields null
     * instead of throwing.
     */
    private var items: MutableList<GroupRow> = groups.map { GroupRow.ofGroup(it) }.toMutableList()

    /**
     * A null selectedPlaylistId matches the group id in any playlist; setSelection forces it to
     * null whenever selectedGroupId is null.
     */
    @JvmField var selectedGroupId: Long? = null
    @JvmField var selectedPlaylistId: Long? = null

    /**
     * Keyed by group id only, so equal group ids in different playlists share one count.
     */
    private var counts: Map<Long, Int> = emptyMap()

    @JvmField val stableIds: Boolean = true
    var searching: Boolean = false
    /**
     * Keyed by GroupRow.compositeKey and read only while searching is true.
     */
    var playlistCounts: Map<String, Int> = emptyMap()
    var pendingAction: ((Any?) -> Unit)? = null

    init {
        // Set in init because RecyclerView rejects changing stable ids once the adapter has
        // registered observers.
        setHasStableIds(stableIds)
    }

    @JvmField var listener: EpgEventHandler? = null
    /**
     * A deadline in SystemClock.uptimeMillis terms that only holdUntil raises.
     */
    @JvmField var nextHoldUntil: Long = 0L

    override fun getItemCount(): Int = items.size



    override fun getItemViewType(position: Int): Int =
        if (itemAt(position)?.isItem == true) 1 else 0

    fun getGroup(position: Int): GroupEntity? =
        itemAt(position)?.group

    /**
     * Returns the playlist of the first row with this group id, so when the same id appears in
     * several playlists the earliest row wins.
     */
    fun getPlaylistIdForGroup(groupId: Long): Long? =
        items.firstOrNull { it.group?.id == groupId }?.group?.playlistId

    override fun getItemId(position: Int): Long {
        val r = itemAt(position) ?: return RecyclerView.NO_ID
        return if (r.isItem) {
            // Header ids are Long.MIN_VALUE plus the id clamped to at least 0, so they are
            // negative; e.g. id 5 gives Long.MIN_VALUE + 5.
            Long.MIN_VALUE + r.id.coerceAtLeast(0L)
        } else {
            val g = r.group ?: return RecyclerView.NO_ID
            // Group ids combine the clamped playlist id with a fixed offset, multiply by 31, add
            // the group id and mask off the sign bit. Multiplication overflow wraps before
            // masking, and the result is never negative, so it cannot collide with a header id.
            // E.g. playlistId -3 is treated as 0.
            val c = g.playlistId.coerceAtLeast(0L) + 34902897112120507L
            val stableId = (c * 31L + g.id) and 0x7FFFFFFFFFFFFFFFL
            if (stableId == RecyclerView.NO_ID) 0L else stableId
        }
    }

    /**
     * Clears listeners, selected and activated flags and any running animation, so a reused holder
     * carries nothing from its previous row; both bind paths call this first.
     */
    fun resetHolder(holder: SidebarItemHolder) {
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnFocusChangeListener(null)
        holder.itemView.setOnKeyListener(null)
        holder.itemView.setOnLongClickListener(null)
        holder.itemView.isSelected = false
        holder.itemView.isActivated = false
        holder.groupName?.isSelected = false
        holder.groupCount?.isSelected = false
        holder.playlistTitle?.isSelected = false
        resetView(holder.itemView)
        resetView(holder.groupName)
        resetView(holder.groupCount)
        resetView(holder.playlistTitle)
        resetView(holder.playlistGroupCount)
        resetView(holder.playlistExpandedIcon)
    }

    fun resetView(view: View?) {
        if (view == null) return
        val v = view
        v.animate().cancel()
        // Cancelling leaves the start delay and listener on the view's reused
        // ViewPropertyAnimator, so they are cleared as well.
        v.animate().setStartDelay(0).setListener(null)
        v.alpha = 1f
        v.translationX = 0f
        v.translationY = 0f
        v.scaleX = 1f
        v.scaleY = 1f
        v.rotation = 0f
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The cast holds because onCreateViewHolder only creates SidebarItemHolder instances.
        val sidebarHolder = holder as SidebarItemHolder
        resetHolder(sidebarHolder)
        super.onViewRecycled(sidebarHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 gets the header layout; any other value gets the group layout.
        val loadingView =
            if (viewType == 1) R.layout.integrated_playlist_header_item else R.layout.drawer_group_item_tv
        val view = LayoutInflater.from(context)
            .inflate(loadingView, parent, false)
        return SidebarItemHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sidebarHolder = holder as SidebarItemHolder
        val r = itemAt(position)
        // An out-of-range position leaves the holder as it was last bound.
        if (r == null) {
            return
        }
        if (r.isItem) {
            bindPlaylistItem(sidebarHolder, r)
            return
        }

        // A non-header row without a group is also left unbound.
        val g = r.group ?: return

        resetHolder(sidebarHolder)
        val groupName = sidebarHolder.groupName

        // 1) UI de base (texte, taille, sélection, click/focus, …)
        val gid = g.id
        val playlistId = g.playlistId
        // Null or blank names fall through in order: e.g. customName "  " with originalName "News"
        // shows "News", and all three blank shows the localized no-name string.
        val label = (g.customName ?: "").ifBlank {
            (g.originalName ?: "").ifBlank {
                (g.categoryId ?: "").ifBlank {
                    context.getString(R.string.text_groupe_sans_nom)
                }
            }
        }
        val id = AppUtils.getTextSizeId(sidebarHolder.itemView.context)
        groupName?.let {
            it.text = label
            it.visibility = View.VISIBLE
            AppUtils.applyScaledTextSize(it, id, 3)
        }
        sidebarHolder.accentView?.let { accent ->
            if (g.isCustom) {
                // An unparsable colour string falls back to the fixed default colour; a null or
                // blank string hides the accent as INVISIBLE (space kept), while non-custom groups
                // use GONE.
                val color = g.accentColor?.takeIf { it.isNotBlank() }?.let {
                    runCatching { Color.parseColor(it) }.getOrElse { Color.parseColor("#FFB300") }
                }
                if (color != null) {
                    accent.visibility = View.VISIBLE
                    accent.setBackgroundColor(color)
                } else {
                    accent.visibility = View.INVISIBLE
                }
            } else {
                accent.visibility = View.GONE
            }
        }
        bindCount(sidebarHolder, g, id)
        // With selectedGroupId 7 and selectedPlaylistId null, group 7 shows as selected in both
        // playlist 1 and playlist 2.
        val selected = selectedGroupId == gid && (selectedPlaylistId == null || selectedPlaylistId == playlistId)
        sidebarHolder.itemView.isSelected = selected
        sidebarHolder.itemView.isActivated = selected
        groupName?.isSelected = selected
        sidebarHolder.groupCount?.isSelected = selected
        // Group rows pass code 1 to the click and long-press listeners, and headers pass 0.
        sidebarHolder.itemView.setOnClickListener(
            SidebarGroupClickListener(
                this,
                sidebarHolder,
                1
            )
        )
        sidebarHolder.itemView.setOnLongClickListener(
            GroupLongPressListener(this, sidebarHolder, 1)
        )
        sidebarHolder.itemView.setOnFocusChangeListener(
            GroupRowFocusListener(
                sidebarHolder,
                this,
                gid,
                playlistId,
                0
            )
        )
        sidebarHolder.itemView.setOnKeyListener(KeyEventRouter(this, sidebarHolder, 8))
    }

    private fun bindPlaylistItem(holder: SidebarItemHolder, item: GroupRow) {
        resetHolder(holder)
        // Nom de la playlist
        val id = AppUtils.getTextSizeId(holder.itemView.context)
        // A null or blank header name falls back to the id as text, e.g. id 12 shows "12"; the
        // count label shows item.position.
        holder.playlistTitle?.let {
            val name = item.name?.takeIf { playlistName -> playlistName.isNotBlank() }
                ?: item.id.toString()
            it.text = name
            it.visibility = View.VISIBLE
            AppUtils.applyScaledTextSize(it, id, 3)
        }
        holder.playlistGroupCount?.let {
            it.text = item.position.toString()
            it.visibility = View.VISIBLE
            AppUtils.applyScaledTextSize(it, id, 4)
        }
        // Flèche selon l'état déplié
        holder.playlistExpandedIcon?.apply {
            setImageResource(R.drawable.baseline_expand_more_24)
            // checked turns the arrow 180 degrees and also sets the row's activated state.
            rotation = if (item.checked) 180f else 0f
        }
        // 2) Interactions utilisateur
        holder.itemView.isActivated = item.checked
        holder.itemView.setOnClickListener(
            SidebarGroupClickListener(
                this,
                holder,
                0
            )
        )
        holder.itemView.setOnLongClickListener(
            GroupLongPressListener(this, holder, 0)
        )
        holder.itemView.setOnFocusChangeListener(FocusChangeListener(holder, 17))
        // Header selection mirrors focus at bind time; headers never take part in the group
        // selection fields.
        val isFocused = holder.itemView.hasFocus()
        holder.itemView.isSelected = isFocused
        holder.playlistTitle?.isSelected = isFocused
        holder.itemView.setOnKeyListener(ActionQueueHolder(this, 17))
    }


    /** Payload minimal pour ne rebinder que le label de count. */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val sidebarHolder = holder as SidebarItemHolder
        val item = itemAt(position)
        // Only the count is rebound when the payloads include "counts_only", even if other
        // payloads are present. Headers have no group and are skipped. Any other payload set goes
        // to the superclass, which performs a full bind.
        if (payloads.contains("counts_only")) {
            item?.group?.let {
                val id = AppUtils.getTextSizeId(sidebarHolder.itemView.context)
                bindCount(sidebarHolder, it, id)
            }
            return
        }
        super.onBindViewHolder(sidebarHolder, position, payloads)
    }

    /**
     * A full reset that also clears search and counts, so until setCounts runs, non-search counts
     * come only from NetworkWarmer.
     */
    fun setGroups(newList: List<GroupEntity>) {
        groups = newList.toList()
        items = groups.map { entity -> GroupRow.ofGroup(entity) }.toMutableList()
        searching = false
        counts = emptyMap()
        playlistCounts = emptyMap()
        clearStaleSelection()
        notifyDataSetChanged()
    }


    /**
     * Same reset as setGroups, but seeds counts with a copy of countsMap.
     */
    fun setGroupsWithCounts(newList: List<GroupEntity>, countsMap: Map<Long, Int>) {
        groups = newList.toList()
        items = groups.map { entity -> GroupRow.ofGroup(entity) }.toMutableList()
        searching = false
        counts = countsMap.toMap()
        playlistCounts = emptyMap()
        clearStaleSelection()
        notifyDataSetChanged()
    }

    /**
     * N'écrase que si différent → évite des rebinds inutiles.
     */
    fun setCounts(newCounts: Map<Long, Int>) {
        // Copies and compares by content: an equal map causes no rebind, otherwise every row,
        // headers included, is notified with the payload.
        val snapshot = newCounts.toMap()
        if (counts == snapshot) return
        counts = snapshot
        if (items.isNotEmpty()) {
            notifyItemRangeChanged(0, items.size, "counts_only")
        }
    }

    /**
     * La ligne “compteur” est bindée avec la priorité suivante :
     * 1) valeur de playlistCounts (searching && playlistCounts contient la clé)
     * 2) sinon valeur de counts
     * 3) sinon (hors recherche) valeur connue de NetworkWarmer
     *
     * En recherche, si le groupe n'est pas présent dans playlistCounts, on MASQUE le count.
     */
    fun bindCount(
        holder: SidebarItemHolder,
        group: GroupEntity,
        textSize: Int
    ) {
        // Example without a search: with counts {5:12}, group 5 shows 12 whatever NetworkWarmer
        // knows, and group 6 shows NetworkWarmer's value or is hidden if that is null. Negative
        // counts are hidden. While searching, a present key always wins, since the map's values
        // are non-null.
        val countView = holder.groupCount ?: return
        val key = GroupRow.compositeKey(group.playlistId, group.id)

        // 0) En recherche, si la clé n’est PAS dans playlistCounts, on masque explicitement.
        if (searching && !playlistCounts.containsKey(key)) {
            countView.text = ""
            countView.visibility = View.GONE
            return
        }

        // 1) playlistCounts (si la clé est présente)
        val failPanelCount = if (searching) playlistCounts[key] else null

        // 2) Compteur connu de NetworkWarmer (hors recherche)
        val dbCount: Int? = if (!searching) {
            // The active user id is read from the session on every bind.
            val userId = SessionManager.getInstance(context).getActiveUserId()
            NetworkWarmer.getKnownCount(userId, group.playlistId, group.id)
        } else null

        val finalCount = failPanelCount ?: (counts[group.id] ?: dbCount)
        if (finalCount != null && finalCount >= 0) {
            countView.text = finalCount.toString()
            countView.visibility = View.VISIBLE
        } else {
            countView.text = ""
            countView.visibility = View.GONE
        }
        AppUtils.applyScaledTextSize(countView, textSize, 4)
    }

    /**
     * Met à jour l’état sélectionné.
     */
    fun setSelection(playlistId: Long?, groupId: Long?) {
        // A null groupId also clears the playlist, so (5, null) is stored as (null, null).
        val targetPlaylistId = if (groupId == null) null else playlistId
        if (selectedGroupId == groupId && selectedPlaylistId == targetPlaylistId) return
        // The old index is resolved before the fields change. When both indexes hit the same row,
        // it is notified once; otherwise each row that still exists is notified, and a missing one
        // (null) is skipped.
        val oldIndex = indexOfSelection(selectedPlaylistId, selectedGroupId)
        selectedGroupId = groupId
        selectedPlaylistId = targetPlaylistId
        val newIndex = indexOfSelection(targetPlaylistId, groupId)
        when {
            oldIndex != null && newIndex != null && oldIndex == newIndex -> notifyItemChanged(oldIndex)
            else -> {
                oldIndex?.let { notifyItemChanged(it) }
                newIndex?.let { notifyItemChanged(it) }
            }
        }
    }


    /**
     * Ignores the playlist and returns the first matching row, or -1.
     */
    fun indexOfGroup(groupId: Long): Int = indexOfSelection(null, groupId) ?: -1

    fun indexOfGroupInPlaylist(playlistId: Long, groupId: Long): Int =
        indexOfSelection(playlistId, groupId) ?: -1

    fun indexOfHeader(playlistId: Long): Int {
        items.forEachIndexed { index, item ->
            if (item.isItem && item.id == playlistId) return index
        }
        return -1
    }

    /**
     * itemType 1 matches a header by playlist id; any other type needs an exact playlist and group
     * match, and a null groupId gives -1. Feeding keyAt(i) back returns i unless an earlier row
     * has the same key.
     */
    fun indexOfKey(key: StableFocusKey): Int {
        if (key.itemType == 1) {
            val pid = key.playlistId
            items.forEachIndexed { itemIndex, item ->
                if (item.isItem && item.id == pid) return itemIndex
            }
        } else {
            val groupId = key.groupId
            if (groupId != null) {
                items.forEachIndexed { itemIndex, item ->
                    val row = item.group
                    if (row != null && row.playlistId == key.playlistId && row.id == groupId) {
                        return itemIndex
                    }
                }
            }
        }
        return -1
    }

    fun keyAt(position: Int): StableFocusKey? {
        val row = itemAt(position) ?: return null
        return if (row.isItem) {
            StableFocusKey(1, row.id, null)
        } else {
            val group = row.group ?: return null
            StableFocusKey(0, group.playlistId, group.id)
        }
    }

    /**
     * Removes the first row with this group id in any playlist and clears the selection only if it
     * pointed at that group. Returns the old index, or -1 when the id is absent.
     */
    fun removeGroup(groupId: Long): Int {
        val index = indexOfGroup(groupId)
        if (index == -1) return -1

        val item = itemAt(index)
        val removedGroup = item?.group
        items.removeAt(index)
        // groups is rebuilt from the remaining rows, so header rows never enter it.
        groups = items.mapNotNull { row -> row.group }

        removedGroup?.let { removed ->
            if (selectedGroupId == removed.id &&
                (selectedPlaylistId == null || selectedPlaylistId == removed.playlistId)
            ) {
                selectedGroupId = null
                selectedPlaylistId = null
            }
        }
        notifyItemRemoved(index)
        return index
    }

    /**
     * Sets the selection to this group id with no playlist restriction, selecting it in every
     * playlist that has it; nothing happens if no row has the id.
     */
    fun deselectGroup(groupId: Long) {
        if (indexOfGroup(groupId) == -1) return
        setSelection(null, groupId)
    }

    fun selectGroup(playlistId: Long, groupId: Long) {
        // Acts only when the exact playlist and group pair exists.
        if (indexOfGroupInPlaylist(playlistId, groupId) == -1) return
        setSelection(playlistId, groupId)
    }

    fun indexOfSelection(playlistId: Long?, groupId: Long?): Int? {
        if (groupId == null) return null
        // Header rows have no group and are skipped.
        items.forEachIndexed { index, row ->
            val group = row.group ?: return@forEachIndexed
            if (group.id == groupId && (playlistId == null || group.playlistId == playlistId)) {
                return index
            }
        }
        return null
    }

    fun itemAt(position: Int): GroupRow? = items.getOrNull(position)


    /**
     * E.g. a selection of group 4 in playlist 2 is cleared when no such row remains. Nothing is
     * notified here, since callers redraw the whole list.
     */
    fun clearStaleSelection() {
        val groupId = selectedGroupId ?: return
        if (indexOfSelection(selectedPlaylistId, groupId) == null) {
            selectedGroupId = null
            selectedPlaylistId = null
        }
    }

    // Repousse l'échéance de maintien (uptimeMillis), sans jamais la raccourcir
    fun holdUntil(untilMs: Long) {
        // Negative durations count as 0. With nextHoldUntil at 10000 and uptime 9000,
        // holdUntil(500) gives 9500 and is ignored, while holdUntil(2000) sets 11000.
        val u = SystemClock.uptimeMillis() + max(0L, untilMs)
        if (u > nextHoldUntil) nextHoldUntil = u
    }

}
