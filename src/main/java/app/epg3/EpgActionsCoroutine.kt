/*
 * Maps an integer case index to one UI reaction on an EpgFragment: a toast, a refresh or reload
 * call, a posted runnable, or an error state with its text and image. The class is a suspend
 * function of CoroutineScope, so it can be passed straight to a coroutine builder. invoke only
 * delegates to run, which is not suspending and does all its work on the calling thread. Most
 * branches return Unit, branch 19 returns View.post's Boolean or null, branch 15 may return null,
 * and unknown indexes return null.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import app.core.PlaylistUtils
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the one action picked by caseIndex; the kinds set apart in EpgActionsCoroutineUnbuiltKinds,
 * and any other index, take the else branch and return null.
 */
internal class EpgActionsCoroutine(private val fragment: EpgFragment, private val caseIndex: Int) : suspend (CoroutineScope) -> Any? {
    /** The callers' (fragment, completion, caseIndex) shape; the continuation comes from the coroutine that invokes this. */
    constructor(fragment: EpgFragment, completion: Continuation<*>?, caseIndex: Int) : this(fragment, caseIndex)

    /** As a withContext block, the action runs on that block's dispatcher. */
    override suspend fun invoke(scope: CoroutineScope): Any? = run()

    /**
     * Each branch checks fragment state on its own terms: 1 needs only isAdded, 8, 10 and 11 also
     * need a non-null context, and 12 needs the fragment not detached. Branches 16, 17, 22 and 23
     * have no guard yet call requireContext or getString, so they must run only while the fragment
     * is attached, since those calls throw otherwise.
     */
    fun run(): Any? {
        when (caseIndex) {
            1 -> {
                if (fragment.isAdded) {
                    CommonHelpers.toast(fragment, R.string.error_reminder_action, 0)
                }
                return Unit
            }

            8 -> {
                if (fragment.isAdded && fragment.context != null) {
                    CommonHelpers.toast(fragment, R.string.error_favorite_action, 0)
                }
                return Unit
            }

            9 -> {
                val regex = EpgFragment.tagRegex
                fragment.refreshFavoriteGroupFlag(false)
                return Unit
            }

            10 -> {
                if (fragment.isAdded && fragment.context != null) {
                    PlaylistUtils.makeToast(fragment.requireContext(), R.string.history_entry_removed, 0).show()
                    // The list refresh sits inside the same guard as the toast, so a detached
                    // fragment gets neither.
                    fragment.refreshList()
                }
                return Unit
            }

            11 -> {
                if (fragment.isAdded && fragment.context != null) {
                    CommonHelpers.toast(fragment, R.string.error_history_action, 0)
                }
                return Unit
            }

            12 -> {
                if (fragment.isAdded && !fragment.isDetached) {
                    CommonHelpers.toastFragmentString(
                        fragment,
                        R.string.toast_erreur_chargement_chaines_groupe,
                        fragment.requireContext(), 0
                    )
                }
                return Unit
            }

            16 -> {
                CommonHelpers.toastFragmentString(
                    fragment, R.string.toast_groupe_cible_introuvable,
                    fragment.requireContext(), 0
                )
                return Unit
            }

            17 -> {
                CommonHelpers.toastFragmentString(
                    fragment,
                    R.string.toast_erreur_lors_de_la_selection_du_groupe,
                    fragment.requireContext(), 0
                )
                return Unit
            }

            18 -> {
                fragment.reloadGroups()
                return Unit
            }

            19 -> {
                val view = fragment.view
                // The runnable with case 27 is queued on the view's message queue and runs later,
                // not now. This returns true or false from post, or null when the fragment has no
                // view.
                return view?.post(EpgFragmentRunnable(fragment, 27))
            }

            20 -> {
                val regex = EpgFragment.tagRegex
                fragment.refreshChannelList()
                return Unit
            }

            22 -> {
                // The error state is set before the toast, so the screen shows the failure even if
                // the toast does not appear.
                fragment.setUiState(
                    ErrorState(fragment.getString(R.string.error_aucune_session_active))
                )
                CommonHelpers.toastFragmentString(
                    fragment,
                    R.string.toast_aucune_session_utilisateur_playlist_active,
                    fragment.requireContext(),
                    1
                )
                return Unit
            }

            23 -> {
                fragment.setUiState(
                    ErrorState(fragment.getString(R.string.error_erreur_chargement_groupes))
                )
                PlaylistUtils.makeWaveToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.toast_erreur_chargement_des_groupes),
                    0
                ).show()
                // The groups UI is reset only after the error state and toast, as the last step of
                // this failure path.
                fragment.resetGroupsUi()
                return Unit
            }

            15 -> {
                // The text and image are checked separately, so a missing text view does not stop
                // the image from updating.
                val textView = fragment.errorTextView
                if (textView != null) {
                    textView.setText(fragment.getString(R.string.text_erreur))
                }
                val imageView = fragment.errorImageView
                // Yields null when there is no image view to update
                return if (imageView != null) {
                    imageView.setImageResource(R.drawable.ic_profile_placeholder)
                    Unit
                } else null
            }
            else -> return null // kinds nothing builds
        }
    }
}
