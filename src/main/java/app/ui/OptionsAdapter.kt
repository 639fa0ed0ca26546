/*
 * Adapter that binds rows for a list widget in one of two modes chosen by the constructor. Mode 0
 * shows a copied list of StringPair options with click and key listeners plus an optional progress
 * label. Mode 1 shows arbitrary models, with title and subtitle text produced by two
 * caller-supplied functions. getCount, getItem and getView all branch on mode to pick the backing
 * list and layout.
 */
package app.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.media3.exoplayer.hls.InflateAndConcat
import ui.DialogUtils
import com.albevo.wavetvplayer.R
import androidx.appcompat.view.ContextThemeWrapper

class OptionsAdapter : BaseAdapter {
    val mode: Int
    /**
     * In mode 1 these are the models. In mode 0 bindItem reads them as per-position progress
     * strings; they start empty, so no progress shows until a caller assigns them.
     */
    @JvmField var items: List<Any>
    val primary: (Any) -> String?
    @JvmField val secondary: (Any) -> String?
    val inflater: LayoutInflater?
    val options: ArrayList<StringPair>?

    constructor(activity: ContextThemeWrapper, options: ArrayList<StringPair>) {
        mode = 0
        // Copying means later changes to the caller's list do not change the count or rows.
        this.options = ArrayList(options)
        this.items = emptyList()
        this.primary = { null }
        this.secondary = { null }
        this.inflater = LayoutInflater.from(activity)
    }

    constructor(
        models: List<Any>,
        primaryProvider: (Any) -> String?,
        secondaryProvider: (Any) -> String?,
    ) {
        mode = 1
        items = models
        primary = primaryProvider
        secondary = secondaryProvider
        // Mode 1 inflates through InflateAndConcat, so the private inflate, which needs this
        // inflater, is only reached in mode 0.
        inflater = null
        options = null
    }

    override fun getCount(): Int =
        when (mode) {
            // options is non-null only in mode 0, which the branch guarantees.
            0 -> options!!.size
            else -> items.size
        }

    override fun getItem(position: Int): Any =
        when (mode) {
            0 -> options!![position]
            else -> items[position]
        }

    /**
     * The id is just the position, so ids are not stable when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        if (mode != 0) {
            // A recycled view is reused as is; panel styling is applied only when a new view is
            // inflated.
            val view = convertView ?: InflateAndConcat.inflate(parent, R.layout.item_recording_editor_channel_option, parent, false).also {
                DialogUtils.stylePanels(it, R.id.tvRecordingEditorChannelOptionTitle)
            }
            view.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            val titleView = view.findViewById<TextView>(R.id.tvRecordingEditorChannelOptionTitle)
            val subtitleView = view.findViewById<TextView>(R.id.tvRecordingEditorChannelOptionSubtitle)
            val item = items[position]
            val title = primary(item)
            // The subtitle is hidden when it is blank or repeats the title; for example, title
            // "News" and secondary "News" leave only the title visible.
            val subtitle = secondary(item).takeIf { !it.isNullOrBlank() && it != title }
            titleView.text = title
            subtitleView.text = subtitle.orEmpty()
            subtitleView.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
            return view
        }

        val option = options!![position]
        val title = option.first
        val subtitle = option.second
        val view = convertView ?: inflate(R.layout.item_my_wave_title_choice, parent, false).also {
            DialogUtils.stylePanels(it, R.id.subtitleDialogOptionLabel)
        }
        val titleView = view.findViewById<TextView>(R.id.subtitleDialogOptionLabel)
        val subtitleView = view.findViewById<TextView>(R.id.subtitleDialogOptionSubtitle)
        titleView.text = title
        subtitleView.text = subtitle
        subtitleView.visibility = if (TextUtils.isEmpty(subtitle)) View.GONE else View.VISIBLE
        // The listeners are reset on every bind with the current position, so a recycled view
        // never reports the position it had before.
        bindItem(position, view)
        view.setOnClickListener(ItemClickListener(this, parent, position, 0))
        view.setOnKeyListener(KeyClickListener(this, parent, position, 0))
        return view
    }

    // Shows the progress label stored in [items] for this position; hidden when there is none.
    fun bindItem(
        position: Int,
        view: View,
    ) {
        val progressView = view.findViewById<TextView>(R.id.myWaveChoiceProgress) ?: return
        // A position past the end of items yields null, which hides the label; a non-String
        // element throws on the cast.
        val text = if (position < items.size) items[position] as String? else null
        // setText is skipped when the shown text already matches.
        if (!TextUtils.equals(progressView.text, text)) {
            progressView.text = text
        }
        // INVISIBLE keeps the label's space, unlike the subtitle's GONE, so rows keep the same
        // layout with or without progress.
        progressView.visibility = if (TextUtils.isEmpty(text)) View.INVISIBLE else View.VISIBLE
    }

    private fun inflate(
        layoutRes: Int,
        parent: ViewGroup?,
        attachToRoot: Boolean,
    ): View = inflater!!.inflate(layoutRes, parent, attachToRoot)
}
