/*
 * One dialog click listener serves two dialogs, and which one depends on the constructor used.
 * Mode 0 toggles whether an event on the sports screen is followed, then posts a view action. Mode
 * 1 handles a section in the list layout dialog: the first two buttons move it by -1 or +1, and
 * any other button rewrites the stored hidden list. owner, target and value hold different types
 * in each mode and are cast back in onClick, so they must match the mode. Each path does nothing
 * if its fragment is not enabled or not ready.
 */
package app.sports

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.ContentType
import app.ui.HiddenSportsEntry
import app.ui.PrivaViaSections
import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import account.SessionManager
import app.callbacks.ViewActionRunnable
import integration.IntegrationStore
import org.json.JSONArray

class SportsSettingsClickListener : DialogInterface.OnClickListener {
    // 0: follow toggle on the sports screen, 1: section action in the list layout dialog
    val mode: Int
    /**
     * This is the entry's current state; the follow path stores its opposite, and the section path
     * writes it as the chosen entry's new hidden flag.
     */
    val enabled: Boolean
    val owner: Fragment
    val target: Any
    val value: Any

    constructor(
        fragment: PrivaViaLayoutDialogFragment,
        type: ContentType,
        key: String,
        enabled: Boolean,
    ) {
        this.mode = 1
        this.owner = fragment
        this.target = type
        this.value = key
        this.enabled = enabled
    }

    constructor(
        fragment: TvMyWaveSportsFragment,
        event: SportsEventUi,
        enabled: Boolean,
        view: View,
    ) {
        this.mode = 0
        this.owner = fragment
        this.target = event
        this.enabled = enabled
        this.value = view
    }

    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        if (mode == 0) {
            val fragment = owner as TvMyWaveSportsFragment
            val event = target as SportsEventUi
            val view = value as View
            if (!fragment.isSportsEnabled()) {
                return
            }
            fragment.viewModel.setFollowed(event, if (enabled) false else true)
            view.post(ViewActionRunnable(view, 3))
            return
        }
        val fragment = owner as PrivaViaLayoutDialogFragment
        val type = target as ContentType
        val key = value as String
        if (!fragment.isReady()) {
            return
        }
        val prefs: PrivaViaSections = fragment.preferences
        when (which) {
            0 -> prefs.moveSection(-1, type, key)
            1 -> prefs.moveSection(1, type, key)
            else -> {
                // The stored list is written only when the active session user is the owner of
                // these preferences and the preferences are active; otherwise the click changes
                // nothing but still refreshes rows.
                synchronized(IntegrationStore.LOCK) {
                    val activeId = SessionManager.getInstance(prefs.appContext as Context).getActiveUserId()
                    val ownerId = prefs.profileId
                    var index = -1
                    if (activeId == ownerId && prefs.isActive()) {
                        val list = prefs.getSections(type)
                        for (i in list.indices) {
                            if ((list[i] as HiddenSportsEntry).key == key) {
                                index = i
                                break
                            }
                        }
                        // When no entry's key matches key, the stored list is left as it
                        // was.
                        if (index >= 0) {
                            // The chosen entry takes the new state, the others keep theirs
                            val array = JSONArray()
                            for (item in list) {
                                val entry = item as HiddenSportsEntry
                                // The JSON array collects hidden keys. The chosen entry is hidden
                                // when enabled is true, and each other entry is hidden when it is
                                // not enabled. Example: entries A (enabled) and B (not enabled),
                                // with key A and enabled true, give ["A","B"].
                                if (if (entry.key == key) enabled else !entry.enabled) {
                                    array.put(entry.key)
                                }
                            }
                            (prefs.prefs as SharedPreferences).edit()
                                .putString(prefs.prefKey(type, "hidden"), array.toString()).apply()
                        }
                    }
                }
            }
        }
        // This runs after every section action, including when nothing was stored.
        fragment.refreshRows()
    }
}
