/*
 * Provides a single shared instance, created once when the class is loaded.
 */
package app.epg3;

public final class EmptyGlideOptions extends com.bumptech.glide.d_2 {
    public static final EmptyGlideOptions INSTANCE;

    static {
        EmptyGlideOptions instance = new EmptyGlideOptions();
        INSTANCE = instance;
    }
}
