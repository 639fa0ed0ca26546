/*
 * Media3 load error policy that keeps the default handling but returns a minimum retry count of
 * five for every data type.
 */
package app.epg3;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

public final class RetryLoadErrorPolicy
    extends DefaultLoadErrorHandlingPolicy {

    @Override
    public final int getMinimumLoadableRetryCount(int dataType) {
        return 5;
    }
}
