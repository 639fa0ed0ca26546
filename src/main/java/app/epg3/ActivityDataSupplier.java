package app.epg3;

import android.graphics.drawable.Drawable;

import com.albevo.wave_iptv.LoadingActivity;

import java.util.function.Supplier;

/**
 * Loads one image of the loading screen on its executor, so that the next screen finds it in
 * Glide's cache. The kind says which image it is: 0 poster, 1 logo, 2 backdrop, 3 series
 * backdrop. Every kind goes through the same bounded load, which yields null on failure.
 */
public final class ActivityDataSupplier implements Supplier<Drawable> {

    public final LoadingActivity activity;
    public final String url;
    public final int kind;

    public ActivityDataSupplier(LoadingActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final Drawable get() {
        return activity.loadLogo(url);
    }
}
