// Kind 24 of MultiCallback (the stream format switch of the player options, a PanelVisibilityCallback built only by
// PlayerAdvancedOptions.showOptions, now in PlayerAdvancedOptionsUnbuiltKinds; nothing constructs a
// PlayerAdvancedOptions): it reads the options' host (app.epg3.EpgCallbacks, written against another version of the
// guide). It stands here as it is (the body of onVisibilityChanged), out of the build.
package app.database.dao;

import android.content.Context;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

import app.core.StringUtils;
import app.playback.PanelVisibilityCallback;
import app.playback.PlayerAdvancedOptions;

final class MultiCallbackUnbuiltKinds implements PanelVisibilityCallback {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    MultiCallbackUnbuiltKinds(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /** Kind 24: the stream format switch of the player options stores HLS or TS. */
    @Override
    public void onVisibilityChanged(boolean shown) {
        if (this.kind == 24) {
            PlayerAdvancedOptions options = (PlayerAdvancedOptions) this.first;
            Context context = (Context) this.second;
            TextView state = (TextView) this.third;
            StringUtils.getPrefs(context).edit().putString("stream_delivery_format", shown ? "hls" : "ts").apply();
            if (state != null) {
                state.setText(shown ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts);
            }
            options.host.onSearchSubmit("stream-format-toggle");
        }
    }
}
