/*
 * Produces a validated URL string. Mode 0 expands a short URL, checks it with
 * ServerUrls.validateUrl and returns the validator's value, and any other mode delegates to
 * validateUrlInput. Failures are rethrown as unchecked exceptions through the throw helpers,
 * because Supplier.get cannot declare checked ones.
 */
package app.onboarding.callbacks;

import app.core.ServerUrls;
import app.epg3.ThrowHelper;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Supplier;
import java.util.regex.Pattern;

import l8.ValidationResult;

public final class ResolvedUrlSupplier implements Supplier {
    public final int mode;
    public final AppIntroActivity activity;
    public final String url;

    public ResolvedUrlSupplier(AppIntroActivity appIntroActivity, String url, int mode) {
        this.mode = mode;
        this.activity = appIntroActivity;
        this.url = url;
    }

    @Override
    public final Object get() {
        int mode = this.mode;
        String url = this.url;
        AppIntroActivity appIntroActivity = this.activity;
        switch (mode) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                try {
                    String resolveShortUrl = appIntroActivity.resolveShortUrl(url);
                    ValidationResult result = ServerUrls.validateUrl(resolveShortUrl);
                    // A failed check becomes a PlaylistException carrying the validator's error
                    // and the tag "post_resolution_validation_failed". It is caught just below and
                    // rethrown as a runtime exception with its message attached.
                    if (!result.valid) {
                        throw new PlaylistException(result.error, "post_resolution_validation_failed");
                    }
                    // Returns the validator's output rather than the resolved input, so any
                    // normalisation the validator applies is kept.
                    String resolvedUrl = result.value;
                    return resolvedUrl;
                } catch (PlaylistException e) {
                    androidx.recyclerview.widget.ThrowHelpers.throwRuntime(e.message, e);
                    return null;
                } catch (Exception e) {
                    ThrowHelper.throwRuntime(e);
                    return null;
                }
            default:
                AppIntroActivity appIntroActivity2 = this.activity;
                Pattern pattern2 = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                try {
                    return appIntroActivity2.validateUrlInput(this.url);
                } catch (PlaylistException e) {
                    ThrowHelper.throwRuntime(e);
                    return null;
                }
        }
    }
}
