package emoji;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;

/**
 * State of a downloadable emoji font load (DeferredTargetRunnable kind 23 runs the load). The callback
 * is read and cleared under lock; a cleared callback means nobody waits for the result.
 */
public class FontMetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public EmojiCompat.MetadataRepoLoaderCallback callback;

    public FontMetadataLoader(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    /**
     * The first font the provider returns for the request. A missing provider, a status other than
     * OK or an empty result is an exception.
     */
    public FontsContractCompat.FontInfo fetchFonts() {
        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(this.context, null, this.request);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("provider not found", e);
        }
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    /** Drops the callback, so a result that arrives later is delivered to nobody. */
    public void cleanUp() {
        synchronized (this.lock) {
            this.callback = null;
        }
    }
}
