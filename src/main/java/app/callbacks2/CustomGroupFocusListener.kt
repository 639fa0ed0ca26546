/*
 * Handles focus changes for two unrelated targets picked by type. Owner, target and extra are
 * untyped and cast in each branch, so the caller must pass the matching objects. Type 0 links the
 * activity's search EditText to its search view. Any other type updates a search result holder and
 * notifies the adapter's fragment.
 */
package app.callbacks2

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.epg3.GlobalSearchViewHolder
import app.epg3.SearchSectionItemAdapter
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

class CustomGroupFocusListener(val owner: Any?, val target: Any?, val extra: Any?, val type: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (type) {
            0 -> { val activity: CustomGroupManagementActivity = owner as CustomGroupManagementActivity
                    val editText: EditText? = target as EditText?
                    val delayRef: Ref.ObjectRef<Runnable?> = extra as Ref.ObjectRef<Runnable?>
                    activity.searchView.isActivated = hasFocus
                    // Gaining focus hides the cursor. Losing it cancels any earlier task and
                    // schedules a new ViewFocusTask after 120 ms.
                    when (hasFocus) { true -> { if (editText!= null) editText.setCursorVisible(false) }
                        false -> { if (editText != null) {
                                val obj: Runnable? = delayRef.element
                                if (obj != null) {
                                    editText.removeCallbacks(obj)
                                }
                                val task: ViewFocusTask = ViewFocusTask(editText, activity, 0)
                                delayRef.element = task
                                editText.postDelayed(task, 120L)
                            }
                        }
                    }
            }
            else -> { val adapter: SearchSectionItemAdapter = owner as SearchSectionItemAdapter
                val holder: GlobalSearchViewHolder = target as GlobalSearchViewHolder
                // The holder's scale, title selection and overlay all follow hasFocus. The
                // fragment then receives the view, the extra object and the focus state.
                holder.focusScaler.updateFocus(hasFocus, true)
                holder.titleView.isSelected = hasFocus
                holder.focusOverlayView.visibility = if (hasFocus) View.VISIBLE else View.GONE
                adapter.fragment.onItemSelectionChanged(view, extra, hasFocus)
            }
        }
    }
}
