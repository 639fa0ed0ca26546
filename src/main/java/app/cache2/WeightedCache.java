/*
 * An LruCache whose entry size depends on mode. Modes 0 and 3 count string length plus 16, modes 1
 * and 2 count kilobytes of JSON or string text, mode 4 counts key plus label length, and the
 * remaining modes count bitmap bytes.
 */
package app.cache2;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.ratings.TimedValue;

import org.json.JSONObject;

public final class WeightedCache extends LruCache {

    public final int mode;

    public WeightedCache(int capacity, int mode) {
        super(capacity);
        this.mode = mode;
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        switch (mode) {
            case 0: return value != null ? 16 + ((String) value).length() : 16;
            // Integer division rounds down, so 3,000 characters of JSON counts as 2, and anything
            // under 1024 characters counts as 1.
            case 1: return Math.max(1, ((JSONObject) value).toString().length() / 1024);
            case 2: return Math.max(1, ((String) value).length() / 1024);
            case 3: return value != null ? 16 + ((String) value).length() : 16;
            case 4: return ((key != null ? ((String) key).length() : 0)
                    + ((value != null && ((TimedValue) value).label != null) ? ((TimedValue) value).label.length() : 0));
            case 5: return (((Bitmap) value) == null) ? 0 : ((Bitmap) value).getByteCount();
            case 6: return ((Bitmap) value).getAllocationByteCount();
            default: return ((Bitmap) value).getAllocationByteCount();
        }
    }
}
