/*
 * Empty AppGlideModule subclass with one shared instance; it overrides nothing, so Glide's default
 * options apply.
 */
package app.epg3;

public final class GlideAppModule extends com.bumptech.glide.module.AppGlideModule {
    public static final GlideAppModule INSTANCE = new GlideAppModule();
}
