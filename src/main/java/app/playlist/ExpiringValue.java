package app.playlist;

import android.os.SystemClock;
import android.text.TextUtils;

public final class ExpiringValue {
    /**
     * elapsedRealtime counts from boot, so wall-clock changes do not shift the age.
     */
    public final long createdAt = SystemClock.elapsedRealtime();
    public final String key;
    public final long ttl;

    public ExpiringValue(String key) {
        this.key = key;
        long ret;
        
        // empty values expire after a minute, others after half an hour
        if (TextUtils.isEmpty(key)) {
            ret = 60000;
        } else {
            ret = 1800000;
        }
        
        this.ttl = ret;
    }
}
