/*
 * Runs one of two list edits for the library dialog, and the constructor used picks which. Mode 0
 * reads the session's list ids and adds or removes the id. It then writes the list back through
 * PinnedListStore while holding IntegrationStore.LOCK. Mode 1 sends a PUT or DELETE for the
 * person's favorite through model.updateList, with a JSON body holding the name and, when one can
 * be found, a profile image path. A DeferredSettingAction is passed along with that request.
 */
package app.privavia

import android.net.Uri
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import app.common.media.MediaUtils
import app.epg3.DeferredSettingAction
import app.color.PinnedListStore
import org.json.JSONObject
import integration.IntegrationStore
import app.privavia.sync.AuthStore

class FavoriteToggleAction private constructor(
    val mode: Int,
    val fragment: PrivaViaLibraryDialogFragment,
    val id: String,
    val isRemove: Boolean,
    val item: JSONObject
) : () -> Unit {

    /**
     * Passing id before isRemove selects mode 1, the person favorite request.
     */
    constructor(fragment: PrivaViaLibraryDialogFragment, id: String, isRemove: Boolean, item: JSONObject) :
            this(1, fragment, id, isRemove, item)

    /**
     * Passing isRemove before id selects mode 0, the pinned list edit.
     */
    constructor(fragment: PrivaViaLibraryDialogFragment, isRemove: Boolean, id: String, item: JSONObject) :
            this(0, fragment, id, isRemove, item)

    override fun invoke() {
        when (mode) {
            0 -> {
                val context = fragment.model.repository.getListItems(fragment.model.sessionId)
                val mutableList = context.toMutableList()
                if (isRemove) {
                    // Only the first matching entry is removed, and the list stays unchanged when
                    // the id is absent.
                    mutableList.remove(id)
                } else {
                    mutableList.add(id)
                }
                val repository = fragment.model.repository
                val sessionId = fragment.model.sessionId
                val title = MediaUtils.getTitle(item)
                // Any exception from the pin update is swallowed inside the lock, so the caller
                // never sees a failure.
                synchronized(IntegrationStore.LOCK) {
                    try {
                        PinnedListStore(repository, 10).updatePin(
                            (repository.session as AuthStore).getSession(sessionId), id, title,
                            mutableList
                        )
                    } catch (unused: Exception) {
                        // a failed pin update is ignored
                    }
                }
            }

            else -> {
                // The request key is "person_" plus the id, and removal maps to DELETE while
                // adding maps to PUT.
                fragment.model.updateList(
                    "person_$id",
                    if (isRemove) "DELETE" else "PUT",
                    "/people/$id/favorite",
                    JSONObject().put(
                        "name",
                        MediaUtils.getTitle(item)
                    )
                        .also {
                            val rawProfile = MediaUtils.firstNonBlankString(
                                item,
                                "profile"
                            )
                            val uri = Uri.parse(rawProfile)
                            var profile: String? = null
                            // keep relative paths; reduce TMDB image URLs to their file path
                            if (rawProfile.startsWith("/")) {
                                profile = rawProfile
                            } else if (uri.host == "image.tmdb.org") {
                                val last = uri.lastPathSegment
                                if (last != null) {
                                    profile = "/$last"
                                }
                            }
                            // A null or blank profile is left out of the body, so the body then
                            // carries only the name.
                            if (!profile.isNullOrBlank()) {
                                it.put("profile", profile)
                            }
                        }, DeferredSettingAction(
                        isRemove,
                        fragment
                    )
                )
            }
        }
    }
}
