/*
 * Binds one of several unrelated row kinds into a RecyclerView, picked once by the constructor
 * through the variant field. The kinds are custom-group content and channel previews (0), a group
 * picker (1), EPG option actions (2), EPG assignment candidates (3), group visibility toggles (4),
 * preference choices (5), playlist selection (6), or the rows of a wrapped ListAdapter for any
 * other value. Every override switches on variant and casts primary and secondary to the types
 * that constructor stored, so the two fields must always match the variant. Variant 3 rows are
 * replaced through submitCandidates, which diffs against a copy and updates the same list in
 * place. Taps, keys and focus go to listener objects built on each bind from this adapter, the
 * holder or the stored callback.
 */
package app.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.callbacks.LongClickDispatcher
import app.callbacks2.CustomGroupCallbacks
import app.clicks.ActionClickListener
import app.epg3.EpgAssignmentCandidate
import app.content.Setting
import app.core.AppUtils
import app.core.FontApplier
import app.core.StringUtils
import app.core.TimeFormatUtils
import app.core.TopCropTransformation
import app.dispatch.ClickHandler
import app.dispatch.FocusChangeListener
import app.dispatch.MultiTypeDiffAdapter
import app.epg3.ChannelItemViewHolder
import app.epg3.PlaylistSelectionViewHolder
import app.epg3.CandidateViewHolder
import app.epg3.ClickHandler2
import app.epg3.ItemSnapshot
import app.epg3.PlaceholderViewHolder
import app.epg3.PreferenceChoice
import app.epg3.ResultCallback
import app.epg3.ProfileSelectionHolder
import app.epg3.SettingsViewHolder
import app.playback.DialogStyler
import app.sports.CheckedChangeListener
import app.theme2.ThemeHelper
import app.timeshift.DispatchFunction
import app.ui.TargetClickDispatcher
import app.ui.ActionQueueHolder
import app.ui.KeyEventRouter
import app.ui.SwitchingFocusListener
import app.ui2.ActionViewHolder
import ui.DialogUtils
import app.ui2.EpgOptionsActionItem
import app.ui2.GroupHolder

import com.bumptech.glide.Glide
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wavetvplayer.R

import java.util.Locale

class MixedRowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by the constructor and never changed afterward. Values 0 to 6 select a built-in row
     * kind, and any other value delegates to a ListAdapter held in primary.
     */
    @JvmField
    val variant: Int
    /**
     * Holds, by variant: CustomGroupCallbacks (0), a list of GroupEntity (1), the click Function1
     * (2), the assignment editor fragment (3), the ResultCallback (5), a list of PlaylistEntity
     * (6), or the wrapped ListAdapter for other values. The methods here never read it for
     * variants 0 and 4.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Holds, by variant: a list of ContentPreviewItem (0), the DispatchFunction (1), lists of
     * EpgOptionsActionItem (2), EpgAssignmentCandidate (3), ItemSnapshot (4) or PreferenceChoice
     * (5), the ProfileSelectionHolder (6), or the RecyclerView passed as parent to the wrapped
     * adapter's getView.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Variant 0 keeps the callbacks in primary and a new empty list in secondary. Stable ids come
     * from getItemId's type:id@playlistId hash, so they survive reordering of the list.
     */
    constructor(callbacks: CustomGroupCallbacks) : super() {
        variant = 0
        primary = callbacks
        secondary = ArrayList<Any?>()
        setHasStableIds(true)
    }

    /**
     * Generic form for any variant, including 6 and the ListAdapter fallback. Nothing is checked
     * here, so the caller must pass objects of the types the chosen variant casts to; a mismatch
     * shows up as a ClassCastException on the first count or bind.
     */
    constructor(primary: Any?, secondary: Any?, variant: Int) : super() {
        this.variant = variant
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Variant 4 with secondary left null, so the ItemSnapshot list must be assigned to secondary
     * before the adapter is asked for its count. Stable ids are not enabled here, even though
     * getItemId returns snapshot ids for this variant.
     */
    constructor() : super() {
        variant = 4
    }

    /**
     * Variant 2 keeps the rows in secondary and the click function in primary. Stable ids come
     * from each item's stableId.
     */
    constructor(items: ArrayList<*>, listener: Function1<*, *>) : super() {
        variant = 2
        this.secondary = items
        this.primary = listener
        setHasStableIds(true)
    }

    /**
     * Variant 1 keeps the group list in primary and the dispatch function in secondary, the
     * reverse of variants 2 and 5. Stable ids are not enabled.
     */
    constructor(groups: List<*>, dispatch: DispatchFunction) : super() {
        variant = 1
        primary = groups
        secondary = dispatch
    }

    /**
     * Variant 3 starts empty. submitCandidates fills this same list instance and never replaces
     * it.
     */
    constructor(fragment: EpgChannelAssignmentEditorFragment) : super() {
        variant = 3
        primary = fragment
        secondary = ArrayList<Any?>()
        setHasStableIds(true)
    }

    /**
     * Variant 5 keeps the PreferenceChoice rows in secondary and the callback in primary.
     */
    constructor(items: ArrayList<*>, callback: ResultCallback) : super() {
        variant = 5
        secondary = items
        primary = callback
    }

    /**
     * Linear scan that returns the first index whose PreferenceChoice is selected, so the earliest
     * wins if several are. It returns -1 for an empty list or when nothing is selected, and
     * expects secondary to hold PreferenceChoice entries as in variant 5.
     */
    fun findSelectedPosition(): Int {
        val options = secondary as ArrayList<*>
        for (index in 0 until options.size) {
            if ((options[index] as PreferenceChoice).isSelected) {
                return index
            }
        }
        return -1
    }

    /** The selected choice's position, as findSelectedPosition (the preference dialogs' show listener). */
    fun findSelectedIndex(): Int = findSelectedPosition()

    /**
     * Used by variant 3. A null list clears every row; null entries and entries whose trimmed
     * tvgId is empty are dropped.
     */
    @Suppress("UNCHECKED_CAST")
    fun submitCandidates(list: List<*>?) {
        // The list instance is kept and mutated in place, so getItemCount and onBindViewHolder see
        // the new rows once the diff is dispatched.
        val candidates = secondary as ArrayList<Any?>
        val filtered = ArrayList<Any?>()
        if (list != null) {
            for (entry in list) {
                // Each entry is cast before the filter runs, so the list may hold only
                // EpgAssignmentCandidate values or null.
                val candidate = entry as EpgAssignmentCandidate?
                if (candidate != null && !TextUtils.isEmpty(StringUtils.normalize(candidate.tvgId))) {
                    filtered.add(candidate)
                }
            }
        }
        // A copy of the old rows is needed because the live list is cleared next. DiffUtil
        // compares this snapshot with the filtered list, with move detection turned on.
        val previous = ArrayList<Any?>(candidates)
        val diff = DiffUtil.calculateDiff(MultiTypeDiffAdapter(this, previous, filtered), true)
        // The backing list is swapped before dispatchUpdatesTo. When RecyclerView reacts to the
        // notifications, counts and bindings then already reflect the new rows.
        candidates.clear()
        candidates.addAll(filtered)
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Variants 1 and 6 count the list in primary, and variants 0 and 2 to 5 count secondary. Any
     * other variant asks the wrapped ListAdapter.
     */
    override fun getItemCount(): Int {
        return when (variant) {
            0 -> (secondary as ArrayList<*>).size
            1 -> (primary as List<*>).size
            2 -> (secondary as ArrayList<*>).size
            3 -> (secondary as ArrayList<*>).size
            4 -> (secondary as ArrayList<*>).size
            5 -> (secondary as ArrayList<*>).size
            6 -> (primary as List<*>).size
            else -> (primary as ListAdapter).getCount()
        }
    }

    override fun getItemId(position: Int): Long {
        when (variant) {
            0 -> {
                // The id is the hash of a key such as "LIVE:42@7" (type, id, playlist), so the
                // same item in another playlist gets a different id. Distinct keys can still
                // collide in hashCode.
                val item = (secondary as ArrayList<*>)[position] as ContentPreviewItem
                return "${item.type}:${item.id}@${item.playlistId}".hashCode().toLong()
            }

            // Variant 2 uses the item's own stableId, widened to Long.
            2 -> return ((secondary as ArrayList<*>)[position] as EpgOptionsActionItem).stableId.toLong()
            3 -> {
                val candidates = secondary as ArrayList<*>
                var id = -1L
                if (position >= 0 && position < candidates.size) {
                    // Rows are keyed by the fragment's channel key, so a candidate keeps its id
                    // across submitCandidates diffs. A position outside the list keeps the initial
                    // -1.
                    val key = EpgChannelAssignmentEditorFragment.buildChannelKey(
                        candidates[position] as EpgAssignmentCandidate
                    ).hashCode().toLong()
                    // -1 is RecyclerView.NO_ID
                    id = if (key == -1L) 0L else key
                }
                return id
            }

            4 -> {
                val rows = secondary as ArrayList<*>
                // Variant 4 returns the snapshot id, or -1 for a position outside the list.
                return if (position >= 0 && position < rows.size) (rows[position] as ItemSnapshot).id.toLong() else -1L
            }

            else -> return super.getItemId(position)
        }
    }

    /**
     * Variant 0 has two view types: 1 for items whose type equals "LIVE" exactly (case-sensitive)
     * and 0 for everything else. Variants 1 to 6 use a single type, and the fallback mirrors the
     * wrapped adapter's types.
     */
    override fun getItemViewType(i: Int): Int {
        return when (variant) {
            0 -> if (((secondary as ArrayList<*>)[i] as ContentPreviewItem).type == "LIVE") 1 else 0
            1, 2, 3, 4, 5, 6 -> super.getItemViewType(i)
            else -> (primary as ListAdapter).getItemViewType(i)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        i: Int
    ) {
        when (variant) {
            0 -> {
                // Variant 0 binds two holder types from the same ContentPreviewItem. isContentRow
                // is taken before the branches so the listener wiring below can reuse it.
                val previewItem = (secondary as ArrayList<*>)[i] as ContentPreviewItem
                val isContentRow = holder is ContentPreviewHolder
                if (holder is ContentPreviewHolder) {
                    val posterImage = holder.posterImage
                    val checkIcon = holder.checkView
                    val metaView = holder.metaView
                    // Resets the holder's pending-request state before a new Glide load into the
                    // poster. onViewRecycled releases it when the row is recycled.
                    holder.pendingRequest.reset()
                    val titleView = holder.titleView
                    val isAdded = previewItem.isAdded
                    titleView.text = previewItem.title.uppercase(Locale.getDefault())
                    // Group name first, falling back to the meta text
                    var resolvedMeta: String? = previewItem.groupName
                    // Example: groupName "  " with meta "Drama" resolves to "Drama", shown as
                    // "DRAMA". When both are blank, the meta line is hidden.
                    if (resolvedMeta == null || resolvedMeta.isBlank()) {
                        val meta: String = previewItem.meta
                        resolvedMeta = if (meta.isBlank()) null else meta
                    }
                    if (resolvedMeta != null && !resolvedMeta.isBlank()) {
                        metaView.setVisibility(View.VISIBLE)
                        metaView.text = resolvedMeta.uppercase(Locale.getDefault())
                    } else {
                        metaView.setVisibility(View.GONE)
                    }
                    // Placeholder, fallback and error all use the default image, so a null URL, a
                    // pending load and a failed load look the same.
                    Glide.with(posterImage).load(previewItem.posterUrl)
                        .placeholder(R.drawable.default_image)
                        .fallback(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .transform(TopCropTransformation())
                        .into(posterImage)
                    val context = checkIcon.getContext()
                    // Icon and tint are set on both branches because a recycled holder keeps the
                    // previous row's icon and tint.
                    if (isAdded) {
                        checkIcon.setImageResource(R.drawable.ic_check)
                        checkIcon.imageTintList = ColorStateList.valueOf(
                            ThemeHelper.resolveColorResource(R.color.custom_group_success_green, context)
                        )
                    } else {
                        checkIcon.setImageResource(R.drawable.ic_add)
                        checkIcon.imageTintList = ColorStateList.valueOf(
                            ThemeHelper.resolveColorResource(R.color.white, context)
                        )
                    }
                    // The row's selected state mirrors whether the item is added, while title and
                    // meta selection follow focus at bind time. The focus indicator shows only if
                    // the row already has focus when it is rebound.
                    holder.itemView.setSelected(isAdded)
                    val hasFocus = holder.itemView.hasFocus()
                    holder.focusIndicator.setVisibility(if (hasFocus) View.VISIBLE else View.GONE)
                    titleView.setSelected(hasFocus)
                    metaView.setSelected(hasFocus)
                } else if (holder is ChannelPreviewHolder) {
                    val checkIcon2 = holder.checkView
                    val metaView = holder.metaView
                    val badgeView = holder.badgeView
                    val posterImage2 = holder.posterImage
                    val titleView4 = holder.titleView
                    val isAdded3 = previewItem.isAdded
                    val posterUrl: String? = previewItem.posterUrl
                    titleView4.text = previewItem.title.uppercase(Locale.getDefault())
                    val candidate2: String? = previewItem.groupName
                    // Unlike the content row, resolvedMeta is never null here. A blank group name
                    // falls back to meta even when meta is blank too, and a blank result then
                    // hides the badge.
                    val resolvedMeta: String =
                        if (candidate2 == null || candidate2.isBlank()) previewItem.meta else candidate2
                    if (resolvedMeta.isBlank()) {
                        badgeView.setVisibility(View.GONE)
                    } else {
                        badgeView.setVisibility(View.VISIBLE)
                        badgeView.text = resolvedMeta.uppercase(Locale.getDefault())
                    }
                    var metaLabel: String? = previewItem.subtitle
                    // The subtitle is dropped when it repeats the badge text. The check runs
                    // before upper-casing and is case-sensitive: badge "Sports" hides subtitle
                    // "Sports HD" but not "sports hd". An empty resolvedMeta is contained in every
                    // string, so then the subtitle is hidden as well.
                    if (metaLabel == null || metaLabel.isBlank() || metaLabel.contains(resolvedMeta)) {
                        metaLabel = null
                    }
                    if (metaLabel != null && !metaLabel.isBlank()) {
                        metaView.setVisibility(View.VISIBLE)
                        metaView.text = metaLabel.uppercase(Locale.getDefault())
                    } else {
                        metaView.setVisibility(View.GONE)
                    }
                    // A null or empty URL skips Glide and shows the default image centred without
                    // cropping. Scale type is set on both paths because a recycled view keeps the
                    // previous one.
                    if (posterUrl != null && posterUrl.length != 0) {
                        posterImage2.scaleType = ImageView.ScaleType.CENTER_CROP
                        Glide.with(posterImage2.getContext()).load(posterUrl)
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(posterImage2)
                    } else {
                        posterImage2.setImageResource(R.drawable.default_image)
                        posterImage2.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                    if (isAdded3) {
                        checkIcon2.setImageResource(R.drawable.ic_check)
                        checkIcon2.imageTintList = ColorStateList.valueOf(
                            ThemeHelper.resolveColorResource(
                                R.color.custom_group_success_green,
                                checkIcon2.getContext()
                            )
                        )
                    } else {
                        checkIcon2.setImageResource(R.drawable.ic_add)
                        checkIcon2.imageTintList = ColorStateList.valueOf(
                            ThemeHelper.resolveColorResource(R.color.white, checkIcon2.getContext())
                        )
                    }
                    holder.itemView.setSelected(isAdded3)
                    val hasFocus = holder.itemView.hasFocus()
                    titleView4.setSelected(hasFocus)
                    badgeView.setSelected(hasFocus)
                }
                // One listener instance, built from this adapter and the item, serves both the
                // check icon and the whole row, so either tap takes the same path.
                val clickHandler = ClickHandler(
                    this, previewItem, 21
                )
                if (isContentRow) {
                    (holder as ContentPreviewHolder).checkView.setOnClickListener(clickHandler)
                    holder.itemView
                        .setOnClickListener(clickHandler)
                } else if (holder is ChannelPreviewHolder) {
                    holder.checkView.setOnClickListener(clickHandler)
                    holder.itemView.setOnClickListener(clickHandler)
                }
                return
            }

            1 -> {
                val groupHolder = holder as GroupHolder
                val group = (primary as List<*>)[i] as GroupEntity
                val dispatcher = secondary as DispatchFunction
                val colorIndicator = groupHolder.colorIndicator
                val nameView = groupHolder.nameView
                // The displayed name falls back from customName to originalName, then to the
                // custom-groups header string read from the row's context.
                val displayName = if (group.customName != null) group.customName else if (group.originalName != null) group.originalName else groupHolder.itemView.getContext().getString(
                    R.string.custom_groups_header_title
                )
                nameView.setText(displayName)
                val color = group.accentColor
                if (color != null && !color.isBlank()) {
                    try {
                        // The accent string is trimmed and parsed with Color.parseColor. An
                        // unparsable value throws IllegalArgumentException, which hides the
                        // indicator instead of failing the bind: " #FF0000 " shows after trimming,
                        // while "reddish" hides.
                        val colorInt = Color.parseColor(color.trim())
                        val background = colorIndicator.background
                        if (background is GradientDrawable) {
                            // mutate() gives this row its own drawable state, so colouring it does
                            // not change other rows whose indicator shares the same background
                            // resource.
                            val mutableBackground = background.mutate() as GradientDrawable
                            mutableBackground.setColor(colorInt)
                            colorIndicator.setBackground(mutableBackground)
                        } else {
                            colorIndicator.setBackgroundColor(colorInt)
                        }
                        colorIndicator.setVisibility(View.VISIBLE)
                    } catch (ignored: IllegalArgumentException) {
                        colorIndicator.setVisibility(View.GONE)
                    }
                } else {
                    colorIndicator.setVisibility(View.GONE)
                }
                val listener = ClickHandler(
                    dispatcher, group, 24
                )
                groupHolder.itemView.setOnClickListener(listener)
            }

            2 -> {
                val optionHolder = holder as ActionViewHolder
                val optionItem = (secondary as ArrayList<*>)[i] as EpgOptionsActionItem
                // In variant 2, the stored Function1 and this row's item go to the click listener.
                // The icon tint is resolved as a color state list from the item's tint resource.
                val callback = primary as Function1<*, *>
                val iconView = optionHolder.iconView
                iconView.setImageResource(optionItem.iconResId)
                val context = optionHolder.itemView.context
                iconView.imageTintList = ThemeHelper.resolveColorStateList(optionItem.iconTintResId, context)
                optionHolder.labelView.setText(optionItem.label)

                val actionListener: ClickHandler =
                    ClickHandler(callback, optionItem, 26)
                optionHolder.itemView.setOnClickListener(actionListener)

                val focusListener: ActionQueueHolder =
                    ActionQueueHolder(optionHolder, 11)
                // Click and key listeners are replaced on every bind, so a recycled row never
                // keeps the previous item's handlers.
                optionHolder.itemView.setOnKeyListener(focusListener)
            }

            3 -> {
                val candidateHolder = holder as CandidateViewHolder
                val candidate = (secondary as ArrayList<*>)[i] as EpgAssignmentCandidate
                val fragment = primary as EpgChannelAssignmentEditorFragment
                // The normalized tvgId feeds both the title text and the choose-targets listener
                // below. submitCandidates drops entries where it would be empty.
                val displayQuery = StringUtils.normalize(candidate.tvgId)
                val tags = candidate.tags
                // Tags are joined with the separator string. A null or empty list hides the line
                // and clears its text, so a recycled row shows nothing stale.
                if (tags != null && !tags.isEmpty()) {
                    candidateHolder.displayNames.setVisibility(View.VISIBLE)
                    candidateHolder.displayNames
                        .setText(
                            TextUtils.join(
                                fragment.getString(R.string.ui_separateur_point),
                                candidate.tags
                            )
                        )
                } else {
                    candidateHolder.displayNames.setVisibility(View.GONE)
                    candidateHolder.displayNames.setText("")
                }
                val titleView = candidateHolder.title
                val debugScore = candidateHolder.debugScore

                titleView.setText(
                    fragment.getString(
                        R.string.epg_channel_assignment_dialog_auto_apply_confirm, displayQuery
                    )
                )

                // Distinct source labels, kept in order of first appearance.
                val sourceLabels = LinkedHashSet<Any?>()
                val candidateSourceIds: List<*> = candidate.sourceIds ?: ArrayList<Any?>()
                val candidateSourceLabels: List<*> = candidate.sourceLabels ?: ArrayList<Any?>()
                // Ids and labels are parallel lists that may differ in length, so the loop runs to
                // the longer one. Example: ids [3, 5] and labels ["News"] give two passes. Index 0
                // uses "News". Index 1 has no label, so id 5 goes to findSourceLabel, and failing
                // that a label is built from "EPG " and 5.
                val sourceCount: Int = Math.max(candidateSourceIds.size, candidateSourceLabels.size)
                for (index in 0 until sourceCount) {
                    // A missing or null id becomes -1, which skips both id-based fallbacks, so
                    // such an entry contributes only its own label.
                    val sourceId: Long =
                        if (index < candidateSourceIds.size && candidateSourceIds[index] != null) candidateSourceIds[index] as Long else -1L
                    var sourceLabel: String? =
                        if (index < candidateSourceLabels.size) EpgChannelAssignmentEditorFragment.trimOrEmpty(
                            candidateSourceLabels[index] as String?
                        ) else ""
                    if (TextUtils.isEmpty(sourceLabel) && sourceId > 0L) {
                        sourceLabel = fragment.findSourceLabel(sourceId)
                    }
                    if (TextUtils.isEmpty(sourceLabel) && sourceId > 0L) {
                        sourceLabel = androidx.media3.exoplayer.hls.InflateAndConcat.concat("EPG ", sourceId)
                    }
                    if (!TextUtils.isEmpty(sourceLabel)) {
                        // Labels are ellipsized before insertion, so two long labels that
                        // ellipsize to the same text collapse into one entry.
                        sourceLabels.add(EpgChannelAssignmentEditorFragment.ellipsize(sourceLabel))
                    }
                }
                // With no per-source label, fall back to the source id lookup, then the display name,
                // then "EPG " + id, e.g. "EPG 12". A non-positive id with a blank title leaves the
                // sources line empty.
                if (sourceLabels.isEmpty()) {
                    var fallbackSourceLabel: String? = fragment.findSourceLabel(candidate.sourceId)
                    if (TextUtils.isEmpty(fallbackSourceLabel)) {
                        fallbackSourceLabel =
                            EpgChannelAssignmentEditorFragment.trimOrEmpty(candidate.displayName)
                    }
                    if (TextUtils.isEmpty(fallbackSourceLabel) && candidate.sourceId > 0L) {
                        fallbackSourceLabel = "EPG " + candidate.sourceId
                    }
                    if (!TextUtils.isEmpty(fallbackSourceLabel)) {
                        sourceLabels.add(EpgChannelAssignmentEditorFragment.ellipsize(fallbackSourceLabel))
                    }
                }
                // Labels are joined with two spaces, and an empty set yields an empty string.
                candidateHolder.sources.setText(
                    TextUtils.join(
                        "  ",
                        ArrayList<Any?>(sourceLabels)
                    )
                )
                // The debug score view is hidden and cleared for every candidate.
                debugScore.setVisibility(View.GONE)
                debugScore.setText("")
                // Blank linked channel names show the fixed "none" string; otherwise the names go
                // through the candidate-channels format string.
                val linkedChannelName = EpgChannelAssignmentEditorFragment.trimOrEmpty(candidate.linkedChannelNames)
                val targetChannels = candidateHolder.linkedChannels
                if (!TextUtils.isEmpty(linkedChannelName)) {
                    targetChannels.setText(
                        fragment.getString(
                            R.string.epg_channel_assignment_dialog_candidate_channels_format,
                            linkedChannelName
                        )
                    )
                } else {
                    targetChannels.setText(R.string.epg_channel_assignment_dialog_candidate_channels_none)
                }
                val programs = candidateHolder.programs
                // Starts as the unavailable-programme string and is replaced only if at least one
                // Setting row is written.
                var currentProgram = fragment.getString(R.string.btn_programme_indisponible)
                val epgItems = candidate.settings
                if (epgItems != null && !epgItems.isEmpty()) {
                    val builder = StringBuilder()
                    var rowCount = 0
                    for (entry in epgItems) {
                        // Each Setting supplies its start time in value, which goes to
                        // formatXmltvTime, and its title in key. Null entries are skipped without
                        // counting. At most five rows are written, so seven settings give five
                        // newline-separated lines of optional time, two spaces and title.
                        val epgItem = entry as Setting? ?: continue
                        if (rowCount > 0) builder.append('\n')
                        val startTime: String? =
                            TimeFormatUtils.formatXmltvTime(fragment.getContext(), epgItem.value)
                        if (!TextUtils.isEmpty(startTime)) {
                            builder.append(startTime).append("  ")
                        }
                        // A title that is blank after trimming spaces and control characters
                        // becomes the unavailable-programme string, so every counted row has text.
                        var title = epgItem.key.trim { it <= ' ' }
                        if (TextUtils.isEmpty(title)) {
                            title = fragment.getString(R.string.btn_programme_indisponible)
                        }
                        builder.append(title)
                        rowCount++
                        if (rowCount >= 5) break
                    }
                    if (rowCount > 0) {
                        currentProgram = builder.toString()
                    }
                }
                programs.setText(currentProgram)
                // The apply button receives the whole candidate, while choose-targets receives
                // only the normalized tvgId.
                candidateHolder.applyButton.setOnClickListener(ActionClickListener(this, candidate, 11))
                candidateHolder.chooseTargetsButton.setOnClickListener(
                    ActionClickListener(
                        this,
                        displayQuery,
                        12
                    )
                )
                // One focus listener instance, built from this adapter, serves both buttons.
                val focusListener = FocusChangeListener(this, 24)
                candidateHolder.applyButton.setOnFocusChangeListener(focusListener)
                candidateHolder.chooseTargetsButton.setOnFocusChangeListener(focusListener)
            }

            4 -> {
                val settingsHolder = holder as SettingsViewHolder
                // In variant 4, the row's url field holds the accent colour string, and it is read
                // only for pinned rows.
                val settingsRow = (secondary as ArrayList<*>)[i] as ItemSnapshot
                settingsHolder.titleView.setText(settingsRow.title)
                // An unpinned row or a blank url gives no colour and hides the accent. An
                // unparsable url falls back to the fixed value #FFB300 instead of hiding it.
                val pinnedColor = if (settingsRow.pinned) {
                    val colorValue = settingsRow.url
                    if (colorValue == null || colorValue.trim { it <= ' ' }.isEmpty()) null else try {
                        Color.parseColor(colorValue.trim { it <= ' ' })
                    } catch (ignored: IllegalArgumentException) {
                        Color.parseColor("#FFB300")
                    }
                } else {
                    null
                }
                if (pinnedColor != null) {
                    settingsHolder.container.setBackgroundColor(pinnedColor)
                    settingsHolder.container.setVisibility(View.VISIBLE)
                } else {
                    settingsHolder.container.setVisibility(View.GONE)
                }
                val itemCount = settingsRow.count
                // A count of zero is still shown, and any negative count hides the subtitle.
                if (itemCount >= 0) {
                    settingsHolder.subtitleView.setText(itemCount.toString())
                    settingsHolder.subtitleView.setVisibility(View.VISIBLE)
                } else {
                    settingsHolder.subtitleView.setVisibility(View.GONE)
                }
                settingsHolder.iconView.setVisibility(if (settingsRow.visible) View.VISIBLE else View.GONE)
                // The old listener is removed before setChecked, so restoring a recycled switch to
                // this row's state does not fire the previous row's listener. The new listener is
                // attached afterward.
                settingsHolder.toggleSwitch.setOnCheckedChangeListener(null)
                settingsHolder.toggleSwitch.setChecked(settingsRow.enabled)
                settingsHolder.toggleSwitch.setOnCheckedChangeListener(
                    CheckedChangeListener(
                        this,
                        settingsHolder,
                        5
                    )
                )
                // Focus, key, click and long-click listeners are rebuilt on every bind around this
                // holder, so each is tied to the row the holder currently shows.
                settingsHolder.itemView.setOnFocusChangeListener(
                    SwitchingFocusListener(
                        this,
                        settingsHolder,
                        18
                    )
                )
                settingsHolder.itemView.setOnKeyListener(KeyEventRouter(this, settingsHolder, 22))
                settingsHolder.itemView.setOnClickListener(TargetClickDispatcher(settingsHolder, 25))
                settingsHolder.itemView.setOnLongClickListener(LongClickDispatcher(this, settingsHolder, 14))
            }

            5 -> {
                val choiceHolder = holder as ChannelItemViewHolder
                // Subtitle and badge are shown only when non-empty. The check icon follows
                // isSelected, the same flag findSelectedPosition reads.
                val option = (secondary as ArrayList<*>)[i] as PreferenceChoice
                val callback = primary as ResultCallback
                val choiceView: TextView = choiceHolder.label
                val secondaryText = choiceHolder.subtitle
                val badgeText = choiceHolder.badge
                val badge: CharSequence? = option.badge
                choiceView.setText(option.title)
                val subtitle: CharSequence? = option.subtitle
                if (subtitle != null && subtitle.length > 0) {
                    secondaryText.setVisibility(View.VISIBLE)
                    secondaryText.setText(subtitle)
                } else {
                    secondaryText.setVisibility(View.GONE)
                }
                if (badge != null && badge.length > 0) {
                    badgeText.setVisibility(View.VISIBLE)
                    badgeText.setText(badge)
                } else {
                    badgeText.setVisibility(View.GONE)
                }
                choiceHolder.selectedIcon.setVisibility(if (option.isSelected) View.VISIBLE else View.GONE)
                // Row selection is cleared on every bind; the chosen option is marked by the icon,
                // not by the view's selected state.
                choiceHolder.itemView.setSelected(false)
                // Label and subtitle use the app's text font from the current context, while the
                // badge always gets the default font.
                val primaryFontId: Int = AppUtils.getTextFontId(choiceHolder.itemView.getContext())
                FontApplier.applyFont(
                    choiceView,
                    primaryFontId
                )
                FontApplier.applyFont(secondaryText, primaryFontId)
                FontApplier.applyDefaultFont(badgeText)
                val clickListener: ClickHandler2 =
                    ClickHandler2(callback, option, 2)
                choiceHolder.itemView.setOnClickListener(clickListener)
                // The focus listener is cleared explicitly on every bind.
                choiceHolder.itemView.setOnFocusChangeListener(null)
            }

            6 -> {
                val playlistHolder: PlaylistSelectionViewHolder = holder as PlaylistSelectionViewHolder
                val playlistItem: PlaylistEntity = (primary as List<*>)[i] as PlaylistEntity
                val onPlaylistSelection: ProfileSelectionHolder = secondary as ProfileSelectionHolder
                // A null type hides the type line. A null added date hides the date line;
                // otherwise the date is formatted with AppUtils.formatDate and coloured with the
                // secondary text colour.
                val infoText = playlistHolder.detail
                playlistHolder.title.setText(playlistItem.getName())
                val subtitleText = playlistHolder.subtitle
                if (playlistItem.getType() != null) {
                    subtitleText.setText(
                        playlistHolder.itemView.getContext().getString(R.string.playlist_type_format, playlistItem.getType())
                    )
                    subtitleText.setVisibility(View.VISIBLE)
                } else {
                    subtitleText.setVisibility(View.GONE)
                }
                if (playlistItem.getAddedDate() != null) {
                    val formattedDate = AppUtils.formatDate(
                        playlistHolder.itemView.getContext(), playlistItem.getAddedDate(), 2
                    )
                    infoText.setText(
                        playlistHolder.itemView.getContext().getString(R.string.playlist_added_format, formattedDate)
                    )
                    infoText.setVisibility(View.VISIBLE)
                    val reasonColor: Int = ThemeHelper.resolveColorResource(
                        R.color.text_secondary, playlistHolder.itemView.getContext()
                    )
                    infoText.setTextColor(reasonColor)
                } else {
                    infoText.setVisibility(View.GONE)
                }
                // The click goes to the container view stored as icon in onCreateViewHolder, not
                // to itemView. It carries the playlist and the stored selection holder.
                playlistHolder.icon.setOnClickListener(
                    ClickHandler2(
                        onPlaylistSelection,
                        playlistItem,
                        5
                    )
                )
                val itemView: View = playlistHolder.itemView
                // Compact row padding is applied again on every bind.
                DialogStyler.padCompactRow(itemView)
            }

            else -> (primary as ListAdapter).getView(
                i, holder.itemView, secondary as RecyclerView
            )
        }
    }

    /**
     * The view type i matters only for variant 0 and the fallback. Every other variant builds one
     * fixed layout.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        when (variant) {
            1 -> {
                val inflater = LayoutInflater.from(viewGroup.getContext())
                val groupView: View = inflater.inflate(R.layout.item_custom_group_picker_option, viewGroup, false)
                // stylePanels receives the row's main text view id. Variants 2, 5 and 6 do the
                // same with their own ids.
                DialogUtils.stylePanels(groupView, R.id.tvGroupName)
                return GroupHolder(groupView)
            }

            2 -> {
                val inflater = LayoutInflater.from(viewGroup.getContext())
                val optionView: View = inflater.inflate(R.layout.item_epg_option_action, viewGroup, false)
                DialogUtils.stylePanels(optionView, R.id.tvActionLabel)
                return ActionViewHolder(optionView)
            }

            0 -> {
                val inflater = LayoutInflater.from(viewGroup.getContext())
                // View type 1, which getItemViewType gives to LIVE items, gets the channel layout.
                // Any other type gets the content layout.
                if (i == 1) {
                    val channelView: View
                    channelView = inflater.inflate(R.layout.item_custom_group_channel_preview, viewGroup, false)
                    return ChannelPreviewHolder(channelView)
                } else {
                    val contentView: View
                    contentView = inflater.inflate(R.layout.item_custom_group_content_preview, viewGroup, false)
                    return ContentPreviewHolder(contentView)
                }
            }

            3 -> {
                val candidateView: View = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(
                    viewGroup, R.layout.item_epg_assignment_candidate, viewGroup, false
                )
                // The text font is applied when the candidate view is created, and
                // onViewAttachedToWindow applies it again on each attach.
                FontApplier.applyFontToView(
                    AppUtils.getTextFontId(viewGroup.getContext()),
                    candidateView
                )
                return CandidateViewHolder(candidateView)
            }

            4 -> {
                val visibilityView: View = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(
                    viewGroup, R.layout.item_group_visibility, viewGroup, false
                )
                val settingsHolder: SettingsViewHolder = SettingsViewHolder(visibilityView)
                // The holder's view fields are filled here rather than by its constructor. The
                // layout must contain all five ids before onBindViewHolder can use them.
                settingsHolder.titleView = visibilityView.findViewById<TextView>(R.id.tvGroupNameVisibility)
                settingsHolder.subtitleView = visibilityView.findViewById<TextView>(R.id.tvItemCountVisibility)
                settingsHolder.container = visibilityView.findViewById<View>(R.id.viewAccentVisibility)
                settingsHolder.iconView = visibilityView.findViewById<ImageView>(R.id.ivLockIndicator)
                settingsHolder.toggleSwitch = visibilityView.findViewById<SwitchCompat>(R.id.switchVisibility)
                return settingsHolder
            }

            5 -> {
                val timezoneView =
                    androidx.media3.exoplayer.hls.InflateAndConcat.inflate(viewGroup, R.layout.item_timezone_option, viewGroup, false)
                DialogUtils.stylePanels(timezoneView, R.id.tvLabel)
                return ChannelItemViewHolder(timezoneView)
            }

            6 -> {
                val playlistSelectionView: View =
                    androidx.media3.exoplayer.hls.InflateAndConcat.inflate(
                        viewGroup, R.layout.item_multiple_playlist_selection, viewGroup, false
                    )
                DialogUtils.stylePanels(playlistSelectionView, R.id.tvPlaylistName)
                val playlistSelectionHolder: PlaylistSelectionViewHolder = PlaylistSelectionViewHolder(playlistSelectionView)
                // The four views used by variant 6 are looked up once here. icon is the playlist
                // container, which receives the click.
                playlistSelectionHolder.title = playlistSelectionView.findViewById<TextView>(R.id.tvPlaylistName)
                playlistSelectionHolder.subtitle = playlistSelectionView.findViewById<TextView>(R.id.tvPlaylistInfo)
                playlistSelectionHolder.detail = playlistSelectionView.findViewById<TextView>(R.id.tvExpirationDate)
                playlistSelectionHolder.icon = playlistSelectionView.findViewById<View>(R.id.playlistContainer)
                return playlistSelectionHolder
            }

            else -> {
                // Fallback: finds the first position in the wrapped adapter whose view type equals
                // i and builds the holder from a fresh getView(position, null, parent). Binding
                // later calls getView again with that view as convertView and ignores the returned
                // view. If no position has type i, the method ends by throwing.
                val fallbackAdapter: ListAdapter = primary as ListAdapter
                var fallbackPosition = 0
                while (fallbackPosition < fallbackAdapter.getCount()) {
                    if (fallbackAdapter.getItemViewType(fallbackPosition) == i) {
                        return PlaceholderViewHolder(
                            fallbackAdapter.getView(fallbackPosition, null, viewGroup)
                        )
                    }
                    fallbackPosition++
                }
                com.google.protobuf.ThrowHelper.throwIllegalArgument(kotlin.collections.unsigned.CommonHelpers.prefixed(i, "Unknown subtitle row type: "))
                throw IllegalStateException()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (variant) {
            3 -> {
                // Each time a candidate row attaches, the text font id is read again from its
                // context and applied, so a changed setting reaches rows that were detached.
                val attachedCandidate =
                    holder as CandidateViewHolder
                super.onViewAttachedToWindow(attachedCandidate)
                FontApplier.applyFontToView(
                    AppUtils.getTextFontId(attachedCandidate.itemView.getContext()),
                    attachedCandidate.itemView
                )
            }

            else -> super.onViewAttachedToWindow(holder)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (variant) {
            0 -> {
                // Only content rows hold a pending poster request; it is released before the
                // holder goes back to the pool.
                if (holder is ContentPreviewHolder) {
                    holder.pendingRequest.release()
                }
                super.onViewRecycled(holder)
            }

            else -> super.onViewRecycled(holder)
        }
    }
}
