package customgroups

import adapters.ContentItem
import adapters.GroupRow
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * A callback of the custom-group screen; kind picks what it does with the value it gets:
 * 0 the authentication state changed, 1 a content item was clicked, 3/4/5 a live/film/series
 * group was clicked.
 */
class ActivityCallback(
    @JvmField val activity: CustomGroupManagementActivity,
    @JvmField val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> activity.exitIfUnauthenticated()
            1 -> activity.onContentItemClicked(value as ContentItem)
            3 -> activity.onGroupClicked(CustomGroupManagementActivity.REQUEST_TYPE_LIVE, value as GroupRow)
            4 -> activity.onGroupClicked(CustomGroupManagementActivity.REQUEST_TYPE_VOD, value as GroupRow)
            5 -> activity.onGroupClicked(CustomGroupManagementActivity.REQUEST_TYPE_SERIES, value as GroupRow)
            else -> throw UnsupportedOperationException("ActivityCallback kind $kind")
        }
    }
}
