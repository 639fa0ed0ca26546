// The second role of ListStateTask (a PanelVisibilityCallback: the clock overlay switch of the player options, built
// only by PlayerAdvancedOptions.showOptions, now in PlayerAdvancedOptionsUnbuiltKinds; nothing constructs a
// PlayerAdvancedOptions): its constructor and onVisibilityChanged, which reads the options' host (app.epg3.EpgCallbacks,
// written against another version of the guide). They stand here as they are, out of the build.
package app.dao;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.core.PlayerSettings;

import app.playback.PanelVisibilityCallback;
import app.playback.PlayerAdvancedOptions;

final class ListStateTaskUnbuiltKinds implements PanelVisibilityCallback {
    public final Object key;
    public final Object status;
    public final Object source;
    public final Object kind;
    public final Object path;
    public final Object meta;

    @Override
    public void onVisibilityChanged(boolean visible) {
        PlayerAdvancedOptions options = (PlayerAdvancedOptions) this.key;
        PlayerSettings settings = (PlayerSettings) this.status;
        TextView stateText = (TextView) this.source;
        View timezoneRow = (View) this.kind;
        View resetRow = (View) this.path;
        View forceHourFormatRow = (View) this.meta;

        settings.setClockOverlayEnabled(visible);
        PlayerAdvancedOptions.setStateText(stateText, visible);

        // Hidden rows also lose focusability, so navigation skips them. Null rows are ignored.
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (timezoneRow != null) {
            timezoneRow.setVisibility(visibility);
            timezoneRow.setFocusable(visibility == View.VISIBLE);
        }
        if (resetRow != null) {
            resetRow.setVisibility(visibility);
            resetRow.setFocusable(visibility == View.VISIBLE);
        }
        if (forceHourFormatRow != null) {
            forceHourFormatRow.setVisibility(visibility);
            forceHourFormatRow.setFocusable(visibility == View.VISIBLE);
        }

        options.host.onOverlayChanged();
    }

    /**
     * context is not stored.
     */
    public ListStateTask(PlayerAdvancedOptions options, PlayerSettings settings, Context context, TextView stateText,
            View timezoneRow, View resetRow, View forceHourFormatRow) {
        this.key = options;
        this.status = settings;
        this.source = stateText;
        this.kind = timezoneRow;
        this.path = resetRow;
        this.meta = forceHourFormatRow;
    }
}
