// Kinds of ViewClickDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import app.anim.MenuAnimationListener
import app.callbacks.AnimatorCallback
import app.epg3.SectionGateCallback
import app.epg3.EpgAnimatorListener
import app.epg3.MenuButtonRefocusAction
import app.epg3.EpgMenuListener
import app.epg3.ParentalPinCallback
import app.support.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wavetvplayer.R
import androidx.appcompat.app.AlertDialog
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import com.albevo.wave_iptv.ChaineTVEntity
import kotlin.jvm.internal.Ref

/**
 * kind selects the click behaviour, and the four captures are cast to kind-specific types. Kinds
 * other than 6 and 7 ignore the click.
 */
class ViewClickDispatcherUnbuiltKinds(
    val kind: Int,
    val target: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // For kind 6, second is the clicked menu item, third the menu labels, and fourth the
            // sidebar whose width is animated.
            6 -> {
                val fragment = target as EpgFragment
                val view = second as View
                val textViews = third as List<TextView>
                val view2 = fourth as View

                // A detached fragment has no context, so the click is dropped.
                val context = fragment.context ?: return

                // An open My Wave panel closes on any menu item except My Wave and Sports.
                if (fragment.myWavePanelOpen &&
                    view.id != R.id.menuMyWaveClickable &&
                    view.id != R.id.menuSportsClickable
                ) {
                    fragment.showMyWavePanel(false)
                }

                when (view.id) {
                    R.id.menuChainesClickable -> {
                        // Handle Live TV menu
                        if (fragment.epgShown) {
                            fragment.closeEpg(true)
                        } else if (fragment.channelPanel().isOpen()) {
                            fragment.closeChannelPanel()
                        } else {
                            fragment.channelsRequested = true
                            fragment.menuClosing = true
                            if (fragment.menuExpanded) {
                                // Any running menu animation is cancelled first, so two animators
                                // never drive the sidebar width at once.
                                fragment.menuAnimator?.cancel()
                                fragment.menuExpanded = false

                                val animatorSet = AnimatorSet()
                                val animators = textViews.map { textView ->
                                    EpgFragment.labelFadeAnimator(textView)
                                }

                                // Width animation for sidebar
                                val widthAnim = ValueAnimator.ofInt(view2.width, fragment.collapsedMenuWidth).apply {
                                    // The width animation uses the same 150 ms duration, 30 ms
                                    // delay and interpolator as the panel translation, so the
                                    // sidebar shrinks while the panel slides.
                                    duration = 150
                                    startDelay = 30
                                    interpolator = AccelerateInterpolator(1.5f)

                                    // currentWidth starts at the sidebar's present width and is
                                    // handed to the update callback.
                                    val currentWidth = Ref.IntRef()
                                    currentWidth.element = view2.width

                                    addUpdateListener(AnimatorCallback(currentWidth, view2, 1))
                                }

                                // Add translation animation
                                val translationAnim =
                                    ObjectAnimator.ofFloat(
                                        fragment.channelPanel(),
                                        "translationX",
                                        fragment.channelPanel().translationX, 0f
                                    ).apply {
                                        duration = 150
                                        startDelay = 30
                                        interpolator = AccelerateInterpolator(1.5f)
                                    }

                                // Animation listeners
                                animatorSet.addListener(EpgAnimatorListener(fragment, 2))
                                animatorSet.addListener(MenuAnimationListener(fragment, 13))

                                // Combine all animations
                                val allAnimators = mutableListOf<Animator>().apply {
                                    addAll(animators)
                                    add(widthAnim)
                                    add(translationAnim)
                                }

                                // Play all animations together
                                animatorSet.playTogether(allAnimators)
                                // The set is stored so that a later click can cancel it at the
                                // first step.
                                fragment.menuAnimator = animatorSet
                                animatorSet.start()
                            } else {
                                // If the menu is already collapsed, the channel list is shown
                                // directly, with no animation.
                                fragment.showChannelList(true)
                            }
                        }
                    }

                    // Films and Series follow the same path: track the action, prepare the menu
                    // exit, highlight the item, and start the VOD screen. The intent carries the
                    // profile id, the active playlist id and the section string.
                    R.id.menuFilmsClickable -> {
                        fragment.trackMenuAction("menu-films")
                        fragment.prepareMenuExit()
                        fragment.highlightMenuItem(view.id)
                        fragment.startActivity(
                            fragment.buildVodIntent(
                                fragment.sessionManager.getProfileId(),
                                fragment.sessionManager.getActivePlaylistId(),
                                context,
                                "films",
                            )
                        )
                    }

                    R.id.menuSeriesClickable -> {
                        fragment.trackMenuAction("menu-series")
                        fragment.prepareMenuExit()
                        fragment.highlightMenuItem(view.id)
                        fragment.startActivity(
                            fragment.buildVodIntent(
                                fragment.sessionManager.getProfileId(),
                                fragment.sessionManager.getActivePlaylistId(),
                                context,
                                "series",
                            )
                        )
                    }

                    // Sports and My Wave share one gate, titled with the My Wave TV string. Only
                    // the callback learns which item was clicked.
                    R.id.menuSportsClickable, R.id.menuMyWaveClickable -> {
                        // Handle My Wave TV and Sports menus
                        fragment.highlightMenuItem(view.id)
                        fragment.activity?.let { activity ->
                            app.core.AppUtils.showPremiumSectionGate(
                                activity,
                                fragment.getString(R.string.ui_my_wave_tv),
                                SectionGateCallback(fragment, view, 23)
                            )
                        }
                    }

                    R.id.menuMyWaveVodClickable -> {
                        fragment.highlightMenuItem(view.id)
                        // Handle My Wave VOD menu
                        fragment.activity?.let { activity ->
                            app.core.AppUtils.showPremiumSectionGate(
                                activity,
                                fragment.getString(R.string.ui_my_wave_vod),
                                EpgMenuListener(fragment, 2)
                            )
                        }
                    }

                    // Settings opens at once when there is no lock manager or the settings PIN
                    // lock is off. Otherwise a PIN prompt runs the action. pinPromptShowing stops
                    // a second prompt from stacking while one is open.
                    R.id.menuSettingsClickable -> {
                        val runSettings = MenuButtonRefocusAction(2, view, fragment)
                        val profileManager = fragment.profileLockManager
                        if (profileManager == null) {
                            runSettings.invoke()
                        } else if (!(profileManager.prefs as SharedPreferences).getBoolean("profile_pin_lock_settings", false)) {
                            runSettings.invoke()
                        } else if (!fragment.pinPromptShowing) {
                            fragment.pinPromptShowing = true
                            fragment.profileLockManager.runOnExecutor(ParentalPinCallback(fragment, runSettings))
                        }
                    }

                    R.id.menuSearchClickable -> {
                        fragment.trackMenuAction("menu-search")
                        fragment.prepareMenuExit()
                        fragment.highlightMenuItem(view.id)
                        val selectedId = view.id
                        // -1 is View.NO_ID, so an item without an id does not overwrite the last
                        // selection.
                        if (selectedId != -1) {
                            fragment.lastMenuSelection = selectedId
                        }
                        val searchIntent = Intent(fragment.requireContext(), GlobalSearchActivity::class.java)
                        fragment.startActivity(searchIntent)
                    }
                }
            }

            // For kind 7, second is the playback saved before the preview, third holds the preview
            // dialog, and fourth is the channel to play.
            7 -> {
                val fragment = target as EpgFragment
                val savedVariante = third as Ref.ObjectRef<*>
                val savedPlayback = second as PlaybackParams
                val entity = fourth as ChaineTVEntity
                fragment.stopPreview()
                fragment.previewDialogShowing = false
                (savedVariante.element as AlertDialog).dismiss()
                // If the current playback no longer matches the saved one, the player is restored.
                // Only a match goes on to play the channel.
                if (!EpgFragment.isSamePlayback(savedPlayback, fragment.playerViewModel().currentPlayback.value as PlaybackParams?)) {
                    fragment.restorePlayer(true)
                } else {
                    val url = fragment.buildPlayback(entity, true)
                    // Without a URL, a toast is shown and the previous player is restored instead.
                    if (url == null) {
                        fragment.showToast(R.string.toast_url_de_la_video_non_disponible)
                        fragment.restorePlayer(true)
                    } else {
                        fragment.playerHolder?.let { playerView ->
                            // Toujours fermer la vue info si elle est ouverte
                            (playerView.overlay as PlayerOverlayViews?)
                                ?.let { player ->
                                    fragment.hideInfoOverlay(player)
                                }
                        }

                        fragment.playChannel(url, null)
                    }
                }
            }
        }
    }
}
