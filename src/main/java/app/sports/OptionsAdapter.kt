/*
 * Serves three kinds of list from one RecyclerView adapter, each set up by its own constructor: a
 * day strip, a preference choice dialog and a player picker. The untyped ref fields hold different
 * objects in each kind, and every bind casts them back, so a field's meaning depends on which
 * constructor set kind. Click listeners built during binding carry the dialogs, preferences or
 * player data onward. The day strip instead keeps its selected date in ref7 and refreshes only the
 * changed rows through setDays.
 */
package app.sports

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.ExternalPlayerClickListener
import androidx.appcompat.app.AlertDialog
import app.epg3.ClickHandler2
import app.epg3.PopupOptionClickListener
import app.epg3.PlaceholderViewHolder
import app.theme2.ThemeHelper
import app.ui.ClickDispatcher
import ui.DialogUtils
import androidx.media3.exoplayer.hls.InflateAndConcat
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wavetvplayer.R
import java.time.LocalDate
import java.util.ArrayList

// One adapter for several lists; kind selects day selector (0), search mode choice (1) or player choice (2, 3).
class OptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed by the constructor; decides the meaning of every ref field and which branch each
     * override takes.
     */
    val kind: Int
    /**
     * Kind 0: owner callback; kind 1: label array; kind 2: internal player Intent or null; kind 3:
     * the Activity. ref2 is, in the same order, a callback, the values array, the Activity and a
     * Runnable. ref5 holds the days, the summary view or the PackageManager.
     */
    val ref1: Any?
    @JvmField val ref2: Any?
    val ref3: Any?
    val ref4: Any?
    var ref5: Any? = null
    /**
     * Kind 0: labels index-aligned with the dates in ref5; kind 1: the dialog; kinds 2 and 3: the
     * media Uri.
     */
    var ref6: Any? = null
    /**
     * Kind 0: the selected date; kind 1: the PreferencesFragment used to resolve the accent
     * colour; kinds 2 and 3: the entries list whose size sets the row count.
     */
    var ref7: Any? = null

    /**
     * Starts with empty days and no selected date, so the strip shows nothing until setDays
     * supplies them. Stable ids are enabled only in this constructor.
     */
    internal constructor(owner: SportsFragmentCallback, firstCallback: SportsFragmentAction, secondCallback: SportsFragmentAction, thirdCallback: SportsFragmentAction) : super() {
        kind = 0
        ref1 = owner
        ref2 = firstCallback
        ref3 = secondCallback
        ref4 = thirdCallback
        ref5 = emptyList<LocalDate>()
        ref6 = emptyList<String>()
        setHasStableIds(true)
    }

    constructor(primary: Any?, secondary: Any?, dialogs: Array<AlertDialog?>, players: ArrayList<*>, pm: PackageManager, uri: Uri?, entries: ArrayList<*>, kind: Int) : super() {
        this.kind = kind
        ref1 = primary
        ref2 = secondary
        ref3 = dialogs
        ref4 = players
        ref5 = pm
        ref6 = uri
        ref7 = entries
    }

    /**
     * The fragment goes into ref7, not ref1, so the field layout differs from the other
     * constructors.
     */
    constructor(pref: PreferencesFragment, choices: Array<String>, values: Array<String>, current: String?, preferences: SharedPreferences, summary: TextView, dialog: AlertDialog?) : super() {
        kind = 1
        ref7 = pref
        ref1 = choices
        ref2 = values
        ref3 = current
        ref4 = preferences
        ref5 = summary
        ref6 = dialog
    }

    fun setDays(selected: List<LocalDate>, labels: List<String>, new: LocalDate) {
        // ref7 is updated before any notify call, so rows bound afterwards already compare against
        // the new date.
        val old = ref7 as LocalDate?
        ref7 = new
        // List equality compares contents, so an equal copy of the current days and labels still
        // takes the cheap path. Example: days [Mon, Tue, Wed], selection moves from Mon to Wed, so
        // only rows 0 and 2 are rebound.
        if (ref5 == selected && ref6 == labels) {
            if (old != new) {
                // With no previous selection, or a date that is no longer listed, that row is
                // skipped.
                if (old != null) {
                    val oldPos = (ref5 as List<LocalDate>).indexOf(old)
                    if (oldPos >= 0) {
                        notifyItemChanged(oldPos)
                    }
                }
                val newPos = (ref5 as List<LocalDate>).indexOf(new)
                if (newPos >= 0) {
                    notifyItemChanged(newPos)
                }
            }
        } else {
            // Any change to the days or labels rebinds the whole strip.
            ref5 = selected
            ref6 = labels
            notifyDataSetChanged()
        }
    }

    override fun getItemId(position: Int): Long {
        return when (kind) {
            // The day count since the epoch serves as the stable id, so each date in ref5 must
            // appear only once.
            0 -> (ref5 as List<LocalDate>)[position].toEpochDay()
            else -> super.getItemId(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (kind) {
            1 -> 0
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        val count: Int = when (kind) {
            0 -> (ref5 as List<LocalDate>).size
            // Fixed at 5, so the choice and value arrays must each hold at least five entries.
            1 -> 5
            // With an internal intent, entries may hold at most one more item than the players
            // list, since row n reads player n - 1. Without one, entries may hold at most as many
            // items as the players list.
            2 -> (ref7 as ArrayList<*>).size
            else -> (ref7 as ArrayList<*>).size
        }
        return count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        val holder: RecyclerView.ViewHolder
        when (kind) {
            0 -> {
                // The cast requires the layout's root to be a TextView. The holder keeps this
                // adapter so binding can read the selected date.
                val dayView = LayoutInflater.from(parent.context).inflate(R.layout.day_selector_item, parent, false) as TextView
                holder = TabViewHolder(this, dayView)
            }
            1 -> {
                view = InflateAndConcat.inflate(parent, R.layout.dialog_search_mode_item, parent, false)
                DialogUtils.stylePanels(view, R.id.tvLabel)
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                holder = PlaceholderViewHolder(view)
            }
            2 -> {
                view = InflateAndConcat.inflate(parent, R.layout.item_player_option, parent, false)
                DialogUtils.stylePanels(view, R.id.tvPlayerLabel)
                holder = PlaceholderViewHolder(view)
            }
            else -> {
                view = InflateAndConcat.inflate(parent, R.layout.item_player_option, parent, false)
                DialogUtils.stylePanels(view, R.id.tvPlayerLabel)
                holder = PlaceholderViewHolder(view)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                val dayHolder = holder as TabViewHolder
                val days = ref5 as List<LocalDate>
                val date = days[position]
                val labels = ref6 as List<String>
                val s = labels[position]
                dayHolder.tabView.text = s
                // A null selection leaves every row unselected.
                dayHolder.tabView.isSelected = date == dayHolder.adapter.ref7 as LocalDate?
            }
            1 -> {
                val tvLabel = holder.itemView.findViewById<TextView>(R.id.tvLabel)
                val list = ref1 as Array<String>
                val name = list[position]
                tvLabel.text = name
                val array = ref2 as Array<String>
                val value = array[position]
                val current = ref3 as String?
                if (value == current) {
                    tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0)
                    val compoundDrawables = tvLabel.compoundDrawables
                    val d = compoundDrawables[2]
                    val fragment = ref7 as PreferencesFragment
                    val color = ThemeHelper.resolveColorResource(R.color.colorAccent, fragment.requireContext())
                    d.setTint(color)
                } else {
                    // Cleared explicitly because recycled rows may still carry the check mark.
                    tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                // The listener receives the values array and this row's position, plus the
                // preferences, summary view and dialog it needs when a choice is made.
                holder.itemView.setOnClickListener(PopupOptionClickListener(this, array, position, ref4 as SharedPreferences, ref5 as TextView, ref6 as AlertDialog))
            }
            2 -> {
                val pm2 = ref5 as PackageManager
                val details = ref3 as Array<AlertDialog?>
                val activity = ref2 as Activity
                val ivIcon = holder.itemView.findViewById<ImageView>(R.id.ivPlayerIcon)
                val tvPlayerLabel = holder.itemView.findViewById<TextView>(R.id.tvPlayerLabel)
                val badge: View = holder.itemView.findViewById<TextView>(R.id.tvBadge)
                val internalIntent = ref1 as Intent?
                // With an internal player intent, row 0 is the built-in player and the rest shift by one.
                if (internalIntent != null && position == 0) {
                    tvPlayerLabel.text = activity.getString(R.string.player_wave_internal_recommended)
                    badge.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener(ClickDispatcher(activity, internalIntent, details, 26))
                    // If the app's own icon cannot be loaded, the placeholder icon is shown
                    // instead.
                    try {
                        val pm3 = activity.packageManager
                        val name = activity.packageName
                        ivIcon.setImageDrawable(pm3.getApplicationIcon(name))
                    } catch (e: Exception) {
                        ivIcon.setImageResource(R.drawable.programguide_icon_placeholder)
                    }
                } else {
                    val index: Int
                    if (internalIntent != null) {
                        // Example: with an internal intent, row 3 shows the player at index 2.
                        index = position - 1
                    } else {
                        index = position
                    }
                    val info = (ref4 as ArrayList<*>)[index] as ResolveInfo
                    tvPlayerLabel.text = info.loadLabel(pm2)
                    // Hidden so a recycled row does not keep the recommended badge.
                    badge.visibility = View.GONE
                    try {
                        ivIcon.setImageDrawable(info.loadIcon(pm2))
                    } catch (e2: Exception) {
                        ivIcon.setImageResource(R.drawable.programguide_icon_placeholder)
                    }
                    holder.itemView.setOnClickListener(ExternalPlayerClickListener(activity, info, ref6 as Uri?, details))
                }
            }
            else -> {
                val pm5 = ref5 as PackageManager
                val list3 = ref4 as ArrayList<*>
                val dialogs = ref3 as Array<AlertDialog?>
                val activity = ref1 as Activity
                val tvIcon = holder.itemView.findViewById<ImageView>(R.id.ivPlayerIcon)
                val btn = holder.itemView.findViewById<TextView>(R.id.tvPlayerLabel)
                val badge: View = holder.itemView.findViewById<TextView>(R.id.tvBadge)
                val offset = position
                // Kind 3 always treats row 0 as the built-in player, with no intent check. Its
                // click runs the Runnable from ref2 through ClickHandler2.
                if (offset == 0) {
                    btn.text = activity.getString(R.string.player_wave_internal_recommended)
                    badge.visibility = View.VISIBLE
                    try {
                        val pkg = activity.packageManager
                        val name = activity.packageName
                        tvIcon.setImageDrawable(pkg.getApplicationIcon(name))
                    } catch (e: Exception) {
                        tvIcon.setImageResource(R.drawable.programguide_icon_placeholder)
                    }
                    val listener = ref2 as Runnable
                    holder.itemView.setOnClickListener(ClickHandler2(listener, dialogs, 26))
                } else {
                    // Row n shows player n - 1, e.g. row 1 shows the first player.
                    val index = offset - 1
                    if (index >= 0 && index < list3.size) {
                        val info = list3[index] as ResolveInfo
                        btn.text = info.loadLabel(pm5)
                        badge.visibility = View.GONE
                        try {
                            val icon = info.loadIcon(pm5)
                            tvIcon.setImageDrawable(icon)
                        } catch (e2: Exception) {
                            tvIcon.setImageResource(R.drawable.programguide_icon_placeholder)
                        }
                        val item = ref6 as Uri?
                        holder.itemView.setOnClickListener(ExternalPlayerClickListener(item, activity, info, dialogs))
                    }
                }
            }
        }
    }

}
