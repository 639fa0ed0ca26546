package app.sports

import android.widget.CompoundButton
import com.google.android.recaptcha.internal.a_2
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/**
 * One listener serves two switches. Mode 0 drives the preview-on-focus setting, and any other mode
 * drives fullscreen-by-default.
 */
class SportsToggleListener(
    val fragment: TvMyWaveSportsFragment,
    val selectionRef: Ref.ObjectRef<CacheStore?>,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                // Toggles are ignored while sports can't be shown or the tab is inactive, so
                // neither the selection nor the stored setting changes then.
                if (fragment.canShowSports() && fragment.isTabActive) {
                    // The selection must be non-null here, or the cast throws.
                    selectionRef.element = (selectionRef.element as CacheStore).copy(previewOnFocus = isChecked)
                    val model = fragment.viewModel
                    // Persists the toggle, then mirrors it into the current UI state.
                    a_2.r(model.settingsStore.preferences, "preview_on_focus", isChecked)
                    val uiState = model.uiState
                    val state = uiState.value as SportsCenterUiState?
                    if (state != null) {
                        uiState.k(state.copy(settings = state.settings.copy(previewOnFocus = isChecked)))
                    }
                }

            }

            else -> {
                if (fragment.canShowSports() && fragment.isTabActive) {
                    selectionRef.element = (selectionRef.element as CacheStore).copy(
                        fullscreenByDefault = isChecked,
                    )
                    val model = fragment.viewModel
                    a_2.r(model.settingsStore.preferences, "fullscreen_by_default", isChecked)
                    val uiState = model.uiState
                    val state = uiState.value as SportsCenterUiState?
                    if (state != null) {
                        uiState.k(state.copy(settings = state.settings.copy(fullscreenByDefault = isChecked)))
                    }
                }

            }
        }

    }
}
