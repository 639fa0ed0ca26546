/*
 * Runs one EPG settings action, chosen by kind, and run returns true on every path. Kind 0 builds
 * a panel-opacity dialog, and its seek bar, OK button, cancel button and cancel gesture each get a
 * handler that holds the starting alpha. Kinds 1 to 3 open settings pages 0 to 2. Kind 4 shows a
 * single-choice list of text styles. Kind 5 shows a premium overlay for the theme choice, and any
 * other kind does the same for the selector choice, unless that dialog is already showing.
 * listener is passed on to these dialogs and pages.
 */
package app.epg3

import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView
import actions.PageStepClickListener
import app.core.AppUtils
import app.core.NavigatorAppearance
import app.core.PlaylistCloner
import app.core.TextStyle
import app.dao.SessionUpdateHelper
import app.playback.Condition
import app.playback.DialogStyler
import app.playback.ListItem
import app.sports.DismissListener
import ui.DialogUtils
import app.wave.util.WaveUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

class EpgSettingsAction(
    private val fragment: EpgFragment,
    private val listener: EpgFragmentFunction,
    private val kind: Int
) : Condition {

    override fun run(): Boolean {
        when (kind) {
            0 -> {
                // Without a context the action counts as handled and nothing is shown.
                val activity = fragment.context ?: return true
                val currentAlpha = NavigatorAppearance.getPanelBgAlpha(activity)
                val dialogView = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_clock_opacity, null, false)
                val settingsTitle = dialogView.findViewById<TextView>(R.id.textClockOpacityTitle)
                val transparencyValue = dialogView.findViewById<TextView>(R.id.textClockOpacityValue)
                val transparencySeekBar = dialogView.findViewById<SeekBar>(R.id.seekClockOpacity)

                // The title reads transparency or opacity depending on whether the player is
                // resized when the EPG opens.
                settingsTitle?.setText(
                    if (NavigatorAppearance.isResizePlayerOnEpgOpen(activity)) {
                        R.string.navigator_live_settings_panel_transparency_title
                    } else {
                        R.string.navigator_live_settings_panel_opacity_title
                    }
                )
                DialogStyler.applyDirectoryChromeColors(settingsTitle)
                transparencyValue?.text = fragment.getString(
                    R.string.navigator_live_settings_panel_transparency_value,
                    currentAlpha
                )
                // The bar spans 0 to 100 and starts at the stored alpha, so a stored 70 puts the
                // thumb and the label at 70.
                transparencySeekBar?.max = 100
                transparencySeekBar?.progress = currentAlpha
                // currentAlpha is handed to the seek, OK, cancel and cancel-gesture handlers, so
                // each gets the value the dialog opened with.
                transparencySeekBar?.setOnSeekBarChangeListener(
                    TransparencySeekListener(
                        transparencyValue,
                        fragment,
                        currentAlpha,
                        activity
                    )
                )

                val transparencyDialog = DialogUtils.buildDialog(
                    DialogUtils.createBuilder(activity)
                        .setView(dialogView)
                        .setPositiveButton(
                            android.R.string.ok,
                            PageStepClickListener(
                                activity,
                                transparencySeekBar,
                                currentAlpha,
                                fragment
                            )
                        )
                        .setNegativeButton(
                            R.string.btn_annuler,
                            DialogClickHandler2(activity, currentAlpha, fragment, 0)
                        ),
                    null
                )
                transparencyDialog.setOnCancelListener(
                    EpgCancelListener(activity, currentAlpha, fragment)
                )
                // The dismissal is reported to listener through a DismissListener built with code
                // 5.
                DialogUtils.setDismissCallback(
                    transparencyDialog,
                    DismissListener(listener, 5)
                )
                transparencyDialog.show()
                return true
            }

            1 -> {
                // Kinds 1, 2 and 3 map in order to settings pages 0, 1 and 2.
                fragment.showSettingsPage(0, listener)
                return true
            }

            2 -> {
                fragment.showSettingsPage(1, listener)
                return true
            }

            3 -> {
                fragment.showSettingsPage(2, listener)
                return true
            }

            4 -> {
                val context = fragment.context ?: return true
                val textStyles = TextStyle.values().toList()
                val rowHeight = NavigatorAppearance.getTextStyle(context)
                // If the stored style is not among the TextStyle values, indexOf gives -1 and the
                // first style is marked active instead. With values [A, B, C] and a stored B, the
                // index is 1.
                val activeIndex = textStyles.indexOf(rowHeight).takeIf { it >= 0 } ?: 0
                // A fresh boolean holder, starting false, that is shared with the selection
                // listener.
                val ref = Ref.BooleanRef()

                // Each style gets one row, and only the active row carries the active-state
                // subtitle. Every row gets its own callback, built with the style that row stands
                // for.
                val values = textStyles.mapIndexed { index, style ->
                    ListItem(
                        style.labelRes,
                        if (index == activeIndex) fragment.getString(R.string.advanced_option_state_active) else null,
                        true,
                        androidx.fragment.app.SharedCallbacks(6, context, style, fragment, listener)
                    )
                }

                WaveUtils.showSingleChoiceDialog(
                    context,
                    R.string.navigator_live_settings_text_style_title,
                    values,
                    activeIndex,
                    SelectionDialogListener(ref, listener)
                )
                return true
            }

            5 -> {
                // Without an activity the fragment only gets its focus back. Otherwise the overlay
                // appears only when there is no theme dialog or it is not showing, so an open
                // theme dialog is not covered by another.
                val activity = fragment.activity
                if (activity == null) {
                    fragment.restoreFocus()
                } else {
                    val themeDialog = fragment.themeDialog
                    if (themeDialog == null || !themeDialog.isShowing) {
                        AppUtils.showPremiumOverlay(
                            activity,
                            fragment.getString(R.string.prefs_theme_choice_title),
                            SessionUpdateHelper(fragment, listener, false, 23)
                        )
                    }
                }
                return true
            }

            else -> {
                // Any kind not handled above lands here and does the same as kind 5, but for the
                // selector dialog and with a PlaylistCloner as the follow-up.
                val activity = fragment.activity
                if (activity == null) {
                    fragment.restoreFocus()
                } else {
                    val selectorDialog = fragment.selectorDialog
                    if (selectorDialog == null || !selectorDialog.isShowing) {
                        AppUtils.showPremiumOverlay(
                            activity,
                            fragment.getString(R.string.prefs_selector_choice_title),
                            PlaylistCloner(fragment, listener, 21)
                        )
                    }
                }
                return true
            }
        }
    }
}
