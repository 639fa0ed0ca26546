package stalker;

import app.theme2.ActionListener;
import app.theme2.ColorSwatch;
import app.theme2.SelectorChoice;
import app.theme2.ThemeConfig;

import com.albevo.wave_iptv.theme.ThemeStudioViewModel;

/**
 * The theme studio's primary-colour picker. Built on the view model it applies a swatch to the
 * custom theme; built on another callback it is the selector dialog's listener, which turns the
 * chosen entry (keyed by the swatch's constant name) into the swatch and hands it on.
 */
public final class SelectionCallback implements ActionListener {
    public final ThemeStudioViewModel viewModel;
    public final SelectionCallback swatchCallback;

    public SelectionCallback(ThemeStudioViewModel viewModel) {
        this.viewModel = viewModel;
        this.swatchCallback = null;
    }

    public SelectionCallback(SelectionCallback swatchCallback) {
        this.viewModel = null;
        this.swatchCallback = swatchCallback;
    }

    @Override
    public void onAction(SelectorChoice chosen) {
        // The key must be a ColorSwatch constant name, as the click handler builds it with name().
        ColorSwatch swatch = ColorSwatch.valueOf(chosen.key);
        if (swatchCallback != null) {
            swatchCallback.onSwatchSelected(swatch);
        } else {
            onSwatchSelected(swatch);
        }
    }

    /**
     * The custom theme takes the swatch as its primary colour; a colour picked by hand no longer
     * matches the loaded preset, so the active preset key is cleared.
     */
    public void onSwatchSelected(ColorSwatch swatch) {
        ThemeStudioViewModel model = viewModel;
        ThemeConfig state = model.getCustomThemeState();
        state.primarySwatch = swatch;
        model.customThemeLiveData.setValue(state);
        model.activePresetKey = null;
        model.refreshDirtyState();
    }
}
