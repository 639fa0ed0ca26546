/*
 * Turns picker values into actions on the sports fragment: it either builds and shows a filter
 * dialog for one sport or plays a match group through the preview controller. The filter dialog
 * keeps its working SportsFilter in a Ref that the major-only checkbox and both country buttons
 * share. Every change goes out through an ActionCallback built with case 1. A second Ref holds any
 * country dialog opened from the filter dialog, so dismissing the filter dialog also closes that
 * child.
 */
package app.sports

import android.app.Dialog
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import app.callbacks.ActionCallback
import app.playback.DialogStyler
import ui.DialogUtils
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R
import java.text.Collator
import java.util.Locale
import kotlin.comparisons.thenComparator
import kotlin.jvm.internal.Ref
import app.core.AppUtils
import app.core.FontApplier
import androidx.appcompat.app.AlertDialog

/**
 * Handles two cases by caseIndex: 0 opens the browse filter dialog for the sport the picker hands
 * on (a NamedItem), any other value plays a SportsEventMatchGroup. The value cast fails if its
 * type does not match the case.
 */
class SportsBrowseCallback(
    private val fragment: TvMyWaveSportsFragment,
    // Holds the fallback settings for the browse case and the preview controller otherwise.
    private val previewControllerRef: Ref.ObjectRef<*>,
    private val caseIndex: Int,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val key = (value as NamedItem).let { SportsLeagueKey(it.key, it.name, null) }
                // Goes on only while the fragment is attached and its settings dialog is open;
                // otherwise the pick is dropped and Unit is returned.
                if (!fragment.isAdded || fragment.settingsDialog?.isShowing != true) {
                    return Unit
                }
                // Closes any filter dialog left from an earlier pick; the new one replaces it in
                // filterDialog at the end.
                fragment.filterDialog?.dismiss()
                // Uses the view model's current settings when state exists and falls back to the
                // settings held in previewControllerRef; the cast fails if that ref holds anything
                // else.
                val initialFilter = SportsMatcher.filterFor(
                    fragment.viewModel.stateLiveData.value?.settings ?: previewControllerRef.element as SportsCenterSettings,
                    key.name
                )
                val context = fragment.requireContext()
                val onFilterChanged = ActionCallback(fragment, key, previewControllerRef, 1)
                val themedContext = DialogUtils.createThemedDialog(0, context)
                val view = LayoutInflater.from(themedContext).inflate(R.layout.dialog_sports_browse_filters, null)
                val majorCheckBox = view.findViewById<CheckBox>(R.id.checkSportsBrowseMajor)
                val competitionsButton = view.findViewById<TextView>(R.id.btnSportsBrowseCompetitions)
                val broadcastsButton = view.findViewById<TextView>(R.id.btnSportsBrowseBroadcasts)
                // Both listeners below read and replace this element, so each of them sees the
                // latest filter rather than the one captured when it was built.
                val filterRef = Ref.ObjectRef<SportsFilter>().apply { element = initialFilter }
                // Passed to both country listeners; the dismiss callback closes whatever Dialog it
                // holds and does nothing while it is null.
                val dialogRef = Ref.ObjectRef<Dialog?>()
                val locale = Locale.getDefault()
                // Pairs each ISO 3166 country code with its name in the default locale, for
                // example "DE" with "Germany" under English.
                val countryNames = Locale.getISOCountries().map { iso ->
                    iso to Locale("", iso).getDisplayCountry(locale)
                }
                // A Collator compares names by the locale's rules rather than by raw character
                // codes, so accented names sort where a reader expects them.
                val collator = Collator.getInstance(locale)
                // Countries without a display name go last, the rest in locale order.
                val countries = countryNames.sortedWith(
                    compareBy<Pair<String, String>> { it.second.isEmpty() }
                        .thenComparator { first, second -> collator.compare(first.second, second.second) }
                )
                majorCheckBox.isChecked = filterRef.element!!.majorOnly
                // Each toggle stores a copy with only majorOnly changed and hands the new filter
                // to onFilterChanged at once, without waiting for OK.
                majorCheckBox.setOnCheckedChangeListener { _, isChecked ->
                    filterRef.element = filterRef.element!!.copy(majorOnly = isChecked)
                    onFilterChanged(filterRef.element)
                }
                for (button in listOf<TextView>(competitionsButton, broadcastsButton)) {
                    DialogStyler.padCompactRow(button)
                }
                competitionsButton.setOnClickListener(
                    BrowseFilterClickListener(
                        themedContext,
                        countries,
                        filterRef,
                        dialogRef,
                        onFilterChanged,
                        competitionsButton,
                        broadcastsButton,
                        context,
                        0
                    )
                )
                broadcastsButton.setOnClickListener(
                    BrowseFilterClickListener(
                        themedContext,
                        countries,
                        filterRef,
                        dialogRef,
                        onFilterChanged,
                        competitionsButton,
                        broadcastsButton,
                        context,
                        1
                    )
                )
                CountryFilterDialogs.updateCountrySummaries(
                    competitionCountrySummary = competitionsButton,
                    currentFilter = filterRef,
                    broadcastCountrySummary = broadcastsButton,
                    mContext = context,
                    countries = countries
                )
                FontApplier.applyFontRecursively(AppUtils.getTextFontId(context), view)
                // The positive button has a null listener, so OK only closes the dialog; changes
                // were already applied as they were made.
                val dialog = DialogUtils.buildAppDialog(
                    AlertDialog.Builder(
                        themedContext,
                        R.style.AlertDialogTheme
                    ).setTitle(context.getString(R.string.sports_browse_title, SportLocalizer.localizeSport(context, key)))
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, null),
                    null
                )
                DialogUtils.setDismissCallback(dialog) { (dialogRef.element as? Dialog)?.dismiss() }
                dialog.show()
                fragment.filterDialog = dialog
                return Unit
            }
            else -> {
                // This is the play path; the cast fails for any value that is not a
                // SportsEventMatchGroup, and nothing plays while sports are disabled.
                val match = value as SportsEventMatchGroup
                if (fragment.isSportsEnabled()) {
                    // A null element is reported as an uninitialized lateinit property rather than
                    // as a NullPointerException.
                    val controller = previewControllerRef.element as SportsPreviewController?
                        ?: throw UninitializedPropertyAccessException("lateinit property previewController has not been initialized")
                    controller.play(match)
                }
                return Unit
            }
        }
    }
}
